/*
 * Computes the probation postponement figures a regularization bill shows and keeps, maps bill
 * status for display, and writes the ask result and remark fields on bills in memory. The edit
 * calculation adds the requested postponement to the expected regularization date and derives the
 * extended probation. The view method only formats stored values with unit names from
 * RegDateUnitEnum. Dates are moved with java.util.Calendar in the default time zone.
 */
package kd.hr.hdm.business.domain.reg.service.bill.impl;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.reg.service.bill.IRegProbationService;
import kd.hr.hdm.common.reg.enums.PostponeAskResultEnum;
import kd.hr.hdm.common.reg.enums.PostponeAskResultUpdateSourceEnum;
import kd.hr.hdm.common.reg.enums.ProbationRemarkUpdateSourceEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegBillStatusEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegDateUnitEnum;

public class RegProbationServiceImpl implements IRegProbationService {

    public static final RegProbationServiceImpl INSTANCE = new RegProbationServiceImpl();

    @Override
    public Map<String, Object> getPostponeInfoOfEdit(DynamicObject regBill) {
        Map<String, Object> info = new HashMap<>();
        // postponeprobation is read as a BigDecimal and cut by intValue, so a fraction such as 1.5
        // counts as 1.
        BigDecimal amount = (BigDecimal) regBill.get("postponeprobation");
        String unit = regBill.getString("postponeprobationunit");
        Date preDate = regBill.getDate("preactualdate");
        // If the amount, unit or expected date is missing, the map comes back empty and callers
        // see no postponement keys.
        if (amount == null || HRStringUtils.isEmpty(unit) || preDate == null) {
            return info;
        }
        // Month units shift by calendar months, with Calendar clamping a 31st to the last day of a
        // shorter month; any other unit shifts by days.
        Date postponeDate = add(preDate, amount.intValue(), unit);
        info.put("postponedate", postponeDate);
        // 单位相同时累加试用期，不同时按天计算延期后的试用期
        String probationUnit = regBill.getString("probationunit");
        Date trialStartDate = regBill.getDate("trialstartdate");
        int probationEx;
        String unitEx;
        // With the same unit, or no trial start to count from, the amounts are added: probation 3
        // months plus 2 months gives 5 months, keeping the postponement's unit. Otherwise the
        // result is the whole days from trial start to the postponed date, for example 200 days in
        // the day unit.
        if (unit.equals(probationUnit) || trialStartDate == null) {
            probationEx = regBill.getInt("probation") + amount.intValue();
            unitEx = unit;
        } else {
            // Millisecond difference converted to whole days, dropping any remainder.
            probationEx = (int) TimeUnit.MILLISECONDS.toDays(postponeDate.getTime() - trialStartDate.getTime());
            unitEx = RegDateUnitEnum.DAY.getCode();
        }
        info.put("probationex", probationEx);
        info.put("probationunitex", unitEx);
        // Display text is the number followed directly by the unit's name.
        info.put("probationexview", probationEx + RegDateUnitEnum.getName(unitEx));
        return info;
    }

    /**
     * Only the month code maps to Calendar.MONTH; every other unit code is added as days.
     */
    private static Date add(Date date, int amount, String unit) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(RegDateUnitEnum.MONTH.getCode().equals(unit) ? Calendar.MONTH : Calendar.DAY_OF_MONTH, amount);
        return calendar.getTime();
    }

    @Override
    public Map<String, Object> getPostponeInfoOfView(DynamicObject regBill) {
        Map<String, Object> info = new HashMap<>();
        BigDecimal amount = (BigDecimal) regBill.get("postponeprobation");
        if (amount != null) {
            // stripTrailingZeros with toPlainString shows 2.00 as 2 and 1.50 as 1.5, never in
            // exponent form.
            info.put("postponeprobationview",
                amount.stripTrailingZeros().toPlainString() + RegDateUnitEnum.getName(regBill.getString("postponeprobationunit")));
        }
        // The extended probation text is built from the stored probationex, not recomputed, and is
        // absent when that field is null.
        if (regBill.get("probationex") != null) {
            info.put("probationexview", regBill.getInt("probationex") + RegDateUnitEnum.getName(regBill.getString("probationunitex")));
        }
        return info;
    }

    @Override
    public String covertRegBillStatusByPostponeAskResult(String billStatus, Object postponeAskResult) {
        // Only an approving status paired with a pending-feedback ask result is replaced; any
        // other pair, null included, passes through.
        if (RegBillStatusEnum.APPROVING.getCode().equals(billStatus)
            && PostponeAskResultEnum.PENDING_FEEDBACK.getCode().equals(postponeAskResult)) {
            return RegBillStatusEnum.POSTPONECONFIRMING.getCode();
        }
        return billStatus;
    }

    @Override
    public boolean fieldModifiedOfWorkFlow(IFormView view) {
        Map<String, Object> params = view.getFormShowParameter().getCustomParams();
        // Both spellings of the task key parameter are accepted; a view opened with neither gets
        // false without any query.
        if (params.get("taskdefinitionkey") == null && params.get("taskDefinitionKey") == null) {
            return false;
        }
        Object pk = view.getModel().getDataEntity().getPkValue();
        // Looks for any workflow task on this bill's process instance, whose business key is the
        // primary key as text, assigned to the current user.
        return new HRBaseServiceHelper("wf_task").isExists(new QFilter[] {
            new QFilter("processinstance.businesskey", "=", String.valueOf(pk)),
            new QFilter("assignee", "=", RequestContext.get().getCurrUserId())});
    }

    @Override
    public void setPostponeAskResult(DynamicObject[] regBills, PostponeAskResultUpdateSourceEnum source) {
        for (DynamicObject regBill : regBills) {
            // The result code mapped from the source is written to every bill.
            regBill.set("postponeaskresult", source.getResult().getCode());
        }
    }

    @Override
    public void setProbationRemark(DynamicObject[] regBills, ProbationRemarkUpdateSourceEnum source) {
        // A null source leaves the bills untouched.
        if (source == null) {
            return;
        }
        for (DynamicObject regBill : regBills) {
            regBill.set("probationremark", source.getRemark());
        }
    }
}
