/*
 * Drives the batch transfer application form. Field changes are passed to a shared entry handler.
 * Adding or importing people is blocked until an org is chosen. After a "newentry" operation, the
 * appended row is removed if the user lacks the add permission, and change-related fields are
 * locked on one row. A new bill locks those same fields on row 0 through the shared row-locking
 * helper.
 */
package kd.hr.hdm.formplugin.transfer.web.batch;

import java.util.EventObject;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillViewForWebApi;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.domain.common.PermissionRepository;
import kd.hr.hdm.business.domain.utils.PermissionValidateUtil;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;

/**
 * hdm_transferbatchentry 批量调岗申请单
 */
public final class EntryCommonEdit extends HRCoreBaseBillEdit {

    private static final Log LOGGER = LogFactory.getLog(EntryCommonEdit.class);

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IFormView view = this.getView();
        // Both conditions must hold to skip handling: a WebApi view, and the context flag set to
        // true. A missing flag falls back to false through Optional, and the cast expects a
        // Boolean when the flag is present.
        if ((view instanceof BillViewForWebApi)
                && (boolean) Optional.ofNullable(view.getModel().getContextVariable("IGNORE_RELOADDATAMODEL")).orElse(false)) {
            // WebApi 调用且要求忽略重载数据模型时，不处理变更事件
            return;
        }
        final IDataModel model = this.getModel();
        try {
            // The handler returns a consumer built from the event and true, and that consumer is
            // applied to the current view and model.
            EntryPropertyChangedHandler.getInstance().propertyChange(e, true).accept(view, model);
        } catch (Exception exception) {
            // Any failure is logged and then rethrown as a KDException with systemError, so the
            // change handling is aborted rather than silently ignored.
            LOGGER.error("EntryCommonEdit propertyChanged:", exception);
            throw new KDException(exception, BosErrorCode.systemError);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // All three add or import operation keys require an org first.
        if (HRStringUtils.equals(operateKey, "import_entrydata_hr") ||
                HRStringUtils.equals(operateKey, "newentry") ||
                HRStringUtils.equals(operateKey, "import_multientry_hr")) {
            Object org = getModel().getValue("org");
            if (HRObjectUtils.isEmpty(org)) {
                // The import key gets the "import people" message, and both other keys get the
                // "add people" message.
                String errorNotification = HRStringUtils.equals(operateKey, "import_entrydata_hr") ?
                        ResManager.loadKDString("请先录入“人事管理组织”，再导入人员。", "EntryCommonEdit_0", "hr-hdm-formplugin", new Object[]{}) :
                        ResManager.loadKDString("请先录入“人事管理组织”，再添加人员。", "EntryCommonEdit_1", "hr-hdm-formplugin", new Object[]{});
                this.getView().showErrorNotification(errorNotification);
                // Cancelling stops the operation itself from running after the error is shown.
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        final FormOperate operate = (FormOperate) afterDoOperationEventArgs.getSource();
        final String operateKey = operate.getOperateKey();
        // The row count is read once, before any deletion below, so later steps use the count from
        // before any removal.
        DynamicObjectCollection entryEntity = (DynamicObjectCollection) getModel().getValue("entryentity");
        int size = entryEntity.size();

        boolean keyEquals = HRStringUtils.equals("newentry", operateKey);
        if (keyEquals) {
            // 无添加人员权限时，删除新增的行
            boolean hasPerm = PermissionRepository.getInstance().checkOperatePermission("hdm_transferbatchentry", "QXX0002", PermissionValidateUtil.getPermissionAppId(this.getView()));
            if (!hasPerm) {
                // This assumes "newentry" appended its row at the end, so the last index is the
                // new row.
                getModel().deleteEntryRow("entryentity", entryEntity.size() - 1);
                return;
            }
        }
        // Example: with three rows, size is 3, so the fields on row index 2 are locked; a single
        // row (size 1) is skipped here.
        if (keyEquals && size > 1) {
            afterCreateNewDataForEntry(size - 1);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // A new bill starts with its fields locked on the first row, index 0.
        afterCreateNewDataForEntry(0);
    }

    /**
     * 组织变动相关字段在增行时默认不可编辑
     */
    private void afterCreateNewDataForEntry(int rowIndex) {
        // Disabling applies only to the given row index, leaving other rows unchanged.
        getView().setEnable(Boolean.FALSE, rowIndex, "acompany", "aposition",
                "aorg", "abaselocation", "ajob", "chgreason",
                "transferoutlastdate", "description", "ba_su_superior", "affaction");
    }

}
