/* Stand-in of the HR platform's import: before the bills made from the rows are saved; the operation's options by entity. */
package kd.hr.impt.common.plugin;

import java.util.Map;

import kd.bos.dataentity.OperateOption;

public class BeforeCallOperationEventArgs {

    private final Map<String, OperateOption> operateOptions;

    public BeforeCallOperationEventArgs(Map<String, OperateOption> operateOptions) {
        this.operateOptions = operateOptions;
    }

    public Map<String, OperateOption> getOperateOptions() {
        return operateOptions;
    }
}
