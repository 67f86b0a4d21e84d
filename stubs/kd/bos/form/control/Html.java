/* Stand-in of the host platform: a control showing HTML; its content is shown on the view. */
package kd.bos.form.control;

public class Html extends Control {

    public void setConent(String content) {
        view().setState(getKey(), "content", content);
    }
}
