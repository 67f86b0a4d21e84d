/* Stand-in of the host platform: what the workflow engine hands a callback: the bill and the step. */
package kd.bos.workflow.api;

import kd.bos.workflow.api.constants.WFTaskResultEnum;

public interface AgentExecution {

    String getBusinessKey();

    String getEntityNumber();

    /** The result the current task recorded of that kind (for auditType: approve or reject), or null before any. */
    default Object getCurrentTaskResult(WFTaskResultEnum kind) {
        return null;
    }
}
