/* Stand-in of the host platform: a control's padding, side by side. */
package kd.bos.metadata.form;

public class Padding {

    private String top;

    private String bottom;

    private String left;

    private String right;

    public void setTop(String top) {
        this.top = top;
    }

    public void setBottom(String bottom) {
        this.bottom = bottom;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public void setRight(String right) {
        this.right = right;
    }

    @Override
    public String toString() {
        return top + " " + right + " " + bottom + " " + left;
    }
}
