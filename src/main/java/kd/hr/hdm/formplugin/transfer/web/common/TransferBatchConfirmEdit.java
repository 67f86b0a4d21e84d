/*
 * Builds a confirmation grid with one row per transfer bill whose ids the opening view passed in,
 * then hands each bill's id and effective date back to that view once "confirm" succeeds.
 * afterCreateNewData reads the "transferBillIds" custom parameter, loads those bills through
 * TransferBillRepository and writes their fields into the "entryentity" rows. Most reference
 * fields are stored as plain ids, with getDynamicObjectId turning a missing reference into 0.
 * afterDoOperation later reads the same rows back, so any effective date changed in the grid is
 * the one that gets returned.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;

public final class TransferBatchConfirmEdit extends HRCoreBaseBillEdit {

    private static final Log LOGGER = LogFactory.getLog(TransferBatchConfirmEdit.class);

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        AbstractFormDataModel model = (AbstractFormDataModel) getModel();
        // Rows are created between beginInit and endInit, and endInit must come after
        // batchCreateNewEntryRow. updateView then redraws the grid so the new rows appear.
        model.beginInit();
        // A missing parameter falls back to an empty list rather than null.
        List<Long> transferBillIds = (List<Long>) getView().getFormShowParameter().getCustomParams().getOrDefault("transferBillIds", new ArrayList<Long>());
        DynamicObject[] transferBillDys = TransferBillRepository.getInstance().query("id,billno,b_effectivedate, bb_em_tid,arealitycompany,ba_po_adminorg,ba_po_position,ba_po_job,ba_su_superior,arealityorgleader,ba_po_workplace", transferBillIds);
        TableValueSetter tableValueSetter = new TableValueSetter();
        // The loop index is the row number, so grid rows follow the order of the query result, not
        // the order of the passed ids.
        for (int index = 0; index < transferBillDys.length; index++) {
            DynamicObject transferBillDy = transferBillDys[index];
            tableValueSetter.set("id", transferBillDy.getLong("id"), index);
            tableValueSetter.set("billno", transferBillDy.getString("billno"), index);
            tableValueSetter.set("b_effectivedate", transferBillDy.getDate("b_effectivedate"), index);
            tableValueSetter.set("bb_em_tid", getDynamicObjectId(transferBillDy.getDynamicObject("bb_em_tid")), index);
            tableValueSetter.set("arealitycompany", getDynamicObjectId(transferBillDy.getDynamicObject("arealitycompany")), index);
            tableValueSetter.set("ba_po_adminorg", getDynamicObjectId(transferBillDy.getDynamicObject("ba_po_adminorg")), index);
            tableValueSetter.set("ba_po_position", getDynamicObjectId(transferBillDy.getDynamicObject("ba_po_position")), index);
            tableValueSetter.set("ba_po_job", getDynamicObjectId(transferBillDy.getDynamicObject("ba_po_job")), index);
            // Unlike the other reference columns, superior and org leader are copied as raw
            // values, not reduced to an id.
            tableValueSetter.set("ba_su_superior", transferBillDy.get("ba_su_superior"), index);
            tableValueSetter.set("arealityorgleader", transferBillDy.get("arealityorgleader"), index);
            tableValueSetter.set("ba_po_workplace", getDynamicObjectId(transferBillDy.getDynamicObject("ba_po_workplace")), index);
        }
        model.batchCreateNewEntryRow("entryentity", tableValueSetter);
        model.endInit();
        getView().updateView("entryentity");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        Map<Long, String> transferBillMap = new HashMap<>();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // Any other operation, a null result or a failed confirm leaves the form open and returns
        // nothing.
        if (operateKey.equals("confirm") && operationResult != null && operationResult.isSuccess()) {
            // Passing true makes the entity include its entry rows, so the collection holds the
            // possibly edited grid rows.
            DynamicObjectCollection dynamicObjectCollection = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            for(DynamicObject bill : dynamicObjectCollection) {
                // Keys are bill ids, so two rows with the same id collapse into one entry and the
                // later row wins. For example, the row with id 42 maps to its effective date
                // written as yyyy-MM-dd.
                transferBillMap.put(bill.getLong("id"),
                        HRDateTimeUtils.format(bill.getDate("b_effectivedate"), "yyyy-MM-dd"));
            }
            HashMap<Object, Object> returnData = new HashMap<>();
            returnData.put("returnData", transferBillMap);
            getView().returnDataToParent(returnData);
            // The changed flag is cleared before close, so closing does not treat the loaded or
            // edited rows as unsaved changes.
            getModel().setDataChanged(false);
            getView().close();
        }
    }

    /**
     * Returns 0 rather than null for an empty reference, so the grid cell always receives a long.
     */
    private Long getDynamicObjectId(DynamicObject dynamicObject) {
        if (dynamicObject == null) {
            return 0L;
        }
        return dynamicObject.getLong("id");
    }
}
