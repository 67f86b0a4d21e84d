/* Stand-in of the host platform: a line of text of a timeline node. */
package kd.bos.form.control;

import kd.bos.dataentity.entity.LocaleString;

public class TimelineText {

    private LocaleString text;

    public void setText(LocaleString text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return String.valueOf(text);
    }
}
