/* Stand-in of the host platform: a control's margin, side by side (the sides set). */
package kd.bos.metadata.form;

import java.util.StringJoiner;

public class Margin {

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
        StringJoiner sides = new StringJoiner(" ");
        String[] names = {"top", "right", "bottom", "left"};
        String[] values = {top, right, bottom, left};
        for (int i = 0; i < names.length; i++) {
            if (values[i] != null) {
                sides.add(names[i] + " " + values[i]);
            }
        }
        return sides.toString();
    }
}
