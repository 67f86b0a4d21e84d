/*
 * Static helpers shared by the form plugins in this package, holding no state besides constants
 * and a logger. They fill image, label and field controls from a value and show or hide them. They
 * turn validation results keyed by the ERROR and WARNING codes into a notification or a confirm
 * dialog and cancel the pending operation. They open the terminate and workflow-remind modal
 * forms, and fill the anchor control from the runtime form metadata. Confirm dialogs use the
 * operate key as the callback id, so the calling plugin's confirm handler receives the answer
 * under that key.
 */
package kd.hr.hdm.formplugin.reg.web.applybill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AnchorItems;
import kd.bos.ext.form.control.AnchorControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.reg.service.workflow.IRegWorkFlowService;
import kd.hr.hdm.common.parttime.model.ValidateContentDTO;
import kd.hr.hdm.common.reg.enums.RegBillServiceEnum;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hpfs.business.application.service.cert.HRCertValidateServiceHelper;

/**
 * description: 转正页面工具方法集合
 */
public class RegPageUtils {

    private static final Log LOG = LogFactory.getLog(RegPageUtils.class);

    /**
     * 锚点占位项数量
     */
    private static final int ANCHOR_PLACEHOLDER_COUNT = 50;

    // ========== 静态常量（锚点机制） ==========

    /**
     * 锚点控件 key
     */
    private static final String ANCHOR_CONTROL_KEY = "anchorcontrolap";

    /**
     * 父容器路径：contentpanel1 -> leftmainpanel -> flexpanelap2 -> leftpanel
     */
    private static final String[] FLEX_PATH = {
            "contentpanel1", "leftmainpanel", "flexpanelap2", "leftpanel"
    };

    /**
     * 设置头像控件
     *
     * @param formPlugin  表单插件
     * @param avatar      头像
     * @param avatarLabel 头像控件
     */
    public static void setAvatar(AbstractFormPlugin formPlugin, Object avatar, String... avatarLabel) {
        // The avatar must be a String image path, since it is cast before being turned into a full
        // URL. An empty avatar leaves the controls' visibility untouched, unlike setBaseModel and
        // setBaseLabel, which hide their controls.
        if (!ObjectUtils.isEmpty(avatar)) {
            for (String label : avatarLabel) {
                Image image = formPlugin.getControl(label);
                // Keys with no matching Image control are skipped here, yet they are still passed
                // to setVisible below.
                if (image != null) {
                    image.setUrl(HRImageUrlUtil.getImageFullUrl((String) avatar));
                }
            }
            formPlugin.getView().setVisible(Boolean.TRUE, avatarLabel);
        }
    }

    /**
     * 设置基础组件
     *
     * @param formPlugin 表单插件
     * @param object     基础字段数据
     * @param names      组件key
     */
    public static void setBaseModel(AbstractFormPlugin formPlugin, Object object, String... names) {
        // Writes the same value into every named field and then shows them all; an empty value
        // hides all of them instead, so a caller can toggle a group of fields with one call.
        if (!ObjectUtils.isEmpty(object)) {
            for (String name : names) {
                formPlugin.getView().getModel().setValue(name, object);
            }
            formPlugin.getView().setVisible(Boolean.TRUE, names);
        } else {
            formPlugin.getView().setVisible(Boolean.FALSE, names);
        }
    }

    /**
     * 校验人员是否有许可
     *
     * @param employeeId 人员id
     * @param view       表单视图
     */
    public static boolean haveLicence(Long employeeId, IFormView view) {
        // 业务类型
        String businessType = ResManager.loadKDString("转正", "RegPageUtils_2", "hr-hdm-formplugin");
        // The boxed id is unboxed for the long overload, so employeeId must not be null or a
        // NullPointerException is thrown.
        return haveLicence(employeeId, view, businessType);
    }

    /**
     * 校验人员是否有许可
     *
     * @param employeeId 人员id
     * @param view       表单视图
     */
    public static boolean haveLicence(long employeeId, IFormView view, String businessType) {
        // The whole check is delegated to the certificate validation service with a null last
        // argument, and its flag is returned unchanged.
        return HRCertValidateServiceHelper.validateLicense(view, employeeId, businessType, null);
    }

    /**
     * 设置带有icon的设置iconlabel
     *
     * @param formPlugin      表单插件
     * @param labelValue      文本组件属性
     * @param labelName       文本组件key
     * @param labelICon       图标组件key
     */
    public static void setIconLabel(AbstractFormPlugin formPlugin, Object labelValue, String labelName, String labelICon) {
        // Text and icon are always shown or hidden together; the value is cast to String, so only
        // text values may be passed.
        if (ObjectUtils.isEmpty(labelValue)) {
            formPlugin.getView().setVisible(Boolean.FALSE, new String[]{labelName, labelICon});
        } else {
            Label label = formPlugin.getView().getControl(labelName);
            if (label != null) {
                label.setText((String) labelValue);
            }
            formPlugin.getView().setVisible(Boolean.TRUE, new String[]{labelName, labelICon});
        }
    }

    /**
     * 设置基础文本组件
     *
     * @param formPlugin      表单插件
     * @param object        文本组件属性
     * @param names 文本组件key
     */
    public static void setBaseLabel(AbstractFormPlugin formPlugin, Object object, String... names) {
        // Sets one text on every named label; labels not found get no text but are still made
        // visible, and an empty value hides all of them.
        if (!ObjectUtils.isEmpty(object)) {
            for (String name : names) {
                Label label = formPlugin.getView().getControl(name);
                if (label != null) {
                    label.setText((String) object);
                }
            }
            formPlugin.getView().setVisible(Boolean.TRUE, names);
        } else {
            formPlugin.getView().setVisible(Boolean.FALSE, names);
        }
    }

    /**
     * 存在错误信息时提示第一条并取消操作
     */
    public static boolean showError(Map<String, List<String>> errorMap, BeforeDoOperationEventArgs args, IFormView view) {
        // Only the ERROR list is read, so warnings in the map are ignored here. Only its first
        // message is shown, with deletePrefix applied, and the operation is cancelled. True tells
        // the caller it was cancelled; false means there were no error entries.
        List<String> errList = errorMap.get(RegBillServiceEnum.ERROR.getCode());
        if (!ObjectUtils.isEmpty(errList)) {
            String errorMsg = RegPageUtils.deletePrefix(errList.get(0));
            view.showErrorNotification(errorMsg);
            args.setCancel(true);
            return true;
        }
        return false;
    }

    /**
     * 去除以 REG- 开头的错误信息的前19个字符
     */
    public static String deletePrefix(String errorMsg) {
        // Example: a 25-character message starting with REG- returns its last 6 characters. A
        // message of 19 characters or fewer, one not starting with REG-, or a null or empty one is
        // returned unchanged.
        if (StringUtils.isNotEmpty(errorMsg) && errorMsg.length() > 19 && errorMsg.startsWith("REG-")) {
            return errorMsg.substring(19);
        }
        return errorMsg;
    }

    /**
     * 终止转正流程
     * @param plugin 插件
     * @param formId 表单id
     * @param pkIds 主键
     * @param isFromBatch 是否是批量的
     */
    public static void showTerminateConfirm(AbstractFormPlugin plugin, String formId, Object[] pkIds, String isFromBatch) {
        FormShowParameter ShowParameter = new FormShowParameter();
        //设置打开页面
        ShowParameter.setFormId(formId);
        //设置弹出页标题
        ShowParameter.setCaption(ResManager.loadKDString("终止转正流程", "RegPageUtils_0", "hr-hdm-formplugin"));
        //设置弹出方式为模态
        ShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // RegTermPlugin reads these two parameters back: pkIds as a JSON array of keys to
        // terminate, and isFromBatch as a String passed on to the terminate operation.
        ShowParameter.setCustomParam("pkIds", pkIds);
        ShowParameter.setCustomParam("isFromBatch", isFromBatch);
        //显示弹出页
        plugin.getView().showForm(ShowParameter);
    }

    /**
     * 确认弹框,校验结束后提示提醒信息
     */
    public static boolean showMessageSingle(AbstractFormPlugin plugin, FormOperate operate, Map<String, List<ValidateContentDTO>> validateResultMap) {
        // Returns false after showing a dialog when either list holds exactly one entry. Errors
        // are checked first, so any error hides the warnings. Lists that are missing, empty
        // or longer than one give true and are left to the caller.
        List<ValidateContentDTO> errorValidateContentDTOS = validateResultMap.get(RegBillServiceEnum.ERROR.getCode());
        List<ValidateContentDTO> warnValidateContentDTOS = validateResultMap.get(RegBillServiceEnum.WARNING.getCode());
        // The listener id is the operate key, so the plugin's confirm callback can tell which
        // operation the answer belongs to.
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(operate.getOperateKey(), plugin);
        if (HRCollUtil.isNotEmpty(errorValidateContentDTOS) && errorValidateContentDTOS.size() == 1) {
            // 非success的，如果提醒只有一条，直接弹出日志
            ValidateContentDTO validateContentDTO = errorValidateContentDTOS.get(0);
            String errorMsg = RegPageUtils.deletePrefix(validateContentDTO.getTitle());
            // A single error without detail content only gets a notification; with content it
            // becomes an OK-only confirm showing both title and content.
            if (HRStringUtils.isEmpty(validateContentDTO.getContent())) {
                plugin.getView().showErrorNotification(errorMsg);
            } else {
                plugin.getView().showConfirm(errorMsg, validateContentDTO.getContent(), MessageBoxOptions.OK, ConfirmTypes.Default, confirmCallBacks);
            }
            return false;
        }
        if (!HRCollUtil.isNotEmpty(errorValidateContentDTOS) && HRCollUtil.isNotEmpty(warnValidateContentDTOS) && warnValidateContentDTOS.size() == 1) {
            // 非success的，如果提醒只有一条，直接弹出日志
            ValidateContentDTO validateContentDTO = warnValidateContentDTOS.get(0);
            String warnMsg = RegPageUtils.deletePrefix(validateContentDTO.getTitle());
            // Warnings get OK and Cancel so the user can choose whether to go on, while errors
            // only offer OK.
            plugin.getView().showConfirm(warnMsg, validateContentDTO.getContent(), MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBacks);
            return false;
        }
        return true;
    }


    /**
     * 确认弹框
     */
    public static void validateShowConfirm(AbstractFormPlugin plugin, FormOperate operate, Map<String, List<ValidateContentDTO>> validateResultMap, BeforeDoOperationEventArgs args){
        // Nothing happens for a null or empty map, and the operation then proceeds.
        if (validateResultMap != null && validateResultMap.size() >= 1) {
            RefObject<String> afterConfirmObj = new RefObject();
            // When the operation option already carries a variable named by the operate key, all
            // checks are skipped and the operation runs through.
            if (!operate.getOption().tryGetVariableValue(operate.getOperateKey(), afterConfirmObj)) {
                boolean isContinue = showMessageSingle(plugin, operate, validateResultMap);
                // showMessageSingle has already shown a dialog, so only the cancellation is left
                // to do here.
                if (!isContinue) {
                    args.setCancel(true);
                    return;
                }
                List<ValidateContentDTO> errorValidateContentDTOS = validateResultMap.get(RegBillServiceEnum.ERROR.getCode());
                List<ValidateContentDTO> warnValidateContentDTOS = validateResultMap.get(RegBillServiceEnum.WARNING.getCode());
                ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(operate.getOperateKey(), plugin);
                StringBuilder sb = new StringBuilder();
                // Several entries are joined into one message, each title followed by CRLF,
                // without deletePrefix; warnings titled A and B give A, line break, B, line break.
                // Errors again take precedence and get OK only, while warnings get OK and Cancel.
                // Either way the operation is cancelled.
                if (HRCollUtil.isNotEmpty(errorValidateContentDTOS)) {
                    errorValidateContentDTOS.forEach(validateContentDTO -> {
                        sb.append(validateContentDTO.getTitle()).append("\r\n");
                    });
                    plugin.getView().showConfirm(sb.toString(), MessageBoxOptions.OK, ConfirmTypes.Default, confirmCallBacks);
                    args.setCancel(true);
                } else if(HRCollUtil.isNotEmpty(warnValidateContentDTOS)){
                    warnValidateContentDTOS.forEach(validateContentDTO -> {
                        sb.append(validateContentDTO.getTitle()).append("\r\n");
                    });
                    plugin.getView().showConfirm(sb.toString(), MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBacks);
                    args.setCancel(true);
                }
            }
        }
    }

    /**
     * 提醒
     */
    public static void showRemindView(AbstractFormPlugin plugin,BeforeDoOperationEventArgs args,FormOperate operate,String pkIdStr){
        // The business key pkIdStr is mapped to a process instance id, which is used as the
        // execution id for the reminder query.
        Map<String, Long> processInstanceIdMap = IRegWorkFlowService.getInstance().getProcessInstanceIdsByBusinessKeys(Collections.singletonList(pkIdStr));
        Long executionId = processInstanceIdMap.get(pkIdStr);
        Map<String, Object> returnInfo = ApprovalPluginUtil.showTaskReminderResult (executionId, new LocaleString(""), "query");



        // 如果returnInfo异常，显示异常信息
        if (null == returnInfo || 0 == returnInfo.size()) {
            // A null or empty result from the reminder query stops the operation with a tip.
            plugin.getView().showTipNotification(ResManager.loadKDString("流程信息异常。", "RegularApplySourceList_15", "hr-hdm-formplugin"));
            args.setCancel(true);
            return;
        }

        // 如果returnInfo返回不为空，如果key为message的value不为空，那么弹出信息，return
        Object message = returnInfo.get("message");
        // A non-empty message from the reminder query is shown as it is and also cancels the
        // operation.
        if (!ObjectUtils.isEmpty(message)) {
            plugin.getView().showMessage(message.toString());
            args.setCancel(true);
            return;
        }

        Map<String, String> variables = operate.getOption().getVariables();
        String remindReason = variables.get("remindreason");
        // Without a remindreason variable, the operation is cancelled and the hdm_wfremind modal
        // opens, listing the users from allUserName, which must then be present in the result; its
        // close callback id is wfremind. Once the variable is set, the method returns without
        // cancelling and the operation runs.
        if (HRStringUtils.isEmpty(remindReason)) {
            args.setCancel(true);
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("hdm_wfremind");
            formShowParameter.setCustomParam("user", returnInfo.get("allUserName").toString());
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setCloseCallBack(new CloseCallBack(plugin, "wfremind"));
            // 打开提醒界面
            plugin.getView().showForm(formShowParameter);
        }
    }

    /**
     * 批量绑定所有锚点项
     * @param view 表单视图
     * @param ignoreKeys 忽略的 panel key（不注册锚点）
     */
    public static void bindAllAnchors(IFormView view, Set<String> ignoreKeys) {
        // 获取锚点控件
        AnchorControl anchorControl = view.getControl(ANCHOR_CONTROL_KEY);
        // Forms without the anchor control are left alone, and the metadata is never read.
        if (anchorControl == null) {
            return;
        }

        // 添加占位项
        List<AnchorItems> placeholders = new ArrayList<>(ANCHOR_PLACEHOLDER_COUNT);
        // The blank items go to the control first, so they are added even when the left panel
        // below cannot be found.
        for (int i = 0; i < ANCHOR_PLACEHOLDER_COUNT; i++) {
            AnchorItems item = new AnchorItems();
            item.setTarget("");
            item.setCaption("");
            placeholders.add(item);
        }
        anchorControl.addItems(placeholders);

        String formId = view.getFormShowParameter().getFormId();
        String id = MetadataDao.getIdByNumber(formId, MetaCategory.Form);
        // The panel layout comes from the runtime metadata of the shown form, looked up by its
        // form number, not from the live view.
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
        // FLEX_PATH is followed level by level; if any step is missing or the end is not a
        // container, no real items are added.
        ControlAp<?> leftPanel = findChildByKeyPath(formMetadata.getItems(), FLEX_PATH);
        if (!(leftPanel instanceof ContainerAp)) {
            return;
        }

        List<AnchorItems> anchorItemsList = new ArrayList<>(10);
        List<String> metadataOrder = new ArrayList<>(10);
        for (ControlAp<?> controlAp : ((ContainerAp<?>) leftPanel).getItems()) {
            String key = controlAp.getKey();
            // Only direct children of the left panel whose key starts with fs_ and is not in
            // ignoreKeys qualify, in metadata order; ignoreKeys must not be null once such a key
            // appears. A child with no name or locale caption is still logged in the order list
            // but gets no anchor item.
            if (key != null && key.startsWith("fs_") && !ignoreKeys.contains(key)) {
                metadataOrder.add(key);
                if (controlAp.getName() != null && controlAp.getName().getLocaleValue() != null) {
                    AnchorItems anchorItem = new AnchorItems();
                    anchorItem.setTarget(key);
                    anchorItem.setCaption(controlAp.getName().getLocaleValue());
                    anchorItemsList.add(anchorItem);
                }
            }
        }

        LOG.info("RegBillAnchorV2Plugin metadata panel order: {}", metadataOrder);
        // 添加真实项
        anchorControl.addItems(anchorItemsList);
    }

    /**
     * 逐级查找子节点
     */
    private static ControlAp<?> findChildByKeyPath(List<? extends ControlAp<?>> items, String... keys) {
        // Each key is matched against the children found for the previous key, and the first match
        // wins. For contentpanel1, leftmainpanel, flexpanelap2, leftpanel, the first three must be
        // containers, while the final match is returned whatever its type. Null comes back as soon
        // as a key is not found or a middle node is not a container; an empty key list also gives
        // null.
        List<? extends ControlAp<?>> currentItems = items;
        ControlAp<?> found = null;
        for (int i = 0; i < keys.length; i++) {
            found = null;
            for (ControlAp<?> item : currentItems) {
                if (keys[i].equals(item.getKey())) {
                    found = item;
                    break;
                }
            }
            if (found == null) {
                return null;
            }
            if (i < keys.length - 1) {
                if (!(found instanceof ContainerAp)) {
                    return null;
                }
                currentItems = ((ContainerAp<?>) found).getItems();
            }
        }
        return found;
    }

}
