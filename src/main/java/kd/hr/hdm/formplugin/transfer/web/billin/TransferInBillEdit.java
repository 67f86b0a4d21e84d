/*
 * Edit form plugin for the transfer-in bill. Before data binding it stamps a newly added bill's
 * originator with the transfer-in originator value. After binding it adds the attachments stored
 * for the bill's primary key to the attachment panel.
 */
package kd.hr.hdm.formplugin.transfer.web.billin;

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
import kd.sdk.hr.hdm.common.enums.transfer.TransferOriginatorEnum;

public final class TransferInBillEdit extends HRCoreBaseBillEdit {

    private static final Log LOGGER = LogFactory.getLog(TransferInBillEdit.class);

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
    }

    @Override
    public void beforeBindData(EventObject arg) {
        super.beforeBindData(arg);
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // Only a newly added bill gets the originator set here; bills opened in any other status
        // keep their stored value.
        if (TransferJudgementUtil.ADDNEW.test(status)) {
            this.getModel().setValue("originator", TransferOriginatorEnum.IN.getOriginator());
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.initAttachment(this.getModel().getDataEntity().getPkValue());
    }

    /**
     * Fetches the attachments saved under form "hdm_transferoutbill" for the given primary key and
     * panel key, appends them to the panel's current data and rebinds the panel. Entries already
     * on the panel stay ahead of the loaded ones.
     */
    private void initAttachment(Object id) {

        AttachmentPanel attachmentPanel = (AttachmentPanel) this.getControl("attachmentpanel");
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("hdm_transferoutbill", id, "attachmentpanel");
        List<Map<String, Object>> attachmentData = attachmentPanel.getAttachmentData();
        attachmentData.addAll(attachments);
        attachmentPanel.bindData(attachmentData);
    }
}
