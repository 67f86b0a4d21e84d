/* Stand-in of the HR platform: an image's metadata made by a builder. */
package kd.hr.hbp.common.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.control.ImageAp;

public class HRImageAp extends ImageAp {

    public static class Builder {

        private final HRImageAp image = new HRImageAp();

        public Builder(String key) {
            image.setKey(key);
        }

        public Builder setImageKey(String imageKey) {
            image.setImageKey(imageKey);
            return this;
        }

        public Builder setClickable(boolean clickable) {
            image.setClickable(clickable);
            return this;
        }

        public Builder setWidth(String width) {
            image.setWidth(new LocaleString(width));
            return this;
        }

        public Builder setHeight(String height) {
            image.setHeight(new LocaleString(height));
            return this;
        }

        public Builder setRadius(String radius) {
            image.setLayout("radius", radius);
            return this;
        }

        public Builder setShrink(int shrink) {
            image.setShrink(shrink);
            return this;
        }

        public Builder setGrow(int grow) {
            image.setGrow(grow);
            return this;
        }

        public HRImageAp build() {
            return image;
        }
    }
}
