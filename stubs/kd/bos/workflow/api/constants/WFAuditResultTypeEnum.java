/* Stand-in of the host platform: an approver's decision on a workflow task. */
package kd.bos.workflow.api.constants;

public enum WFAuditResultTypeEnum {

    approve,
    reject;

    public String getValue() {
        return name();
    }
}
