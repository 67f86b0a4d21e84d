/*
 * Stand-in of the host platform: a workflow callback, notified when its step is reached, or a
 * participant plug-in, asked for the users who handle the step.
 */
package kd.bos.workflow.engine.extitf;

import java.util.ArrayList;
import java.util.List;

import kd.bos.workflow.api.AgentExecution;

public interface IWorkflowPlugin {

    default void notify(AgentExecution execution) {
    }

    default List<Long> calcUserIds(AgentExecution execution) {
        return new ArrayList<>();
    }
}
