/*
 * List plugin for the reformed part-time file page that runs the same end-part-time flow as
 * PartFilePlugin, but reads the file id from the custom parameter erfileId. The endparttime button
 * is visible only while the file's businessstatus is "1". Running it rechecks that status, passes
 * the file id and start date to a modal hdm_endparttime form, and on a successful close refreshes
 * the two embedded views instead of the whole list.
 */
package kd.hr.hdm.formplugin.parttime.file.reform;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hdm.business.domain.parttime.external.IParttimePersonService;

public class PartFileReformEditPlugin extends HRDataBaseList {

    /**
     * Ties the modal opened by showEndPartTimeFile to the check in closedCallBack.
     */
    private static final String CALLBACK_ENDPARTTIMEFILE = "endparttimefile";

    private static final String KEY_ENDPARTTIME = "endparttime";

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (HRStringUtils.equals(operateKey, KEY_ENDPARTTIME)) {
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            // The key is erfileId with a capital I, and its value must be a Long.
            Long erFileId = (Long) formShowParameter.getCustomParam("erfileId");
            Map<String, Object> erManFile = IParttimePersonService.getInstance().getErManFile(erFileId);
            Set<Long> effectPkIds = Sets.newHashSetWithExpectedSize(1);
            Map<Long, Object> reasonMap = Maps.newHashMapWithExpectedSize(1);
            this.parseErManFileInfo(erManFile, effectPkIds, reasonMap);
            // An empty set means the status is not "1", so an error is shown and no form opens.
            if (effectPkIds.size() == 0) {
                this.getView()
                        .showErrorNotification(
                                ResManager.loadKDString("当前档案已终止，请勿重复操作。", "PartFilePlugin_0", "hr-hdm-formplugin", new Object[0]));
                return;
            }
            // Start dates travel as millisecond text keyed by the file id as text, e.g. a file
            // with id 7 gives a map from "7" to the start date's getTime() value.
            Map<String, String> startDateMap = this.getPartStartDate(erManFile);
            Map<String, Object> idParams = new HashMap<>(8);
            idParams.put("partfilepkid", effectPkIds);
            idParams.put("selectIds", effectPkIds);
            idParams.put("partstartdate", startDateMap);
            this.showEndPartTimeFile(idParams);
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Long erFileId = (Long) formShowParameter.getCustomParam("erfileId");
        Map<String, Object> erManFile = IParttimePersonService.getInstance().getErManFile(erFileId);
        String businessStatus = String.valueOf(erManFile.get("businessstatus"));
        // A missing status becomes "null" through String.valueOf, which hides the button.
        getView().setVisible(HRStringUtils.equals(businessStatus, "1"), KEY_ENDPARTTIME);
    }

    /**
     * 解析终止所需信息
     *
     * @param erManFile
     *            人员兼职档案信息
     * @param effectPkIds
     *            可终止档案主键
     * @param reasonMap
     *            无法终止原因
     */
    private void parseErManFileInfo(Map<String, Object> erManFile, Set<Long> effectPkIds, Map<Long, Object> reasonMap) {
        String status = String.valueOf(erManFile.get("businessstatus"));
        Long erManFileId = (Long) erManFile.get("id");
        // The id goes either to effectPkIds or, with a failure reason, to reasonMap, never both.
        if (HRStringUtils.equals(status, "1")) {
            effectPkIds.add(erManFileId);
        } else {
            reasonMap.put(erManFileId,
                    ResManager.loadKDString("兼职档案已失效。", "PartFilePlugin_1", "hr-hdm-formplugin", new Object[0]));
        }
    }

    /**
     * 获取当前兼职起始日期
     *
     * @param ermanFile
     *            兼职档案信息
     * @return 兼职起始日期map
     */
    private Map<String, String> getPartStartDate(Map<String, Object> ermanFile) {
        Map<String, String> startDateMap = new HashMap<>(2);
        // The status is cast rather than converted here, so it must be a String; only "1" adds an
        // entry.
        String status = (String) ermanFile.get("businessstatus");
        Date startDate = (Date) ermanFile.get("startdate");
        String erManFileId = ermanFile.get("id").toString();
        if (StringUtils.equals(status, "1")) {
            startDateMap.put(erManFileId, String.valueOf(startDate.getTime()));
        }
        return startDateMap;
    }

    /**
     * 打开结束兼职动态表单
     */
    private void showEndPartTimeFile(Map<String, Object> customParams) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("hdm_endparttime");
        formShowParameter.setCustomParams(customParams);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, CALLBACK_ENDPARTTIMEFILE));
        getView().showForm(formShowParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
        // Calling equals on the constant first also copes with a null action id; a null return is
        // ignored.
        if (CALLBACK_ENDPARTTIMEFILE.equals(actionId) && returnData != null) {
            String success = (String) returnData.get("success");
            if (StringUtils.equals(success, "true")) {
                // Success must be the string "true"; then the part and main embedded views are
                // refreshed rather than the whole list.
                getView().updateView("partembedformap");
                getView().updateView("mainembedformap");
            }
        }
    }
}
