/*
 * Stand-in of the HR platform: a custom image control (a photo with a delete mark) built by code;
 * clicking it sends a custom event with its key.
 */
package kd.hr.hbp.common.customControl;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.ControlAp;

public class CustomImageAp {

    private final ControlAp<Object> control = new ControlAp<Object>() {
        @Override
        public Map<String, Object> createControl() {
            Map<String, Object> created = super.createControl();
            created.put("type", "customimage");
            created.put("path", path);
            created.put("delstyle", delStyle);
            return created;
        }
    };

    private String path;

    private String delStyle;

    public void setId(String id) {
        control.setId(id);
    }

    public void setKey(String key) {
        control.setKey(key);
    }

    public void setWidth(LocaleString width) {
        control.setWidth(width);
    }

    public void setHeight(LocaleString height) {
        control.setHeight(height);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDelStyle(String delStyle) {
        this.delStyle = delStyle;
    }

    public ControlAp<?> getCustomControlAp() {
        return control;
    }
}
