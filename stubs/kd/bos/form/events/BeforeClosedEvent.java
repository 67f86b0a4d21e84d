/* Stand-in of the host platform: before a form closes; a plug-in may cancel it. */
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeClosedEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private boolean cancel;

    private boolean skipNoField;

    private boolean checkDataChange = true;

    public BeforeClosedEvent(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    /** Whether changes to values bound to no control are left out of the unsaved-changes check; kept only. */
    public void setSkipNoField(boolean skipNoField) {
        this.skipNoField = skipNoField;
    }

    public boolean isSkipNoField() {
        return skipNoField;
    }

    public boolean isCheckDataChange() {
        return checkDataChange;
    }

    /** Whether closing a changed form asks to save it first. */
    public void setCheckDataChange(boolean checkDataChange) {
        this.checkDataChange = checkDataChange;
    }
}
