/* Stand-in of the host platform: a label; its text is shown on the view. */
package kd.bos.form.control;

public class Label extends Control {

    public void setText(String text) {
        view().setState(getKey(), "text", text);
    }
}
