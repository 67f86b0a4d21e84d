/*
 * Drives a batch operation dialog for transfer bills. Clicking btnok reads the ids custom
 * parameter, lets the subclass's doOperation act on them, splits the returned bills by the
 * returned successful ids, and opens the result dialog through TransferPageUtil.showSecondConfirm.
 * That dialog carries the close action secondConfirm, and closedCallBack closes this dialog when
 * that close comes back, so the two close in order.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import com.alibaba.fastjson.JSONArray;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;

/**
 * 调动单批量操作弹窗（提交、撤销等）：确定时对父页面传入的单据（ids）执行操作，
 * 按成功的单据id拆分成功与失败的单据并打开操作结果弹窗，结果弹窗关闭后本弹窗随之关闭。
 */
public abstract class AbstractTransferOperationEdit extends HRDynamicFormBasePlugin {

    private static final String BTN_OK = "btnok";

    private static final String SECOND_CONFIRM = "secondConfirm";

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Without this registration, click never fires for the OK button.
        this.addClickListeners(BTN_OK);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void click(EventObject evt) {
        // Clicks on any other control are ignored.
        if (!BTN_OK.equals(((Control) evt.getSource()).getKey())) {
            return;
        }
        JSONArray ids = (JSONArray) this.getView().getFormShowParameter().getCustomParam("ids");
        // 没有传入单据时直接关闭
        if (null == ids || ids.isEmpty()) {
            this.getView().close();
            return;
        }
        Map<String, Object> resultMap = this.doOperation(ids.toArray());
        DynamicObject[] sources = (DynamicObject[]) resultMap.get("source");
        List<Object> successPkIds = (List<Object>) resultMap.get("successId");
        Map<String, List<DynamicObject>> result = new HashMap<>(4);
        // A bill counts as successful when its id is in successId. contains uses equals, so both
        // must hold ids of the same type. With sources 1, 2, 3 and successId [1, 3], success holds
        // bills 1 and 3 and fail holds bill 2.
        result.put("success", Stream.of(sources).filter(bill -> successPkIds.contains(bill.get("id"))).collect(Collectors.toList()));
        result.put("fail", Stream.of(sources).filter(bill -> !successPkIds.contains(bill.get("id"))).collect(Collectors.toList()));
        String menuFlag = (String) this.getView().getFormShowParameter().getCustomParam("menuflag");
        // The counts come from the split lists. The operation name passed is the generic 操作, and
        // errormsg, when present, becomes every failed row's reason.
        TransferPageUtil.showSecondConfirm(this, result, result.get("success").size(), result.get("fail").size(),
            ResManager.loadKDString("操作", "AbstractTransferOperationEdit_0", "hr-hdm-formplugin"), menuFlag,
            (String) resultMap.get("errormsg"));
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // 操作结果弹窗关闭后关闭本弹窗
        if (SECOND_CONFIRM.equals(closedCallBackEvent.getActionId())) {
            this.getView().close();
        }
    }

    /**
     * 对单据执行操作
     *
     * @param pks 单据id
     * @return 操作后的单据（source）、操作成功的单据id（successId），可带失败原因（errormsg）
     */
    protected abstract Map<String, Object> doOperation(Object[] pks);
}
