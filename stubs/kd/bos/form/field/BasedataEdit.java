/* Stand-in of the host platform: the edit control of a base-data field, with its picker (F7). */
package kd.bos.form.field;

import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit extends FieldEdit {

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        view().listeners(getKey(), BeforeF7SelectListener.class).add(listener);
    }
}
