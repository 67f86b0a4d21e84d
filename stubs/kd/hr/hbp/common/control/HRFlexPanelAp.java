/* Stand-in of the HR platform: a flex panel's metadata made by a builder. */
package kd.hr.hbp.common.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.container.FlexPanelAp;

public class HRFlexPanelAp extends FlexPanelAp {

    public static class Builder {

        private final HRFlexPanelAp panel = new HRFlexPanelAp();

        public Builder(String key) {
            panel.setKey(key);
        }

        public Builder setWrap(boolean wrap) {
            panel.setWrap(wrap);
            return this;
        }

        public Builder setDirection(String direction) {
            panel.setDirection(direction);
            return this;
        }

        public Builder setJustifyContent(String justifyContent) {
            panel.setJustifyContent(justifyContent);
            return this;
        }

        public Builder setAlignContent(String alignContent) {
            panel.setAlignContent(alignContent);
            return this;
        }

        public Builder setAlignItems(String alignItems) {
            panel.setAlignItems(alignItems);
            return this;
        }

        public Builder setWidth(String width) {
            panel.setWidth(new LocaleString(width));
            return this;
        }

        public Builder setShrink(int shrink) {
            panel.setShrink(shrink);
            return this;
        }

        public Builder setGrow(int grow) {
            panel.setGrow(grow);
            return this;
        }

        public Builder setHidden(boolean hidden) {
            panel.setHidden(hidden);
            return this;
        }

        public Builder setMarginBottom(String margin) {
            panel.setLayout("marginbottom", margin);
            return this;
        }

        public Builder setMarginRight(String margin) {
            panel.setLayout("marginright", margin);
            return this;
        }

        public Builder setBorderRight(String border) {
            panel.setLayout("borderright", border);
            return this;
        }

        public HRFlexPanelAp build() {
            return panel;
        }
    }
}
