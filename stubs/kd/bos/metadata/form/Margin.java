/* Stand-in of the host platform: a control's margin. */
package kd.bos.metadata.form;

public class Margin {

    private String right;

    public void setRight(String right) {
        this.right = right;
    }

    @Override
    public String toString() {
        return "right " + right;
    }
}
