/*
 * Adds MyTransferHrViewEdit to the show parameter of the form being opened, so its required-field
 * and job-edit setup runs alongside this plugin.
 */
package kd.hr.hdm.formplugin.transfer.web.mytransfer;

import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;

public final class MyTransferWfButtonEdit extends HRCoreBaseBillEdit {

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        FormShowParameter formShowParameter = e.getFormShowParameter();
        // 添加HR视图插件
        formShowParameter.addCustPlugin("kd.hr.hdm.formplugin.transfer.web.mytransfer.MyTransferHrViewEdit");
    }

}
