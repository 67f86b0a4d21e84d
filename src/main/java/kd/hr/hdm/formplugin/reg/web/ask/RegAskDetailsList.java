/*
 * Lists the registration inquiries for one employee and drives the inquiry popup. When a user
 * starts inquire, the operation is cancelled. Instead, the employee passed as a custom parameter
 * is validated and the hdm_askperson modal opens. When that modal closes returning true, inquire
 * is invoked again with system_invoke set to "true", so beforeDoOperation lets it run. After
 * inquire, retract or remind, the list refreshes. On success, the parent view also refreshes its
 * inquiry info and shows a notification. Row packaging fills in the feedback text, the visibility
 * flag and a default avatar.
 */
package kd.hr.hdm.formplugin.reg.web.ask;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hdm.business.application.reg.service.helper.RegDetailInfoHelper;
import kd.hr.hdm.business.application.reg.service.helper.validator.RegCommonValidatorHelper;
import kd.hr.hdm.common.reg.constants.ProbationKeyEventConstants;
import kd.sdk.hr.hdm.common.enums.reg.RegBusinessStatusEnum;

import org.apache.commons.lang.StringUtils;

public final class RegAskDetailsList extends HRDataBaseList {

    private static final Log LOGGER = LogFactory.getLog(RegAskDetailsList.class);
    private static final String OP_INQUIRE = "inquire";
    private static final String OP_REGASK_REMIND = "regaskremind";
    private static final String OP_RETRACT_ASK = "retractask";
    /**
     * Operation variable that marks an operation started by this class; only the value "true"
     * bypasses the inquire interception.
     */
    public static final String SYSTEM_INVOKE = "system_invoke";

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        RegDetailInfoHelper.processTrialStartDate(e, getView());

        // Rows are sorted by modification time, newest first.
        e.setOrderBy("fmodifytime desc");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        OperateOption option = operate.getOption();

        if (OP_INQUIRE.equals(operateKey)) {
            // The value defaults to "false" when the variable is absent. So any inquire a user
            // triggers opens the popup, and the real operation is cancelled.
            String systemInvoke = option.getVariableValue(SYSTEM_INVOKE, "false");
            if (!HRStringUtils.equals(systemInvoke, "true")) {
                addRegAsk();
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // All three operations refresh the list whether or not they succeeded.
        if(HRStringUtils.equals(operateKey, OP_INQUIRE) || HRStringUtils.equals(operateKey, OP_RETRACT_ASK) || HRStringUtils.equals(operateKey, OP_REGASK_REMIND)){

            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue(SYSTEM_INVOKE, "true");
            getView().invokeOperation("refresh", operateOption);

            IFormView parentView = getView().getParentView();
            // Actions on the parent run only on success. A successful inquire refreshes the parent
            // but shows no notification.
            boolean success = afterDoOperationEventArgs.getOperationResult().isSuccess();
            if (success){
                parentView.invokeOperation("refreshaskinfo");
                if(operateKey.equals(OP_RETRACT_ASK)){
                    parentView.showSuccessNotification(ResManager.loadKDString("撤回成功", "RegAskDetailsList_1", "hr-hdm-formplugin"));
                }else if(operateKey.equals(OP_REGASK_REMIND)){
                    parentView.showSuccessNotification(ResManager.loadKDString("催办成功", "RegAskDetailsList_2", "hr-hdm-formplugin"));
                }
                // Sends the actions queued on the parent view, its refresh and notification,
                // through this view.
                getView().sendFormAction(parentView);
            }
        }
    }

    /**
     * 询问信息
     */
    private void addRegAsk(){

        FormShowParameter currentForm = this.getView().getFormShowParameter();
        // The employee id must be passed as the "employee" custom parameter and is cast to Long.
        Long employeeId = (Long) currentForm.getCustomParam("employee");
        //校验是否可以发起询问
        Map<String, String> validate = RegCommonValidatorHelper.getInstance().validateAskRegStatus(employeeId);
        // Boolean.parseBoolean treats a missing or non-"true" value as false. In that case the
        // message is shown and no popup opens.
        boolean flag = Boolean.parseBoolean(validate.get("validateResult"));
        if (!flag) {
            String msg = validate.get("msg");
            this.getView().showErrorNotification(msg);
            return;
        }

        FormShowParameter showParameter = new FormShowParameter();
        //设置页面id
        showParameter.setFormId("hdm_askperson");
        //设置弹出页面为模态
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        //传递员工id
        showParameter.setCustomParam("employee", employeeId);
        // 问询人页面还要任职与试用开始日期（毫秒数文本），取自试用期信息单嵌入本列表时给的参数
        showParameter.setCustomParam("assignment", currentForm.getCustomParam("assignment_id"));
        showParameter.setCustomParam("trialstartdate", String.valueOf(((Date) currentForm.getCustomParam("trialstartdate")).getTime()));

        buildSupAndTutorParameter(showParameter);
        // The action id "hdm_askperson" matches the case in closedCallBack, which re-runs inquire.
        showParameter.setCloseCallBack(new CloseCallBack(this, "hdm_askperson"));
        showParameter.setHasRight(true);
        this.getView().showForm(showParameter);
    }

    /**
     * 构建上下级和导师的参数
     * @param showParameter 表单打开参数
     */
    private void buildSupAndTutorParameter(FormShowParameter showParameter){
        //把上一界面转递过来的数据传递过去
        String superiorStr = getView().getViewNoPlugin(getView().getFormShowParameter().getParentPageId()).
                getPageCache().get("superior");
        //转换上级数据
        if(StringUtils.isNotBlank(superiorStr)){
            //使用TypeReference接收泛型
            List<Map<String, Object>> superiorList = JSONObject.parseObject(superiorStr, new TypeReference<List<Map<String, Object>>>() {}, new Feature[0]);
            // Superior data comes from the parent page's cache, read through that page's view
            // without plugins. Tutor data comes from this list's own page cache. Each is parsed as
            // a JSON array of objects and passed on only when it is non-blank.
            showParameter.setCustomParam("superior", superiorList);
        }
        //转换导师数据
        String tutorStr = getPageCache().get("tutor");
        if(StringUtils.isNotBlank(tutorStr)){
            List<Map<String, Object>> tutorList = JSONObject.parseObject(tutorStr, new TypeReference<List<Map<String, Object>>>() {}, new Feature[0]);
            showParameter.setCustomParam("tutor", tutorList);
        }
    }

    /**
     * 关闭页面回调
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // The return data is cast to Boolean. Closing without returning data gives null, and the
        // null check below then skips re-invoking inquire.
        Boolean isSuccess = (Boolean) closedCallBackEvent.getReturnData();
        switch (actionId) {
        case "hdm_askperson":
            if(isSuccess != null &&isSuccess){
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue(SYSTEM_INVOKE, "true");
                // The flag lets beforeDoOperation pass this inquire through to the real operation.
                // afterDoOperation then refreshes the list and the parent.
                getView().invokeOperation("inquire", operateOption);
            }

            break;
        default:
            break;
        }
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        final DynamicObject rowObject = e.getRowData();
        switch (columnDesc.getFieldKey()) {
        case "comment":
            // An empty comment is shown as a no-feedback label; the stored value is not changed.
            String comment = rowObject.getString("comment");
            if (HRStringUtils.isEmpty(comment)) {
                e.setFormatValue(ResManager.loadKDString("未反馈", "RegAskDetailsList_0", "hr-hdm-formplugin"));
            }
            break;
        case "isvisible":
            Integer isVisible = (Integer) this.getView().getFormShowParameter().getCustomParam("isvisible");
            String regStatus = (String) this.getView().getFormShowParameter().getCustomParam("regstatus");
            // The flag comes from the form's parameters, not from the row, so every row gets the
            // same value. For example, VISIBLE with an already-registered status gives INVISIBLE.
            // A missing or different isvisible value also gives INVISIBLE.
            if (ProbationKeyEventConstants.VISIBLE.equals(isVisible)){
                if (RegBusinessStatusEnum.ALREADY_REGED.getCode().equals(regStatus)) {
                    e.setFormatValue(ProbationKeyEventConstants.INVISIBLE);
                } else {
                    e.setFormatValue(ProbationKeyEventConstants.VISIBLE);
                }
            } else {
                e.setFormatValue(ProbationKeyEventConstants.INVISIBLE);
            }
            LOGGER.info("RegAskDetailsList###isVisible:{},regStatus:{}", String.valueOf(isVisible), regStatus);
            break;
        default:
            break;
        }
    }

    /**
     * 为没有头像的询问人设置默认头像
     */
    public void beforePackageData(BeforePackageDataEvent e) {
        // Runs before rows are packaged, so the default picture set below is what the list
        // displays.
        DynamicObjectCollection collection = e.getPageData();
        if (collection.isEmpty()) {
            return;
        }
        collection.forEach(temp -> {
            DynamicObject askPerson = temp.getDynamicObject("askperson");
            if(askPerson != null){
                //图片为空时使用默认头像
                if (kd.bos.dataentity.utils.StringUtils.isEmpty(askPerson.getString("picturefield"))) {
                    // Only the in-memory page data is changed: rows without an ask person are
                    // skipped, and an empty picture path gets the default image.
                    askPerson.set("picturefield", "/images/pc/emotion/default_person_82_82.png");
                }
            }
        });
    }
}
