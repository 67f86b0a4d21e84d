/*
 * Builds the show parameters for the transfer pages and hands them to a view: pages inside a
 * container, modal dialogs, bills in a new main tab in view or add-new status, and a modal that
 * calls its opener back on close. showSecondConfirm is the heaviest path. It turns the bills an
 * operation split into success and fail lists into counts, labels, an export file name, one export
 * row per bill and a JSON column header list. It then opens hdm_transfersecondconfirm with the
 * close action secondConfirm. repeatTerminationOperate reruns the termination operation on a view,
 * using the reason and description a dialog returned. No state is kept between calls.
 */
package kd.hr.hdm.common.transfer.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;

/**
 * 调动单页面打开与显示
 */
public class TransferPageUtil {

    /**
     * 设置标签文字，值为空时显示空白，页面没有该标签时不处理
     */
    public static void setLabelValue(IFormView view, String lblKey, Object value) {
        // When the page has no control with this key, nothing is set. A null value shows as empty
        // text and anything else as its toString, so the Integer 12 shows "12".
        Label label = view.getControl(lblKey);
        if (label != null) {
            label.setText(value == null ? "" : value.toString());
        }
    }

    /**
     * 设置标签文字
     */
    public static void setLblText(IFormView view, String lblKey, String text) {
        // Gives the same result as setLabelValue, so a null text clears the label.
        setLabelValue(view, lblKey, text);
    }

    /**
     * 在容器中打开页面，页面参数作为自定义参数传入
     */
    public static void showPageInContainer(IFormView view, String formId, String containerKey, Map<String, Object> params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        // InContainer places the form inside the control named by containerKey on the current
        // page, and the whole params map becomes its custom parameters.
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(containerKey);
        parameter.setCustomParams(params);
        view.showForm(parameter);
    }

    /**
     * 不校验权限按单据id打开页面：自定义参数id为单据主键、status为打开状态，其余一并传入；在容器中打开时显示在该容器
     */
    public static void showPageNoAuthByPkId(IFormView view, String formId, String containerKey, ShowType showType, Map<String, Object> customParams) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        // customParams must be non-null, because id and status are read from it first; a missing
        // id leaves the pk null.
        parameter.setPkId(customParams.get("id"));
        // Only a real OperationStatus is applied. A status given as a string such as "VIEW" is
        // ignored, and the parameter keeps its default status.
        if (customParams.get("status") instanceof OperationStatus) {
            parameter.setStatus((OperationStatus) customParams.get("status"));
        }
        // Marks the page as already permitted, which is what lets it open without the permission
        // check.
        parameter.setHasRight(true);
        parameter.getOpenStyle().setShowType(showType);
        parameter.getOpenStyle().setTargetKey(containerKey);
        // The full map, id and status included, also reaches the opened page as custom parameters.
        parameter.setCustomParams(customParams);
        view.showForm(parameter);
    }

    /**
     * 模态打开页面的参数，单据id作为自定义参数pkId传入
     */
    public static FormShowParameter getFormViewOfModal(IFormView view, String formId, Object pkId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // A null pkId adds no pkId parameter; showFormViewOfModal relies on this by passing null.
        if (pkId != null) {
            parameter.setCustomParam("pkId", pkId);
        }
        return parameter;
    }

    /**
     * 模态打开页面，页面参数作为自定义参数传入
     */
    public static void showFormViewOfModal(IFormView view, String formId, Map<String, Object> params) {
        FormShowParameter parameter = getFormViewOfModal(view, formId, null);
        // The caller's map supplies all custom parameters, since no pkId was set above.
        parameter.setCustomParams(params);
        view.showForm(parameter);
    }

    /**
     * 在新页签以查看状态打开单据，带标题与页面参数
     */
    public static void showPage(IFormView view, String formId, long pkId, String caption, Map<String, Object> customParams) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        // pkId is a primitive long, so a bill id must always be given here; caption becomes the
        // tab title.
        parameter.setPkId(pkId);
        parameter.setCaption(caption);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setCustomParams(customParams);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
    }

    /**
     * 在新页签以新增状态打开单据
     */
    public static void showNewAddPage(IFormView view, String formId, String caption) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setCaption(caption);
        parameter.setStatus(OperationStatus.ADDNEW);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
    }

    /**
     * 在新页签以新增状态打开单据，页面参数作为自定义参数传入
     *
     * @param pkId 单据id，为空时新增
     */
    public static void showBillPage(IFormView view, String formId, Map<String, Object> params, String pkId, String caption) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setCaption(caption);
        // A null or empty pkId opens a blank bill in ADDNEW. Otherwise Long.valueOf parses it, so
        // "1001" opens bill 1001 in VIEW, while a non-numeric string throws NumberFormatException
        // before anything is shown.
        if (pkId == null || pkId.isEmpty()) {
            parameter.setStatus(OperationStatus.ADDNEW);
        } else {
            parameter.setPkId(Long.valueOf(pkId));
            parameter.setStatus(OperationStatus.VIEW);
        }
        parameter.setCustomParams(params);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
    }

    /**
     * 模态打开页面，页面参数作为自定义参数传入，关闭后回调打开它的插件
     */
    public static void showModalWithCloseCallback(AbstractFormPlugin plugin, String formId, Map<String, Object> params, String actionId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParams(params);
        // When the modal closes, plugin.closedCallBack receives this actionId, which is how the
        // plugin tells this dialog's close apart from others.
        parameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        plugin.getView().showForm(parameter);
    }

    /**
     * 删除结果弹窗
     *
     * @param result 删除成功（success）与失败（fail）的单据
     */
    public static void showSecondConfirmForDelete(AbstractFormPlugin plugin, Map<String, List<DynamicObject>> result,
        int successCount, int failCount, String menuFlag) {
        // Deletes pass no failure reason, so errorMsg is null and failed rows get an empty reason
        // column.
        showSecondConfirm(plugin, result, successCount, failCount,
            ResManager.loadKDString("删除", "TransferPageUtil_0", "hr-hdm-common"), menuFlag, null);
    }

    /**
     * 操作结果弹窗（hdm_transfersecondconfirm）：成功与失败人数，及可导出的明细（员工、工号、结果、失败原因）。
     * 弹窗关闭后回调打开它的插件（secondConfirm），关闭操作弹窗。
     *
     * @param result   操作成功（success）与失败（fail）的单据
     * @param errorMsg 失败原因，没有时为空
     */
    public static void showSecondConfirm(AbstractFormPlugin plugin, Map<String, List<DynamicObject>> result,
        int successCount, int failCount, String operationName, String menuFlag, String errorMsg) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hdm_transfersecondconfirm");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // Counts travel as strings. With successCount 3 and operation 删除, successperson is "3" and
        // successoperation is the label with 删除 filling its %s.
        parameter.setCustomParam("successperson", String.valueOf(successCount));
        parameter.setCustomParam("successoperation",
            ResManager.loadKDString("人%s成功", "TransferPageUtil_1", "hr-hdm-common", operationName));
        parameter.setCustomParam("failperson", String.valueOf(failCount));
        parameter.setCustomParam("failoperation",
            ResManager.loadKDString("人%s失败", "TransferPageUtil_2", "hr-hdm-common", operationName));
        // The export file name joins the menu name, the operation and the result word, so menuFlag
        // "out" with 删除 gives 调出申请删除结果.
        parameter.setCustomParam("excelname", getMenuName(menuFlag) + operationName
            + ResManager.loadKDString("结果", "TransferPageUtil_3", "hr-hdm-common"));
        List<Map<String, Object>> exportDataList = new ArrayList<>();
        // Success rows come first, then fail rows. Every failed row carries the same errorMsg,
        // because one reason is passed for the whole batch.
        addExportData(exportDataList, result.get("success"), ResManager.loadKDString("成功", "TransferPageUtil_4", "hr-hdm-common"), null);
        addExportData(exportDataList, result.get("fail"), ResManager.loadKDString("失败", "TransferPageUtil_5", "hr-hdm-common"), errorMsg);
        parameter.setCustomParam("exportdatalist", exportDataList);
        // The head keys name, empnumber, result and reason match the keys of each export row, so
        // each column finds its value. The head list is sent as a JSON string, while the rows go
        // as a list.
        List<HRExportHeadObject> headDataList = Arrays.asList(
            new HRExportHeadObject("name", ResManager.loadKDString("姓名", "TransferPageUtil_6", "hr-hdm-common")),
            new HRExportHeadObject("empnumber", ResManager.loadKDString("工号", "TransferPageUtil_7", "hr-hdm-common")),
            new HRExportHeadObject("result", ResManager.loadKDString("操作结果", "TransferPageUtil_8", "hr-hdm-common")),
            new HRExportHeadObject("reason", ResManager.loadKDString("失败原因", "TransferPageUtil_9", "hr-hdm-common")));
        parameter.setCustomParam("headdatalist", JSON.toJSONString(headDataList));
        // AbstractTransferOperationEdit closes itself when a close arrives with this secondConfirm
        // action id.
        parameter.setCloseCallBack(new CloseCallBack(plugin, "secondConfirm"));
        plugin.getView().showForm(parameter);
    }

    private static void addExportData(List<Map<String, Object>> exportDataList, List<DynamicObject> bills, String result, String reason) {
        // A null list, such as when result has no fail key, adds no rows.
        for (DynamicObject bill : bills == null ? new ArrayList<DynamicObject>() : bills) {
            // Bills without an employee in bb_em_tid still get a row, with an empty name and
            // number.
            DynamicObject employee = bill.getDynamicObject("bb_em_tid");
            Map<String, Object> row = new HashMap<>(4);
            row.put("name", employee == null ? "" : employee.getString("name"));
            row.put("empnumber", employee == null ? "" : employee.getString("empnumber"));
            row.put("result", result);
            row.put("reason", reason == null ? "" : reason);
            exportDataList.add(row);
        }
    }

    /**
     * Comparing from the literal side means a null menuFlag falls through to the general
     * transfer-application name, like any other unknown flag.
     */
    private static String getMenuName(String menuFlag) {
        if ("in".equals(menuFlag)) {
            return ResManager.loadKDString("调入申请", "TransferPageUtil_10", "hr-hdm-common");
        }
        if ("out".equals(menuFlag)) {
            return ResManager.loadKDString("调出申请", "TransferPageUtil_11", "hr-hdm-common");
        }
        return ResManager.loadKDString("调动申请", "TransferPageUtil_12", "hr-hdm-common");
    }

    /**
     * 终止信息弹窗确定后再次执行终止操作，终止原因与说明作为操作参数传入；弹窗取消时不处理
     */
    public static void repeatTerminationOperate(IFormView view, Map<String, Object> returnData) {
        // Returns without invoking anything when the dialog gave back no data.
        if (ObjectUtils.isEmpty(returnData)) {
            return;
        }
        OperateOption option = OperateOption.create();
        // Option variables are strings, so the flag is "true" and the two values below go through
        // toString.
        option.setVariableValue("donothing_termination", "true");
        Object terminationReasonIdStr = returnData.get("terminationReasonIdStr");
        // Keys missing from returnData leave their variable unset rather than storing a "null"
        // string.
        if (terminationReasonIdStr != null) {
            option.setVariableValue("terminationReasonIdStr", terminationReasonIdStr.toString());
        }
        Object terminationDescStr = returnData.get("terminationDescStr");
        if (terminationDescStr != null) {
            option.setVariableValue("terminationDescStr", terminationDescStr.toString());
        }
        // Runs the operation keyed donothing_termination on the view, carrying the option built
        // above.
        view.invokeOperation("donothing_termination", option);
    }
}
