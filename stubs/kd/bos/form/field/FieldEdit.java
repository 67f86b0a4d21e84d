/* Stand-in of the host platform: the edit control of a field; whether it must be filled is shown on the view and checked on save and submit. */
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    public String getFieldKey() {
        return getKey();
    }

    /** Shows or hides the field of that key (in a grid, its column). */
    public void setVisible(String key, boolean visible) {
        view().setVisible(visible, key);
    }

    public void setMustInput(boolean mustInput) {
        view().setState(getKey(), "mustinput", mustInput);
    }
}
