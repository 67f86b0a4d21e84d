/*
 * Stand-in of the host platform: a control of a form's runtime metadata: its key and caption, and
 * the layout a plug-in gives it (size, grow and shrink, margins); createControl gives what the
 * client draws.
 */
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class ControlAp<T> {

    private String key;

    private LocaleString name;

    private final Map<String, Object> layout = new LinkedHashMap<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setId(String id) {
        layout.put("id", id);
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setWidth(LocaleString width) {
        layout.put("width", width.getLocaleValue());
    }

    public void setHeight(LocaleString height) {
        layout.put("height", height.getLocaleValue());
    }

    public void setGrow(int grow) {
        layout.put("grow", grow);
    }

    public void setShrink(int shrink) {
        layout.put("shrink", shrink);
    }

    /** A layout value of the control, kept as the client gets it. */
    protected void setLayout(String name, Object value) {
        layout.put(name, value);
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("key", key);
        control.put("caption", name == null ? null : name.getLocaleValue());
        control.putAll(layout);
        return control;
    }
}
