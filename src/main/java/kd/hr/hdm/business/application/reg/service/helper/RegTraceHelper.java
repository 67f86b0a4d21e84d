/*
 * Builds the trace list for the regularization tracking page as control metadata. It creates one
 * column panel holding a row panel per trace from RegTraceServiceHelper, in the order the traces
 * are returned.
 */
package kd.hr.hdm.business.application.reg.service.helper;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.form.container.FlexPanelAp;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 转正跟踪的页面展示
 */
public class RegTraceHelper {

    private static final RegTraceHelper INSTANCE = new RegTraceHelper();

    public static RegTraceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 跟踪记录列表（flexmsgflowlist）：每条一行，时间在前、内容在后
     */
    public FlexPanelAp createRegMsgFlowPanelAp(Long employeeId, Date trialStartDate) {
        FlexPanelAp panel = new HRFlexPanelAp.Builder("flexmsgflowlist").setDirection("column").setWrap(false).build();
        List<Map<String, Object>> traces = RegTraceServiceHelper.queryTraces(employeeId, trialStartDate);
        for (int i = 0; i < traces.size(); i++) {
            // The index suffix keeps control keys unique; for example, the third trace uses
            // msgflow2, msgtime2 and msgcontent2.
            FlexPanelAp row = new HRFlexPanelAp.Builder("msgflow" + i).setDirection("row").setWrap(false).build();
            String time = HRDateTimeUtils.format((Date) traces.get(i).get("time"), "yyyy-MM-dd HH:mm");
            // When format returns null, the time label is empty. Times are drawn gray (#999999)
            // and placed before the content.
            row.getItems().add(new HRLabelAp.Builder("msgtime" + i).setName(time == null ? "" : time).setForeColor("#999999").build());
            row.getItems().add(new HRLabelAp.Builder("msgcontent" + i).setName((String) traces.get(i).get("content")).build());
            panel.getItems().add(row);
        }
        return panel;
    }
}
