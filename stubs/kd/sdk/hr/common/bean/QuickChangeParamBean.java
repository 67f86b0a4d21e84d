/* Stand-in of the HR SDK: the parameters of a quick change opened from a person's file (its assignment is "quick_change_assignment_id"). */
package kd.sdk.hr.common.bean;

import kd.bos.form.FormShowParameter;

public class QuickChangeParamBean {

    private final Object assignmentId;

    public QuickChangeParamBean(FormShowParameter parameter) {
        this.assignmentId = parameter.getCustomParam("quick_change_assignment_id");
    }

    public boolean isQuickChange() {
        return assignmentId != null;
    }
}
