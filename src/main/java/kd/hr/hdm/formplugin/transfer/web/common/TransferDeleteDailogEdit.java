/*
 * Deletes the transfer bills whose ids the parent passed in "ids", then reports which ones
 * succeeded. click runs doOperation and splits the bills it read into success and fail lists. It
 * then passes both lists and their counts to TransferPageUtil.showSecondConfirmForDelete.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;

public final class TransferDeleteDailogEdit extends AbstractTransferOperationEdit {
    @Override
    protected Map<String, Object> doOperation(Object[] datas) {
        QFilter qFilter = new QFilter("id", "in", datas);
        // The bills are read before the delete runs, so rows that get deleted are still available
        // for the report.
        DynamicObject[] query = ITransferBillService.getInstance().query("id,bb_em_tid,transferoutstatus,transferinstatus", new QFilter[]{qFilter});
        OperationServiceImpl operationService = new OperationServiceImpl();
        // The parent view must be opened with a ListShowParameter, because its bill form id names
        // the entity to delete.
        ListShowParameter param = (ListShowParameter) this.getView().getParentView().getFormShowParameter();
        String billFormId = param.getBillFormId();
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("currbizappid",getView().getFormShowParameter().getAppId());
        // The "delete" operation runs in-process for the parent list's form. Its option carries
        // the dialog's app id as "currbizappid".
        OperationResult operationResult = operationService.localInvokeOperation("delete",billFormId, datas, operateOption);
        List<Object> successPkIds = operationResult.getSuccessPkIds();
        Map<String,Object> result = new HashMap<>(4);
        result.put("source",query);
        result.put("successId",successPkIds);
        return result;
    }

    @Override
    public void click(EventObject evt) {
        //获得父界面传入的参数，如果ids字段没有数据，直接关闭窗口
        JSONArray ids = (JSONArray)this.getView().getFormShowParameter().getCustomParam("ids");
        // Only the first element is checked for null. An absent or empty "ids" closes the dialog
        // without deleting anything.
        if (null == ids || ids.isEmpty() || null == ids.get(0)){
            this.getView().close();
            return;
        }
        Map<String, Object> resultMap = this.doOperation(ids.toArray());
        DynamicObject[] sources = (DynamicObject[])resultMap.get("source");
        List<Object> successPkIds = (List<Object>)resultMap.get("successId");
        // A bill counts as failed when its id is not among the success ids. contains compares with
        // equals, so the two id types must match.
        List<DynamicObject> failBills = Stream.of(sources).filter(temp -> !successPkIds.contains(temp.get("id"))).collect(Collectors.toList());
        List<DynamicObject> successBills = Stream.of(sources).filter(temp -> successPkIds.contains(temp.get("id"))).collect(Collectors.toList());
        HashMap<String, List<DynamicObject>> result = Maps.newHashMapWithExpectedSize(4);
        result.put("success",successBills);
        result.put("fail",failBills);
        String menuFlag = (String) this.getView().getFormShowParameter().getCustomParam("menuflag");
        // The fail count is the number of bills read minus the number of successes. For example, 5
        // bills read and 3 deleted gives a success count of 3 and a fail count of 2.
        TransferPageUtil.showSecondConfirmForDelete(this,result,successPkIds.size(),sources.length - successPkIds.size(),menuFlag);
    }
}
