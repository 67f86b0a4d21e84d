/*
 * Once data is bound, lets ITransferBillService decide which transfer-in job fields may be edited,
 * then marks affaction, chgreason, acompany, aorg and plandate as required for the HR view.
 */
package kd.hr.hdm.formplugin.transfer.web.mytransfer;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateTimeEdit;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;

/**
 * @description 当前版本 不用了
 */
@Deprecated
public class MyTransferHrViewEdit extends HRCoreBaseBillEdit {
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        IFormView formView = this.getView();
        //设置调入任岗信息的可编辑性
        ITransferBillService.getInstance().setAJobInfoEnable(formView);
        // Hr支持组必填字段
        setHrViewMustInput();
    }

    /**
     * hr支持组必填值设置
     */
    private void setHrViewMustInput() {
        // Each control is cast to its editor type. The form must carry these keys, with basedata
        // editors for the first four and a date editor for plandate, or the cast fails.
        BasedataEdit affaction = ((BasedataEdit) this.getView().getControl("affaction"));
        affaction.setMustInput(Boolean.TRUE);
        BasedataEdit transferReason = ((BasedataEdit) this.getView().getControl("chgreason"));
        transferReason.setMustInput(Boolean.TRUE);
        BasedataEdit acompany = ((BasedataEdit) this.getView().getControl("acompany"));
        acompany.setMustInput(Boolean.TRUE);
        BasedataEdit aorg = ((BasedataEdit) this.getView().getControl("aorg"));
        aorg.setMustInput(Boolean.TRUE);
        DateTimeEdit plandate = ((DateTimeEdit) this.getView().getControl("plandate"));
        plandate.setMustInput(Boolean.TRUE);
    }
}
