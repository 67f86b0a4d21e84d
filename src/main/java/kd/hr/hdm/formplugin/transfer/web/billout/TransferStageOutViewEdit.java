/*
 * View-card plugin for a transfer-out stage page that, before binding, copies the name of the
 * bmainorg reference into the lblorgview label; when bmainorg is empty, the label keeps its
 * existing text.
 */
package kd.hr.hdm.formplugin.transfer.web.billout;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;

/**
 * 调出阶段页面查看卡片
 */
public final class TransferStageOutViewEdit extends HRCoreBaseBillEdit {
    @Override
    public void beforeBindData(EventObject event){
        super.beforeBindData(event);
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        DynamicObject org = (DynamicObject)model.getValue("bmainorg");
        if (null != org) {
            String orgName = org.getString("name");
            TransferCommonUtil.setLblText(view, "lblorgview", orgName);
        }
    }
}
