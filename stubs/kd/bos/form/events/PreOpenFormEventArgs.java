/* Stand-in of the host platform: a form is about to open; its source is the show parameter, which plug-ins may change (caption, status, custom parameters) or cancel. */
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

public class PreOpenFormEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    public PreOpenFormEventArgs(FormShowParameter source) {
        super(source);
    }

    private boolean cancel;

    private String cancelMessage;

    public boolean isCancel() {
        return cancel;
    }

    /** Cancelled, the form does not open; the cancel message is shown instead. */
    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }

    public FormShowParameter getFormShowParameter() {
        return (FormShowParameter) getSource();
    }
}
