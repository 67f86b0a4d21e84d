/*
 * Builds the confirm-arrival dialog checks as predicates over a DataDiv, which carries the bill
 * and its validator context. A predicate returns true to pass. On failure it calls fail, which
 * stores a localized message under the check's key in that context and yields false. Some checks
 * read the bill from the DataDiv. Others capture a bill and the dialog model when created and read
 * values entered in the dialog, such as the actual transfer date and department.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.Date;
import java.util.function.Predicate;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.domain.transfer.service.ITransferConfirmDialogValidatorService;
import kd.hr.hdm.business.infrastructure.client.haos.TransferStaffService;
import kd.hr.hdm.common.transfer.enums.TransferStatusEnum;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;

/**
 * 确认到岗弹窗的校验：每个校验未通过时在单据的校验上下文中按校验标识记录提示，并返回false
 */
public class TransferConfirmDialogValidatorServiceImpl implements ITransferConfirmDialogValidatorService {

    public static final TransferConfirmDialogValidatorServiceImpl INSTANCE = new TransferConfirmDialogValidatorServiceImpl();

    /**
     * 确认到岗的权限项
     */
    private static final String PERM_ITEM_CONFIRM = "donothing_confirm";

    /**
     * billstatus value that the status check requires before arrival can be confirmed.
     */
    private static final String APPROVED = "C";

    /**
     * datastatus value a person-change record must have to count in the crossing check.
     */
    private static final String CHG_RECORD_EFFECTIVE = "1";

    /**
     * 当前用户在应用下有该单据确认到岗的权限
     */
    public Predicate<DataDiv> validateAuth(String appId, String formId) {
        // Short-circuit or: fail runs only when the permission check returns false, and because
        // fail returns false the predicate's result equals the permission result.
        return dataDiv -> PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), appId, formId, PERM_ITEM_CONFIRM)
            || fail(dataDiv, "validateAuth", ResManager.loadKDString("无“确认到岗”的权限，请联系管理员。",
                "TransferConfirmDialogValidatorServiceImpl_0", "hr-hdm-business"));
    }

    /**
     * 单据已审核且调动未终止
     */
    public Predicate<DataDiv> validateBillStatus() {
        return dataDiv -> {
            DynamicObject bill = dataDiv.getDynamicObject();
            // Approval is checked before termination, so an unapproved bill reports only the
            // approval message even if it is also terminated.
            if (!APPROVED.equals(bill.getString("billstatus"))) {
                return fail(dataDiv, "validateBillStatus", ResManager.loadKDString("调动单%s未审核通过，不能确认到岗。",
                    "TransferConfirmDialogValidatorServiceImpl_1", "hr-hdm-business", bill.getString("billno")));
            }
            // Reached only for bills with the required status; passes unless transferstatus equals
            // the terminated status.
            return !TransferStatusEnum.TRANSFER_TERM.getStatus().equals(bill.getString("transferstatus"))
                || fail(dataDiv, "validateBillStatus", ResManager.loadKDString("调动单%s已终止，不能确认到岗。",
                    "TransferConfirmDialogValidatorServiceImpl_2", "hr-hdm-business", bill.getString("billno")));
        };
    }

    /**
     * 穿插变动：员工在实际调动日期之后已有其他单据生效的人事变动时，提示用户确认是否继续
     */
    public Predicate<DataDiv> perChgCrossValidate(DynamicObject bill, IDataModel model) {
        return dataDiv -> {
            DynamicObject employee = bill.getDynamicObject("bb_em_tid");
            Date effectiveDate = (Date) model.getValue("b_effectivedate");
            // With no employee on the bill or no date entered in the dialog there is nothing to
            // compare, so the check passes.
            if (employee == null || effectiveDate == null) {
                return true;
            }
            // Looks for an effective change record of the same employee from another bill, dated
            // strictly after the entered date; the billid filter excludes this bill's own records.
            boolean crossed = new HRBaseServiceHelper("hpfs_chgrecord").isExists(new QFilter[] {
                new QFilter("employee", "=", employee.getLong("id")), new QFilter("billid", "!=", bill.getLong("id")),
                new QFilter("datastatus", "=", CHG_RECORD_EFFECTIVE), new QFilter("effectdate", ">", effectiveDate)});
            // For example, with an entered date of day N, a record dated day N+5 fails the check,
            // while a record dated day N itself passes because the comparison is strictly greater.
            return !crossed || fail(dataDiv, "perChgCrossValidate", ResManager.loadKDString(
                "员工%1$s在%2$s之后已有生效的人事变动，本次调动将穿插生效，是否继续？", "TransferConfirmDialogValidatorServiceImpl_3",
                "hr-hdm-business", employee.getString("name"), TransferCommonUtil.formatDate.apply(effectiveDate)));
        };
    }

    /**
     * 实际调入部门有编制可占用
     */
    public Predicate<DataDiv> validateStaff(DynamicObject bill, IDataModel model) {
        return dataDiv -> {
            DynamicObject adminOrg = (DynamicObject) model.getValue("ba_po_adminorg");
            // An empty department skips the vacancy lookup and passes; otherwise the department id
            // and the bill id go to the staff service.
            return adminOrg == null || TransferStaffService.getInstance().hasStaffVacancy(adminOrg.getLong("id"), bill.getLong("id"))
                || fail(dataDiv, "validateStaff", ResManager.loadKDString("实际调入部门%s已无空余编制，不能确认到岗。",
                    "TransferConfirmDialogValidatorServiceImpl_4", "hr-hdm-business", adminOrg.getString("name")));
        };
    }

    /**
     * 实际调动日期必填，且不早于调出最后工作日
     */
    public Predicate<DataDiv> validateEffectDate(DynamicObject bill, IDataModel model) {
        return dataDiv -> {
            Date effectiveDate = (Date) model.getValue("b_effectivedate");
            // A missing date fails with a fill-in prompt before any comparison with the last
            // working day.
            if (effectiveDate == null) {
                return fail(dataDiv, "validateEffectDate", ResManager.loadKDString("请填写实际调动日期。",
                    "TransferConfirmDialogValidatorServiceImpl_5", "hr-hdm-business"));
            }
            Date lastDate = bill.getDate("transferoutlastdate");
            // Passes when no last working day is recorded or the date is on or after it; equal
            // dates pass because only an earlier date fails.
            return lastDate == null || !effectiveDate.before(lastDate) || fail(dataDiv, "validateEffectDate",
                ResManager.loadKDString("实际调动日期不能早于调出最后工作日%s。", "TransferConfirmDialogValidatorServiceImpl_6",
                    "hr-hdm-business", TransferCommonUtil.formatDate.apply(lastDate)));
        };
    }

    /**
     * 单据的实际调入部门与岗位在实际调动日期已生效
     *
     * @param scene    校验场景，3为确认到岗
     * @param menuFlag 办理的菜单，各菜单校验相同
     */
    public Predicate<DataDiv> validateBusinessFieldEffectDate(String scene, String menuFlag) {
        return dataDiv -> {
            DynamicObject bill = dataDiv.getDynamicObject();
            // Unlike the dialog-based checks, this one reads the actual transfer date saved on the
            // bill, not the value in the dialog.
            Date effectiveDate = bill.getDate("b_effectivedate");
            // Checks the department first, then the position; the first one whose bsed start date
            // is later than the transfer date fails and ends the loop.
            for (String field : new String[] {"ba_po_adminorg", "ba_po_position"}) {
                DynamicObject baseData = bill.getDynamicObject(field);
                Date startDate = baseData == null ? null : baseData.getDate("bsed");
                // Passes when either date is missing.
                if (effectiveDate != null && startDate != null && effectiveDate.before(startDate)) {
                    return fail(dataDiv, "validateBusinessFieldEffectDate", ResManager.loadKDString("“%1$s”在实际调动日期%2$s尚未生效。",
                        "TransferConfirmDialogValidatorServiceImpl_7", "hr-hdm-business", baseData.getString("name"),
                        TransferCommonUtil.formatDate.apply(effectiveDate)));
                }
            }
            return true;
        };
    }

    private static boolean fail(DataDiv dataDiv, String validator, String message) {
        // Records the message under the check's key in the bill's validator context; returning
        // false lets callers write check || fail(...).
        dataDiv.getValidatorContext().setResult(validator, message);
        return false;
    }
}
