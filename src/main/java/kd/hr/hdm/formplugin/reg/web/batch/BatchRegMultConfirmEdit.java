/*
 * Confirm popup in batch regularization: pressing btnok returns a map with the passed-in data,
 * isAdd false and successNum (read from coincidentlabel, or 0 when absent) to the parent view,
 * then closes. It also closes itself when a child view with action id hdm_result closes.
 */
package kd.hr.hdm.formplugin.reg.web.batch;

import com.alibaba.fastjson.JSONArray;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;

/**
 * @description 批量转正-弹窗-提示框
 **/
public final class BatchRegMultConfirmEdit extends HRCoreBaseBillEdit {

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // The form must contain a btnok button; registering it routes its clicks to click below.
        Button button = this.getControl("btnok");
        button.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        IFormView view = getView();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // A missing coincidentlabel parameter becomes 0 rather than null.
        Integer successNum = Optional.ofNullable(((Integer) formShowParameter.getCustomParam("coincidentlabel"))).orElse(0);
        JSONArray data = (JSONArray) formShowParameter.getCustomParam("data");
        Map<String, Object> regInfoMap = new HashMap<>(2);
        regInfoMap.put("data", data);
        regInfoMap.put("isAdd", Boolean.FALSE);
        regInfoMap.put("successNum", successNum);
        // Data is returned before close so the parent's close callback receives the map.
        view.returnDataToParent(regInfoMap);
        view.close();
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if (closedCallBackEvent.getActionId().equals("hdm_result")) {
            this.getView().close();
        }
    }
}
