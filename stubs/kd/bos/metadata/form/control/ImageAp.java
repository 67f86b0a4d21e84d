/* Stand-in of the host platform: an image's metadata: its picture and whether it may be clicked. */
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.control.Image;
import kd.bos.metadata.form.ControlAp;

public class ImageAp extends ControlAp<Image> {

    private String imageKey;

    private boolean clickable;

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("type", "image");
        control.put("imagekey", imageKey);
        control.put("clickable", clickable);
        return control;
    }
}
