/*
 * Implements the submit step for transfer bills selected in the parent list. doOperation submits
 * the selected keys as bills of the parent list's form, then reloads the bills' status fields. It
 * returns a map holding the reloaded bills, the ids that succeeded and at most one error message.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.domain.transfer.service.ITransferOperationService;

/**
 * @Description 调动提交
 **/
public final class TransferSubmitDailogEdit extends AbstractTransferOperationEdit {
    @Override
    protected Map<String, Object> doOperation(Object[] pks) {
        // 父页面列表参数
        ListShowParameter showParameter = (ListShowParameter) (this.getView().getParentView().getFormShowParameter());
        // 过滤空值
        List<Long> ids = Arrays.asList(pks).stream()
                .filter(data -> !HRObjectUtils.isEmpty(data))
                .map(Object::toString)
                .map(Long::new)
                .collect(Collectors.toList());
        // 执行提交
        OperationResult operationResult = ITransferOperationService.getInstance()
                .submit(ids, showParameter.getBillFormId());
        // 提交异常信息
        List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
        String errorMsg = null;
        // Only the first error or validation message is kept.
        if (allErrorOrValidateInfo != null && allErrorOrValidateInfo.size() > 0) {
            errorMsg = operationResult.getAllErrorOrValidateInfo().get(0).getMessage();
        }
        // 判断流程提交是否需要指定下一步参与人
        if (!operationResult.isSuccess() && operationResult.isNeedWfAssignPersons()) {
            errorMsg =
                    ResManager.loadKDString("在需要指定下一步参与人的情况下不允许多选。", "", "hr-hdm-common", new Object[0]);
        }
        // 提交成功对象id
        List<Object> successPkIds = operationResult.getSuccessPkIds();
        // The bills are reloaded after the submit using all the original keys, so the returned
        // status fields reflect the submit's outcome.
        QFilter qFilter = new QFilter("id", "in", pks);
        DynamicObject[] query = ITransferBillService.getInstance().query(
                "id,transferoutstatus,transferinstatus,originator,transferstatus,transferstage,workflowflag,bb_em_tid", new QFilter[]{qFilter});
        // The key "errormsg" is null when there was no error.
        Map<String, Object> result = new HashMap<>(4);
        result.put("source", query);
        result.put("successId", successPkIds);
        result.put("errormsg", errorMsg);

        return result;
    }

}
