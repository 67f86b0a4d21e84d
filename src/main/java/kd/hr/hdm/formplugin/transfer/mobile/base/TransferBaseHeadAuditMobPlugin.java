/*
 * Handles the head section of the mobile transfer-bill approval. It registers this plugin for
 * clicks on the expand and collapse panels and vectors. Before binding it hides the description
 * vector when the bill has no description. After a successful viewdescription operation it opens
 * the description page as a floating view for the same bill.
 */
package kd.hr.hdm.formplugin.transfer.mobile.base;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Vector;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;

/**
 * 调动单-头部信息审批页面插件
 */
public final class TransferBaseHeadAuditMobPlugin extends AbstractMobBillPlugIn {

    private static final String PANEL_DOWN = "paneldown";
    private static final String VECTOR_DOWN = "vectorap_down";
    private static final String PANEL_UP = "panelup";
    private static final String VECTOR_UP = "vectorap_up";
    private static final String PANEL_DESCRIPTION = "descriptionpanelapview";
    private static final String VECTOR_DESCRIPTION = "descriptionvector";
    private static final String PAGE_TRANSFERDESCRIPTION_M = "hdm_transferdescription_m";

    private static final String OP_VIEWDESCRIPTION = "viewdescription";

    private static final String[] CONTROL_FIELDS =
            {"affaction", "transferoutlastdate", PANEL_DESCRIPTION};

    /**
     * 查看调动描述页面
     */
    private void showDescription(){
        // Id and VIEW status let the description page open this bill read-only. The container
        // argument is null because the page floats instead of filling a container.
        Map<String, Object> customMap = new HashMap<>();
        customMap.put("id", this.getModel().getDataEntity().getPkValue());
        customMap.put("status", OperationStatus.VIEW);
        TransferPageUtil.showPageNoAuthByPkId(this.getView(), PAGE_TRANSFERDESCRIPTION_M, null, ShowType.Floating, customMap);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The layout must provide all four controls, since each result is used without a null
        // check.
        Container panelDown = this.getControl(PANEL_DOWN);
        Vector vectorDown = this.getControl(VECTOR_DOWN);
        Container panelUp = this.getControl(PANEL_UP);
        Vector vectorUp = this.getControl(VECTOR_UP);
        panelDown.addClickListener(this);
        vectorDown.addClickListener(this);
        panelUp.addClickListener(this);
        vectorUp.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
    }


    @Override
    public void beforeBindData(EventObject e) {
        setDefaultControl();
    }

    private void setDefaultControl(){
        Object description = this.getModel().getValue("description");
        // HRObjectUtils.isEmpty treats a missing description as empty. A non-empty description
        // leaves the vector at its layout default.
        if (HRObjectUtils.isEmpty(description)) {
            this.getView().setVisible(Boolean.FALSE, VECTOR_DESCRIPTION);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        OperationResult result = e.getOperationResult();
        // A null or failed result opens nothing, and only viewdescription leads to the description
        // page.
        if (result != null && result.isSuccess()) {
            String operateKey = e.getOperateKey();
            if(OP_VIEWDESCRIPTION.equals(operateKey)){
                showDescription();
            }
        }
    }
}
