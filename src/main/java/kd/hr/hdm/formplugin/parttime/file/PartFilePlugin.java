/*
 * List plugin for a person's part-time file that drives the end-part-time flow. The file id comes
 * from the view's custom parameter erfileid and is looked up through IParttimePersonService both
 * when data binds and when the operation runs. afterBindData shows the endparttime button only
 * while businessstatus is "1". afterDoOperation checks that status again, gathers the file id and
 * its start date, and opens hdm_endparttime as a modal. When that form closes with success "true",
 * closedCallBack refreshes this list.
 */
package kd.hr.hdm.formplugin.parttime.file;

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
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hdm.business.domain.parttime.external.IParttimePersonService;

/**
 * 兼职档案插件
 *
 */
public class PartFilePlugin extends HRDataBaseList {

    /**
     * Action id that ties the modal opened by showEndPartTimeFile to its branch in closedCallBack;
     * both places must use the same value.
     */
    private static final String CALLBACK_ENDPARTTIMEFILE = "endparttimefile";

    /**
     * Used both as the operation key matched in afterDoOperation and as the control key whose
     * visibility afterBindData toggles.
     */
    private static final String KEY_ENDPARTTIME = "endparttime";

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (HRStringUtils.equals(operateKey, KEY_ENDPARTTIME)) {
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            // The custom parameter must hold a Long, otherwise this cast fails.
            Long erFileId = (Long) formShowParameter.getCustomParam("erfileid");
            Map<String, Object> erManFile = IParttimePersonService.getInstance().getErManFile(erFileId);
            Set<Long> effectPkIds = Sets.newHashSetWithExpectedSize(1);
            Map<Long, Object> reasonMap = Maps.newHashMapWithExpectedSize(1);
            this.parseErManFileInfo(erManFile, effectPkIds, reasonMap);
            // An empty set means the file's status is not "1", so an error is shown and no form
            // opens.
            if (effectPkIds.size() == 0) {
                this.getView()
                    .showErrorNotification(ResManager.loadKDString("当前档案已终止，请勿重复操作。", "PartFilePlugin_0", "hr-hdm-formplugin", new Object[0]));
                return;
            }
            Map<String, String> startDateMap = this.getPartStartDate(erManFile);
            Map<String, Object> idParams = new HashMap<>(8);
            // The same one-element id set goes under both partfilepkid and selectIds for the end
            // form.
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
        Long erFileId = (Long) formShowParameter.getCustomParam("erfileid");
        Map<String, Object> erManFile = IParttimePersonService.getInstance().getErManFile(erFileId);
        String businessStatus = String.valueOf(erManFile.get("businessstatus"));
        // String.valueOf turns a missing status into "null", so the button is hidden unless the
        // status is exactly "1".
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
        // Exactly one of the two outputs gets the file id: the id set when the status is "1", the
        // reason map otherwise.
        if (HRStringUtils.equals(status, "1")) {
            effectPkIds.add(erManFileId);
        } else {
            reasonMap.put(erManFileId, ResManager.loadKDString("兼职档案已失效。", "PartFilePlugin_1", "hr-hdm-formplugin", new Object[0]));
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
        // Unlike parseErManFileInfo, this casts the status instead of converting it, so the value
        // must already be a String.
        String status = (String) ermanFile.get("businessstatus");
        Date startDate = (Date) ermanFile.get("startdate");
        String erManFileId = ermanFile.get("id").toString();
        if (StringUtils.equals(status, "1")) {
            // The start date is sent as its millisecond value in text, keyed by the file id as
            // text; a file whose status is not "1" yields an empty map.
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
        // Closing the modal calls closedCallBack with CALLBACK_ENDPARTTIMEFILE as its action id.
        formShowParameter.setCloseCallBack(new CloseCallBack(this, CALLBACK_ENDPARTTIMEFILE));
        getView().showForm(formShowParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        IFormView view = this.getView();
        Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
        switch (actionId) {
            case CALLBACK_ENDPARTTIMEFILE:
                if (returnData != null) {
                    String success = (String) returnData.get("success");
                    // Only a returned success of the string "true" refreshes the list; a null
                    // return or any other value leaves it as it is.
                    if (StringUtils.equals(success, "true")) {
                        view.invokeOperation("refresh");
                    }
                }
                break;
            default:
                break;
        }
    }
}
