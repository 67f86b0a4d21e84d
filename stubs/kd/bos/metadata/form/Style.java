/* Stand-in of the host platform: a control's style: border, padding and margin. */
package kd.bos.metadata.form;

public class Style {

    private Border border;

    private Padding padding;

    private Margin margin;

    public Border getBorder() {
        return border;
    }

    public void setBorder(Border border) {
        this.border = border;
    }

    public Padding getPadding() {
        return padding;
    }

    public void setPadding(Padding padding) {
        this.padding = padding;
    }

    public Margin getMargin() {
        return margin;
    }

    public void setMargin(Margin margin) {
        this.margin = margin;
    }
}
