/*
 * Form plugin for the outgoing-transfer bill edit card. Before data binds, it stamps a new bill's
 * originator with the OUT value. After binding, it appends the attachments found by the bill's
 * primary key to the panel's current data. The operation hooks are empty and the confirm callback
 * only delegates to the base class, so beforeBindData and afterBindData, which run in that order,
 * carry all the behaviour.
 */
package kd.hr.hdm.formplugin.transfer.web.billout;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.common.transfer.util.TransferJudgementUtil;
import kd.hr.hdm.formplugin.transfer.web.billin.TransferInBillEdit;
import kd.sdk.hr.hdm.common.enums.transfer.TransferOriginatorEnum;

/**
 * 调出异动编辑卡片
 */
public final class TransferOutBillEdit extends HRCoreBaseBillEdit {

    private static final Log LOGGER = LogFactory.getLog(TransferInBillEdit.class);

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args){
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
    }

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        OperationStatus status = getView().getFormShowParameter().getStatus();
        // Only a bill opened in add-new status gets its originator set; an existing bill keeps the
        // originator it was saved with.
        if(TransferJudgementUtil.ADDNEW.test(status)){
            this.getModel().setValue("originator", TransferOriginatorEnum.OUT.getOriginator());
        }
    }
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // This runs after binding, so the data entity's primary key is available for the
        // attachment lookup.
        initAttachment(this.getModel().getDataEntity().getPkValue());
    }

    /**
     * 根据单据id查询附件信息，并设置附件信息
     *
     * @param id 单据id
     */
    private void initAttachment(Object id) {
        AttachmentPanel attachmentPanel = this.getControl("attachmentpanel");
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("hdm_transferinbill", id, "attachmentpanel");
        List<Map<String, Object>> attachmentData = attachmentPanel.getAttachmentData();
        // The fetched attachments are added to what the panel already holds instead of replacing
        // it, and the merged list is rebound so the panel shows both.
        attachmentData.addAll(attachments);
        attachmentPanel.bindData(attachmentData);
    }
}
