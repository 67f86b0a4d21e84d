/* Stand-in of the HR platform's import: before the bills made from the rows are saved; the operation's options by entity, the rows and their bills. */
package kd.hr.impt.common.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.hr.impt.common.dto.ImportBillData;

public class BeforeCallOperationEventArgs {

    private final Map<String, OperateOption> operateOptions;

    private final List<ImportBillData> importBillDatas;

    private final Object[] dynamicObjects;

    public BeforeCallOperationEventArgs(Map<String, OperateOption> operateOptions) {
        this(operateOptions, new ArrayList<>(), new Object[0]);
    }

    public BeforeCallOperationEventArgs(Map<String, OperateOption> operateOptions, List<ImportBillData> importBillDatas, Object[] dynamicObjects) {
        this.operateOptions = operateOptions;
        this.importBillDatas = importBillDatas;
        this.dynamicObjects = dynamicObjects;
    }

    public Map<String, OperateOption> getOperateOptions() {
        return operateOptions;
    }

    public List<ImportBillData> getImportBillDatas() {
        return importBillDatas;
    }

    /** The bills to be saved. */
    public Object[] getDynamicObjects() {
        return dynamicObjects;
    }
}
