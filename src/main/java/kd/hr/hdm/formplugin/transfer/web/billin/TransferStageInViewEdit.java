/*
 * Edit plugin for a transfer stage view. Before binding, it writes the bill's org name into the
 * lblorgview label and leaves the label untouched when no org is set.
 */
package kd.hr.hdm.formplugin.transfer.web.billin;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;

public final class TransferStageInViewEdit extends HRCoreBaseBillEdit {




    @Override
    public void beforeBindData(EventObject object){
        super.beforeBindData(object);
        IDataModel model = this.getModel();
        IFormView view = this.getView();


            DynamicObject org = (DynamicObject)model.getValue("org");
            if(null!=org){
                String orgName = org.getString("name");
                TransferCommonUtil.setLblText(view,"lblorgview",orgName);
            }

    }
}
