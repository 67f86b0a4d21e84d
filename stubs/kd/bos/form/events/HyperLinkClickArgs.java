/* Stand-in of the host platform: the user clicked a list cell's link; a plug-in may cancel the bill it opens. */
package kd.bos.form.events;

import java.util.EventObject;

public class HyperLinkClickArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String fieldName;

    private final int rowIndex;

    private boolean cancel;

    private final HyperLinkClickEvent hyperLinkClickEvent;

    public HyperLinkClickArgs(Object source, String fieldName, int rowIndex) {
        this(source, new HyperLinkClickEvent(source, fieldName, rowIndex));
    }

    /** The click as the grid (a bill list's BillList) saw it. */
    public HyperLinkClickArgs(Object source, HyperLinkClickEvent event) {
        super(source);
        this.fieldName = event.getFieldName();
        this.rowIndex = event.getRowIndex();
        this.hyperLinkClickEvent = event;
    }

    public HyperLinkClickEvent getHyperLinkClickEvent() {
        return hyperLinkClickEvent;
    }

    public String getFieldName() {
        return fieldName;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
