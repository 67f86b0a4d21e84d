/*
 * Before binding, copies the name of the selected org into the lblorgview label through
 * TransferCommonUtil.
 */
package kd.hr.hdm.formplugin.transfer.web.batch;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;

/**
 * 阶段视图。显示组织名称
 */
public final class EntryStageViewEdit extends HRCoreBaseBillEdit {

    @Override
    public void beforeBindData(EventObject object) {
        super.beforeBindData(object);
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        DynamicObject org = (DynamicObject) model.getValue("org");
        // With no org selected, the label is left with whatever text it already has.
        if (null != org) {
            String orgName = org.getString("name");
            TransferCommonUtil.setLblText(view, "lblorgview", orgName);
        }

    }
}
