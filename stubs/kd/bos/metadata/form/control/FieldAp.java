/*
 * Stand-in of the host platform: the metadata of a field's edit control built by code: its field
 * (type and default value), caption and layout.
 */
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.Style;

public class FieldAp extends ControlAp<Object> {

    private Field<?> field;

    public void setField(Field<?> field) {
        this.field = field;
    }

    /** Whether a change of the field is sent to the server at once (as a property change). */
    public void setFireUpdEvt(boolean fireUpdEvt) {
        setLayout("fireupdevt", fireUpdEvt);
    }

    public void setAutoWrap(boolean autoWrap) {
        setLayout("autowrap", autoWrap);
    }

    public void setAutoTextWrap(boolean autoTextWrap) {
        setLayout("autotextwrap", autoTextWrap);
    }

    public void setShowTitle(boolean showTitle) {
        setLayout("showtitle", showTitle);
    }

    public void setStyle(Style style) {
        if (style.getMargin() != null) {
            setLayout("margin", style.getMargin().toString());
        }
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        if (field != null) {
            field.describe(control);
        }
        return control;
    }
}
