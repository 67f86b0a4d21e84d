/* Stand-in of the host platform: the approval record of a bill's workflow; the bill it shows (its business key) is shown on the view. */
package kd.bos.workflow.component;

import kd.bos.form.control.Control;

public class ApprovalRecord extends Control {

    public void setBusinessKey(String businessKey) {
        view().setState(getKey(), "businesskey", businessKey);
    }
}
