/*
 * Fills the transfer-in labels when the bill is shown in view status and the form has the
 * transfer-info panel. It maps each target label to the field it displays and hands the map to the
 * transfer bill service. In any other status, or without the panel, the labels are left as bound.
 */
package kd.hr.hdm.formplugin.transfer.web.mytransfer;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.form.control.Control;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;

public final class MyTransferBillViewPlugin extends HRCoreBaseBillEdit {
    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        this.setActualTransferInView();
    }

    private void setActualTransferInView() {
        Control transferInfoPanel = this.getView().getControl("transferinfoviewpanel");
        if (transferInfoPanel != null) {
            BillShowParameter billShowParameter = (BillShowParameter)this.getView().getFormShowParameter();
            if (BillOperationStatus.VIEW == billShowParameter.getBillStatus()) {
                // Keys are label control keys and values are target field keys, covering company,
                // admin org, position, workplace and job.
                Map<String, String> labelMap = new HashMap();
                labelMap.put("lblcompanytarget", "arealitycompany");
                labelMap.put("lbladminorgtarget", "ba_po_adminorg");
                labelMap.put("lblpositiontarget", "ba_po_position");
                labelMap.put("lbllocaltiontarget", "ba_po_workplace");
                labelMap.put("lblajobtarget", "ba_po_job");
                ITransferBillService.getInstance().setTransferInLabel(this.getView(), labelMap);
            }
        }

    }
}
