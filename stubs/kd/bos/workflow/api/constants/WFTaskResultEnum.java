/* Stand-in of the host platform: the kinds of result a workflow task records. */
package kd.bos.workflow.api.constants;

public enum WFTaskResultEnum {

    /** The approver's decision (approve, reject). */
    auditType
}
