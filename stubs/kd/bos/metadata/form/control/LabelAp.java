/* Stand-in of the host platform: a label's metadata; createControl gives what the client draws (caption, colours, font size, corner radius, border, padding, margin). */
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.control.Label;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.Style;

public class LabelAp extends ControlAp<Label> {

    private String foreColor;

    private String backColor;

    private Style style;

    private int fontSize;

    private String radius;

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("type", "label");
        control.put("forecolor", foreColor);
        control.put("backcolor", backColor);
        if (style != null && style.getBorder() != null) {
            control.put("border", style.getBorder().toString());
        }
        if (style != null && style.getPadding() != null) {
            control.put("padding", style.getPadding().toString());
        }
        if (style != null && style.getMargin() != null) {
            control.put("margin", style.getMargin().toString());
        }
        if (radius != null) {
            control.put("radius", radius);
        }
        if (fontSize > 0) {
            control.put("fontsize", fontSize);
        }
        return control;
    }
}
