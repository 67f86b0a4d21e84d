/* Stand-in of the host platform: a node of a timeline: its label and its content. */
package kd.bos.form.control;

public class TimelineOption {

    private TimelineLabelOption label;

    private TimelineContentOption content;

    public void setLabel(TimelineLabelOption label) {
        this.label = label;
    }

    public void setContent(TimelineContentOption content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return (label == null ? "" : label + " ") + (content == null ? "" : content);
    }
}
