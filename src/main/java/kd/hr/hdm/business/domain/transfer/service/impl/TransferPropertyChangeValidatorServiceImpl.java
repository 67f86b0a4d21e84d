/*
 * Builds field-change handlers that enforce a change category's keep-company rule. The two
 * isCompanyRemained factories differ only in how they read the before and after company values:
 * from header fields, or from an entry row's fields. Both hand off to checkCompanyRemained, which
 * loads the category, compares the company ids and shows an error notification on the view when
 * they differ.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.application.transfer.service.handler.HdmFunction;
import kd.hr.hdm.business.domain.transfer.service.ITransferPropertyChangeValidatorService;

public class TransferPropertyChangeValidatorServiceImpl implements ITransferPropertyChangeValidatorService {

    public static final TransferPropertyChangeValidatorServiceImpl INSTANCE = new TransferPropertyChangeValidatorServiceImpl();

    /**
     * 校验公司是否保持不变：变动类型要求变动前后公司不变时，调入公司与调出公司不同则提示，返回false
     *
     * @param beforeField    变动前公司字段
     * @param afterField     变动后公司字段
     * @param chgcategoryId  变动类型id，为0时不校验
     */
    public HdmFunction<IFormView, IDataModel, Integer, Boolean> isCompanyRemained(String beforeField, String afterField, long chgcategoryId) {
        // rowIndex is not read because header fields are read without a row.
        return (view, model, rowIndex) -> checkCompanyRemained(view, model.getValue(beforeField), model.getValue(afterField), chgcategoryId);
    }

    /**
     * 分录行的公司是否保持不变校验，按行取值
     */
    public HdmFunction<IFormView, IDataModel, Integer, Boolean> isCompanyRemained(boolean isEntry, String beforeField, String afterField, long chgcategoryId) {
        if (!isEntry) {
            // Non-entry requests fall back to the header version, so isEntry false behaves exactly
            // like the three-argument overload.
            return isCompanyRemained(beforeField, afterField, chgcategoryId);
        }
        return (view, model, rowIndex) -> checkCompanyRemained(view, model.getValue(beforeField, rowIndex),
            model.getValue(afterField, rowIndex), chgcategoryId);
    }

    private boolean checkCompanyRemained(IFormView view, Object beforeCompany, Object afterCompany, long chgcategoryId) {
        if (chgcategoryId == 0L) {
            return true;
        }
        // The zero-id shortcut comes first, so only a real category id triggers this query, which
        // then runs on every check.
        DynamicObject chgCategory = new HRBaseServiceHelper("hpfs_chgcategory").queryOne("id,name,iscompanyremain", chgcategoryId);
        // A category that is missing or does not have iscompanyremain set imposes no rule.
        if (chgCategory == null || !chgCategory.getBoolean("iscompanyremain")) {
            return true;
        }
        long before = toLong(beforeCompany);
        long after = toLong(afterCompany);
        // An empty side counts as unchanged: before id 100 with after unset gives 0 and passes,
        // while 100 against 200 fails.
        if (before == 0L || after == 0L || before == after) {
            return true;
        }
        // Shows a notification instead of throwing; the false return tells the caller the new
        // value breaks the rule.
        view.showErrorNotification(String.format(ResManager.loadKDString("变动类型“%s”要求变动前后公司保持不变，请重新选择调入公司。",
            "TransferPropertyChangeValidatorServiceImpl_0", "hr-hdm-business"), chgCategory.getString("name")));
        return false;
    }

    private static long toLong(Object value) {
        // Reference values yield their id, numbers are taken as ids directly, and anything else,
        // null included, becomes 0.
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }
}
