/* Stand-in of the host platform: a label's metadata; createControl gives what the client draws (caption, colours, border, padding). */
package kd.bos.metadata.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.control.Label;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.Style;

public class LabelAp extends ControlAp<Label> {

    private String foreColor;

    private String backColor;

    private Style style;

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("caption", getName() == null ? null : getName().getLocaleValue());
        control.put("forecolor", foreColor);
        control.put("backcolor", backColor);
        if (style != null && style.getBorder() != null) {
            control.put("border", style.getBorder().toString());
        }
        if (style != null && style.getPadding() != null) {
            control.put("padding", style.getPadding().toString());
        }
        return control;
    }
}
