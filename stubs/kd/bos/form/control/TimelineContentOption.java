/* Stand-in of the host platform: the content of a timeline node: a title and its description lines. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

public class TimelineContentOption {

    private LocaleString title;

    private List<TimelineText> descriptions = new ArrayList<>();

    public void setTitle(LocaleString title) {
        this.title = title;
    }

    public void setDescriptions(List<TimelineText> descriptions) {
        this.descriptions = descriptions;
    }

    @Override
    public String toString() {
        return title + (descriptions.isEmpty() ? "" : ": " + descriptions);
    }
}
