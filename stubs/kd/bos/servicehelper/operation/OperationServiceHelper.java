/* Stand-in of the host platform: runs an operation of an entity on stored objects by their primary keys (kd.bos.service.operation.OperationServiceImpl). */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.service.operation.OperationServiceImpl;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pks, OperateOption option) {
        return new OperationServiceImpl().localInvokeOperation(operationKey, entityNumber, pks, option);
    }
}
