/*
 * Handles batch confirmation of transfer bills. A click reads the "ids" custom parameter and
 * queries bills with those ids. It then opens hdm_transferbatchconfirm as a modal in view status
 * with the ids that were found. When that modal closes with the secondConfirm action, this view
 * closes too.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import com.alibaba.fastjson.JSONArray;

import java.util.Arrays;
import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;

/**
 * 批量调动确认
 */
public class TransferNotarIzeEdit extends AbstractTransferOperationEdit {

    private static final String IDS            = "ids";

    private static final String SECOND_CONFIRM = "secondConfirm";

    @Override
    public void click (EventObject evt){
        // The "ids" custom parameter must hold a JSON array, or the cast throws.
        JSONArray ids = (JSONArray) this.getView().getFormShowParameter().getCustomParam(IDS);
        QFilter qFilter = new QFilter("id","in",ids);
        DynamicObject[] query = ITransferBillService.getInstance().query(
                "id,bb_em_tid",new QFilter[] {qFilter});
        // Only ids of bills the query actually returned are forwarded, so unknown ids are dropped.
        Object[] objects = Arrays.stream(query).map(temp -> temp.getLong("id"))
               .toArray();
        doOperation(objects);
    }

    @Override
    protected Map<String, Object> doOperation (Object[] datas){
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("hdm_transferbatchconfirm");
        formShowParameter.setCustomParam("datas", datas);
        formShowParameter.setCloseCallBack(new CloseCallBack(this,SECOND_CONFIRM));
        formShowParameter.setStatus(OperationStatus.VIEW);
        this.getView().showForm(formShowParameter);
        // Opening the modal is the only effect; callers get no result map.
        return null;
    }

    @Override
    public void closedCallBack (ClosedCallBackEvent closedCallBackEvent){
        super.closedCallBack(closedCallBackEvent);
        // Closes on that action id whatever the modal returned.
        if(SECOND_CONFIRM.equals(closedCallBackEvent.getActionId()))
            this.getView().close();
    }
}
