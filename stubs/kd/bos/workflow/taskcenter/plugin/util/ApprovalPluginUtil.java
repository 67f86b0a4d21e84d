/*
 * Stand-in of the workflow engine's task helpers. A process instance is a stored wf_processinstance
 * row, its open tasks the wf_task rows that point at it. Asking whom a reminder would reach
 * ("query") answers the open tasks' assignees joined by commas ("allUserName"), a message where
 * the process has no open task, and nothing for no process.
 */
package kd.bos.workflow.taskcenter.plugin.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class ApprovalPluginUtil {

    public static Map<String, Object> showTaskReminderResult(Long processInstanceId, LocaleString reason, String type) {
        if (processInstanceId == null || Store.get().load("wf_processinstance", processInstanceId) == null) {
            return null;
        }
        Map<String, Object> result = new HashMap<>();
        List<DynamicObject> tasks = Store.get().query("wf_task", new QFilter("processinstance", "=", processInstanceId));
        if (tasks.isEmpty()) {
            result.put("message", "流程已结束，没有可催办的审批人。");
            return result;
        }
        StringJoiner names = new StringJoiner(",");
        tasks.forEach(task -> names.add(task.getString("assignee.name")));
        result.put("allUserName", names.toString());
        return result;
    }
}
