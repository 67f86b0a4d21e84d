/* Stand-in of the host platform: a page of a tab; its title is shown on the view. */
package kd.bos.form.container;

import kd.bos.dataentity.entity.LocaleString;

public class TabPage extends Container {

    public void setText(LocaleString text) {
        view().setState(getKey(), "text", text.getLocaleValue());
    }
}
