/*
 * Adapts the shared ask/exam item list plugin to registration ask items. It replaces the list's
 * data provider, shows four columns as the raw strings stored in each row and handles two
 * operations. For regaskunsubmit, the focused row's key is passed to the operation before it runs,
 * and the result is handed to unSubmitRefreshParentView afterwards. viewregask opens a read-only
 * modal detail form.
 */
package kd.hr.hdm.formplugin.reg.web.workbench;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.BillList;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.formplugin.reg.web.workbench.common.RegAskExamExpandItemsCommonPlugin;
import kd.hr.hdm.formplugin.reg.web.workbench.provider.RegAskItemsListDataProvider;

/**
 * hr-hdm-formplugin
 * 转正问询项目插件
 */

public final class RegAskItemsPlugin extends RegAskExamExpandItemsCommonPlugin {

    @Override
    public void initialize() {
        super.initialize();
        // 1、设置新的数据提供插件
        BillList billList = (BillList) this.getControl("billlistap");
        // Registered in initialize so the replacement provider is in place before the list first
        // loads its data.
        billList.addCreateListDataProviderListener(args -> args.setListDataProvider(new RegAskItemsListDataProvider()));
        // 2、格式化
        billList.addPackageDataListener(e -> {
            AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
            String key = columnDesc.getKey();
            // For these four columns the display text is exactly the string stored in the row
            // under the same key; all other columns keep the platform's formatting.
            switch (key) {
                case "askpersonadminorg":
                    String adminOrg = e.getRowData().getString("askpersonadminorg");
                    e.setFormatValue(adminOrg);
                    break;
                case "askpersonposition":
                    String position = e.getRowData().getString("askpersonposition");
                    e.setFormatValue(position);
                    break;
                case "askpersonjob":
                    String job = e.getRowData().getString("askpersonjob");
                    e.setFormatValue(job);
                    break;
                case "handletime":
                    String handleTime = e.getRowData().getString("handletime");
                    e.setFormatValue(handleTime);
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        final AbstractOperate operate = (AbstractOperate) args.getSource();
        // 撤销操作
        if (HRStringUtils.equals(operate.getOperateKey(), "regaskunsubmit")) {
            BillList billList = (BillList) this.getControl("billlistap");
            // Hands the focused row's primary key to the operation as the variable
            // CURRENT_SELECT_ROW_ID, so a focused row must exist when this operation starts.
            operate.getOption().setVariableValue("CURRENT_SELECT_ROW_ID", billList.getFocusRowPkId().toString());
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        BillList billList = (BillList) this.getControl("billlistap");
        IFormView formView = this.getView();
        switch (operateKey) {
            case "viewregask":
                FormShowParameter formShowParameter = new FormShowParameter();
                // 详情表单 id
                formShowParameter.setFormId("hdm_regaskview");
                formShowParameter.setStatus(OperationStatus.VIEW);
                formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                // The detail form receives the focused row's key as detailsId and opens in VIEW
                // status.
                formShowParameter.setCustomParam("detailsId", billList.getFocusRowPkId().toString());
                formView.showForm(formShowParameter);
                break;
            case "regaskunsubmit":
                // Only the unsubmit result is forwarded to unSubmitRefreshParentView; the
                // viewregask result is not used.
                unSubmitRefreshParentView(args.getOperationResult());
                break;
            default:
                break;
        }
    }

}
