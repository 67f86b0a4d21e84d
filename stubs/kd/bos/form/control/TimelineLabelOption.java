/* Stand-in of the host platform: the label of a timeline node. */
package kd.bos.form.control;

import kd.bos.dataentity.entity.LocaleString;

public class TimelineLabelOption {

    private LocaleString title;

    public void setTitle(LocaleString title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return String.valueOf(title);
    }
}
