/*
 * Implements the withdraw step for transfer bills selected in the parent list. The "unsubmit"
 * operation runs on every given key against the parent list's bill form, with this dialog's app id
 * passed as "currbizappid". The bills are then reloaded and returned with the ids that succeeded.
 * No error message is included in the result.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;

/**
 * @Description 调动撤销
 **/
public final class TransferUnSubmitDailogEdit extends AbstractTransferOperationEdit {
    private static final Log LOGGER = LogFactory.getLog(TransferUnSubmitDailogEdit.class);

    @Override
    protected Map<String, Object> doOperation(Object[] pks) {
        OperationServiceImpl operationService = new OperationServiceImpl();
        ListShowParameter param = (ListShowParameter) (this.getView().getParentView().getFormShowParameter());
        String billFormId = param.getBillFormId();
        // Start and end times are logged around the batch call so its duration can be read from
        // the logs.
        LOGGER.info("unsubmit batch invoke start:[{}]", System.currentTimeMillis());
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("currbizappid", getView().getFormShowParameter().getAppId());
        OperationResult operationResult = operationService.localInvokeOperation("unsubmit", billFormId, pks, operateOption);
        LOGGER.info("unsubmit batch invoke end:[{}]", System.currentTimeMillis());
        // The bills are reloaded after the operation, so the returned status fields show the
        // outcome.
        QFilter qFilter = new QFilter("id", "in", pks);
        DynamicObject[] transferList = ITransferBillService.getInstance().query("id,transferinstatus,originator,transferstatus,transferstage,transferoutstatus,workflowflag,bb_em_tid", new QFilter[]{qFilter});
        List<Object> successPkIds = operationResult.getSuccessPkIds();
        Map<String, Object> result = new HashMap<>(4);
        result.put("source", transferList);
        result.put("successId", successPkIds);
        return result;
    }
}
