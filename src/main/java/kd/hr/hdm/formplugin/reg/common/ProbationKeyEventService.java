/*
 * Shared singleton that opens the probation key event form hdm_regevent, either as a new bill or
 * as a floating mobile list of one employee's events. buildParamMap serves both paths: it turns
 * the calling form's bill status into a visibility flag and copies employee, assignment, status
 * and trial start date from the regularization bill. Importsource "2" appears both in those
 * parameters and in the list filter. Closing a new bill calls back the supplied plugin under the
 * given callback id.
 */
package kd.hr.hdm.formplugin.reg.common;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.common.reg.constants.ProbationKeyEventConstants;

public class ProbationKeyEventService {
    /**
     * Created eagerly. It holds no per-call state, so every method works only on its arguments.
     */
    private static final ProbationKeyEventService instance = new ProbationKeyEventService();

    private static final String BAR_ADDKEYEVENT = "bar_addkeyevent";
    private static final String FLEX_APPRANNOTHING = "flexappranothing";
    private static final String FLEX_ADDPANELAP = "clickaddflex";
    private static final String PROBATION_VIEW_FLEX_ADDPANELAP = "flexpanelap";
    private static final String LABEL_NOTHING = "nothinglab";
    private static final String PROBATION_VIEW_LABEL_NOTHING = "labelap6";
    private static final String FORMID_CARDVIEW = "hdm_cardviewtpl";

    /**
     * 关键事件单据标识
     */
    private static final String KEYEVENT_PAGEID = "keyevent_pageid";

    public static ProbationKeyEventService getInstance() {
        return instance;
    }


    /**
     * 打开关键事件填报单
     *
     * @param plugin            plugin
     * @param parentView        parentView
     * @param formShowParameter formShowParameter
     * @param paramMap          paramMap
     * @param callBackId        callBackId
     */
    private void openKeyEvent(AbstractFormPlugin plugin, IFormView parentView,
        FormShowParameter formShowParameter, Map<String, Object> paramMap, String callBackId) {
        // 电脑端
        formShowParameter.setFormId("hdm_regevent");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);

        // Desktop settings are applied first and then overridden for a mobile parameter: form id
        // hdm_regevent_mob, shown floating instead of modal.
        if (formShowParameter instanceof MobileBillShowParameter) {
            // 移动端
            formShowParameter.setFormId("hdm_regevent_mob");
            formShowParameter.getOpenStyle().setShowType(ShowType.Floating);
        }

        formShowParameter.setCustomParams(paramMap);
        formShowParameter.setPermissionItemId("47156aff000000ac");
        formShowParameter.setStatus(OperationStatus.ADDNEW);
        // The result comes back to plugin under callBackId, so the caller must recognise that id
        // in its close callback handling.
        formShowParameter.setCloseCallBack(new CloseCallBack(plugin, callBackId));
        // 打开表单
        parentView.showForm(formShowParameter);
    }


    /**
     * 打开关键事件填报单，for 移动端
     *
     * @param plugin     plugin
     * @param parentView parentView
     * @param paramMap   paramMap
     * @param callBackId callBackId
     */
    public void openKeyEventByMob(AbstractFormPlugin plugin, IFormView parentView, Map<String, Object> paramMap, String callBackId) {
        // Always passes a new MobileBillShowParameter, so openKeyEvent always takes its mobile
        // branch from here.
        openKeyEvent(plugin, parentView, new MobileBillShowParameter(), paramMap, callBackId);
    }

    /**
     * 打开关键事件列表移动端适用
     */
    public void showFormKeyEventListByMob(IFormView parentView, DynamicObject regBill) {
        MobileListShowParameter listShowParameter = new MobileListShowParameter();
        listShowParameter.setBillFormId("hdm_regevent");
        listShowParameter.getOpenStyle().setShowType(ShowType.Floating);

        ListFilterParameter listFilterParameter = new ListFilterParameter();
        // Lists only events for the bill's bb_em_tid employee with importsource "2", the same
        // value buildParamMap puts into the parameters.
        QFilter qFilter = new QFilter("employee", "=", regBill.getLong("bb_em_tid.id"));
        qFilter.and(new QFilter("importsource", "=", "2"));
        listFilterParameter.setFilter(qFilter);
        listShowParameter.setListFilterParameter(listFilterParameter);

        Map<String, Object> paramMap = buildParamMap(parentView, regBill);
        listShowParameter.setCustomParams(paramMap);
        parentView.showForm(listShowParameter);
    }

    /**
     * 构建关键事件填报单入参
     *
     * @param view    view
     * @param regBill regBill
     * @return 入参
     */
    public Map<String, Object> buildParamMap(IFormView view, DynamicObject regBill) {
        Map<String, Object> paramMap = new HashMap(16);
        // Assumes the calling view was opened with a BillShowParameter; any other show parameter
        // type fails this cast.
        BillShowParameter formShowParameter = (BillShowParameter) view.getFormShowParameter();
        BillOperationStatus status = formShowParameter.getBillStatus();
        // For example, a bill opened in VIEW status gets INVISIBLE, while a bill being added or
        // edited gets VISIBLE.
        if (BillOperationStatus.VIEW.equals(status)) {
            paramMap.put("isvisible", ProbationKeyEventConstants.INVISIBLE);
        } else {
            paramMap.put("isvisible", ProbationKeyEventConstants.VISIBLE);
        }
        paramMap.put("employee", regBill.getLong("bb_em_tid.id"));
        paramMap.put("assignment_id", regBill.getLong("bb_a_tid.id"));
        paramMap.put("regstatus", regBill.getString("regstatus"));
        paramMap.put("trialstartdate", regBill.getDate("trialstartdate"));
        paramMap.put("importsource", "2");
        return paramMap;
    }

}
