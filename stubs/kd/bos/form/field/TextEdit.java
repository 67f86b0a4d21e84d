/* Stand-in of the host platform: the edit control of a text field; its caption is shown on the view. */
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

public class TextEdit extends FieldEdit {

    public void setCaption(LocaleString caption) {
        view().setState(getKey(), "caption", caption.toString());
    }
}
