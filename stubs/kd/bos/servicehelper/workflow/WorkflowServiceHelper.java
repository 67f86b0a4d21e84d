/*
 * Stand-in of the host platform: the workflow service; viewing a bill's flowchart opens it for the
 * user. A bill's process is a stored wf_processinstance row (its businesskey the bill's id), its
 * open tasks the wf_task rows that point at it: a task's name is the node, its assignee a
 * participant. Abandoning a process removes it with its open tasks.
 */
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.api.BizProcessStatus;
import standin.Screen;
import standin.Store;

public class WorkflowServiceHelper {

    public static void viewFlowchart(String pageId, Object businessKey) {
        Screen.show("opened workflow flowchart (bill " + businessKey + ")");
    }

    /** The flowchart of the bill's process as started for that entity. */
    public static void viewFlowchartWithEntityNumber(String pageId, String entityNumber, Object businessKey) {
        Screen.show("opened workflow flowchart of " + entityNumber + " (bill " + businessKey + ")");
    }

    /** For each bill id that has a process, its open tasks: the node and the participant of each. */
    public static Map<String, List<BizProcessStatus>> getBizProcessStatus(String[] businessKeys) {
        Map<String, List<BizProcessStatus>> result = new LinkedHashMap<>();
        for (DynamicObject process : Store.get().query("wf_processinstance", new QFilter("businesskey", "in", Arrays.asList(businessKeys)))) {
            List<BizProcessStatus> statuses = result.computeIfAbsent(process.getString("businesskey"), key -> new ArrayList<>());
            for (DynamicObject task : Store.get().query("wf_task", new QFilter("processinstance", "=", process.getPkValue()))) {
                statuses.add(new BizProcessStatus(task.getString("name"), task.getString("assignee.name")));
            }
        }
        return result;
    }

    /** The id of the bill's process, or null where it has none. */
    public static Long getProcessInstanceIdByBusinessKey(String businessKey) {
        for (DynamicObject instance : Store.get().query("wf_processinstance", new QFilter("businesskey", "=", businessKey))) {
            return instance.getLong("id");
        }
        return null;
    }

    public static void abandon(Long processInstanceId) {
        for (DynamicObject task : Store.get().query("wf_task", new QFilter("processinstance", "=", processInstanceId))) {
            Store.get().delete("wf_task", task.getPkValue());
        }
        Store.get().delete("wf_processinstance", processInstanceId);
        Screen.show("workflow process " + processInstanceId + " abandoned");
    }
}
