/* Stand-in of the host platform: a check box field; its default value is what a new form shows. */
package kd.bos.metadata.entity.commonfield;

import java.util.Map;

public class CheckBoxField extends Field<Boolean> {

    private boolean defValue;

    private int showStyle;

    public void setDefValue(boolean defValue) {
        this.defValue = defValue;
    }

    public void setShowStyle(int showStyle) {
        this.showStyle = showStyle;
    }

    @Override
    public void describe(Map<String, Object> control) {
        super.describe(control);
        control.put("type", "checkbox");
        control.put("showstyle", showStyle);
        control.put("default", defValue);
    }
}
