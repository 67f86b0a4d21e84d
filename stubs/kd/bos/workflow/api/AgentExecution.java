/* Stand-in of the host platform: what the workflow engine hands a callback: the bill and the step. */
package kd.bos.workflow.api;

public interface AgentExecution {

    String getBusinessKey();

    String getEntityNumber();
}
