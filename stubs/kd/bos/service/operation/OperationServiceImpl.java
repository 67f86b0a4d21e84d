/* Stand-in of the host platform: runs an operation of a form on stored bills by their primary keys, in this process. */
package kd.bos.service.operation;

import java.util.Arrays;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import standin.Operations;
import standin.Screen;

public class OperationServiceImpl {

    public OperationResult localInvokeOperation(String operationKey, String entityNumber, Object[] pks, OperateOption option) {
        OperationResult result = Operations.runOnRows(entityNumber, operationKey, pks);
        Screen.show("operation " + operationKey + " on " + entityNumber + " " + Arrays.toString(pks) + ": "
            + (result.isSuccess() ? "success" : "failed") + (option == null || option.getVariables().isEmpty() ? "" : " " + option));
        return result;
    }

    /** Runs the operation on these objects as they are (standin.Operations.runOnObjects). */
    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = Operations.runOnObjects(operationKey, dataEntities, option);
        Screen.show("operation " + operationKey + " on " + dataEntities.length + " objects: " + (result.isSuccess() ? "success" : "failed")
            + (option.getVariables().isEmpty() ? "" : " " + option));
        return result;
    }
}
