/* Stand-in of the HR platform: a label's metadata made by a builder. */
package kd.hr.hbp.common.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.control.LabelAp;

public class HRLabelAp extends LabelAp {

    public static class Builder {

        private final HRLabelAp label = new HRLabelAp();

        public Builder(String key) {
            label.setKey(key);
        }

        public Builder setName(String name) {
            label.setName(new LocaleString(name));
            return this;
        }

        public Builder setForeColor(String foreColor) {
            label.setForeColor(foreColor);
            return this;
        }

        public Builder setMarginTop(String margin) {
            label.setLayout("margintop", margin);
            return this;
        }

        public Builder setTextAlign(String textAlign) {
            label.setLayout("textalign", textAlign);
            return this;
        }

        public Builder setWidth(LocaleString width) {
            label.setWidth(width);
            return this;
        }

        public Builder setShrink(int shrink) {
            label.setShrink(shrink);
            return this;
        }

        public Builder setGrow(int grow) {
            label.setGrow(grow);
            return this;
        }

        public HRLabelAp build() {
            return label;
        }
    }
}
