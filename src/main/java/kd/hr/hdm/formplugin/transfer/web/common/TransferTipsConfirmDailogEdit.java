/*
 * A confirmation dialog that lists the messages passed in the "message" custom parameter as
 * numbered HTML lines. The OK button leaves a marker in the page cache, and when the dialog closes
 * it reports "op_confirm" or "op_cancel" together with the message keys.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Html;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

import net.sf.json.JSONObject;

/**
 * @Description 提示界面的确定和取消按钮、返回前台数据
 **/
public final class TransferTipsConfirmDailogEdit extends HRDataBaseEdit {

    private static final String BTN_OK = "btnok";

    @Override
    public void registerListener(final EventObject evt) {
        super.registerListener(evt);
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        JSONObject msgObject = JSONObject
                .fromObject(this.getView().getFormShowParameter().getCustomParams().get("message"));
        if (msgObject != null) {
            StringBuilder sb = new StringBuilder();
            // The lambda needs a mutable counter, so numbering starts at 1 in an AtomicInteger.
            // For example, {"a":"x","b":"y"} renders as "1、x</br></br>2、y</br></br>".
            AtomicInteger seq = new AtomicInteger(1);
            msgObject.forEach((key, value) -> {
                sb.append(seq.get()).append('、').append(value).append("</br></br>");
                seq.getAndIncrement();
            });
            Html htmlAp = (Html) this.getView().getControl("htmlap");
            htmlAp.setConent(sb.toString());
        }
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        String key = ((Control) evt.getSource()).getKey();
        if (HRStringUtils.equals(BTN_OK, key)) {
            IPageCache pageCache = this.getPageCache();
            // The marker set here is read by beforeClosed.
            pageCache.put("opType", "op_confirm");
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        IPageCache pageCache = this.getPageCache();
        Map<String, Object> map = new HashMap<>();
        String opType = pageCache.get("opType");
        // Any close without OK, such as cancel or the window close button, reports "op_cancel".
        if (HRStringUtils.isNotEmpty(opType)) {
            map.put("opType", opType);
        } else {
            map.put("opType", "op_cancel");
        }
        JSONObject msgObject = JSONObject
                .fromObject(this.getView().getFormShowParameter().getCustomParams().get("message"));
        // The keys of the message object are returned, so the parent can tell which entries the
        // answer covers.
        map.put("data", msgObject.keySet());
        this.getView().returnDataToParent(map);
    }
}
