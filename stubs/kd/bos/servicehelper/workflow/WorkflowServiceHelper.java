/* Stand-in of the host platform: the workflow service; viewing a bill's flowchart opens it for the user. */
package kd.bos.servicehelper.workflow;

import standin.Screen;

public class WorkflowServiceHelper {

    public static void viewFlowchart(String pageId, Object businessKey) {
        Screen.show("opened workflow flowchart (bill " + businessKey + ")");
    }

    /** The flowchart of the bill's process as started for that entity. */
    public static void viewFlowchartWithEntityNumber(String pageId, String entityNumber, Object businessKey) {
        Screen.show("opened workflow flowchart of " + entityNumber + " (bill " + businessKey + ")");
    }
}
