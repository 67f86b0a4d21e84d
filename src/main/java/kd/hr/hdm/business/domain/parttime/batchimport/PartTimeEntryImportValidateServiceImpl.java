/*
 * Validates imported part-time rows one at a time and writes each failure into the row wrapper's
 * context under a fixed key; a row that fails the first check skips the date check.
 */
package kd.hr.hdm.business.domain.parttime.batchimport;

import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hdm.business.application.common.service.batchimport.EntryImportWrapper;

/**
 * 批量兼职分录导入校验：兼职岗位与兼职职位至少填一个；兼职开始日期不早于岗位（无岗位时职位）的生效日期
 */
public class PartTimeEntryImportValidateServiceImpl {

    public void validate(List<EntryImportWrapper> wrappers) {
        for (EntryImportWrapper wrapper : wrappers) {
            JSONObject row = wrapper.getJsonObject();
            JSONObject position = row.getJSONObject("ba_po_position");
            JSONObject job = row.getJSONObject("ba_po_job");
            if (position == null && job == null) {
                wrapper.getValidateContext().setResult("positiontype", ResManager.loadKDString(
                    "“兼职岗位”和“兼职职位”不能同时为空，请至少填写一个。", "PartTimeEntryImportValidateServiceImpl_4", "hr-hdm-business"));
                // With neither field set there is nothing to look up, so the date check is skipped
                // for this row.
                continue;
            }
            Date effectDate = row.getDate("b_effectivedate");
            // The position takes precedence when both are given, and its firstbsed is read from
            // hbpm_positionhr; otherwise the job's firstbsed is read from hbjm_jobhr. A new query
            // helper is created for each row.
            DynamicObject post = position != null ? new HRBaseServiceHelper("hbpm_positionhr").queryOne("firstbsed", position.getLong("id"))
                : new HRBaseServiceHelper("hbjm_jobhr").queryOne("firstbsed", job.getLong("id"));
            Date firstbsed = post == null ? null : post.getDate("firstbsed");
            // Equal dates pass, because after is strict; a missing start date, record or firstbsed
            // skips the check.
            if (effectDate != null && firstbsed != null && firstbsed.after(effectDate)) {
                String message = position != null
                    ? ResManager.loadKDString("兼职开始日期应晚于或等于当前岗位的生效日期“%s”。", "PartTimeEntryImportValidateServiceImpl_16", "hr-hdm-business")
                    : ResManager.loadKDString("兼职开始日期应晚于或等于当前职位的生效日期“%s”。", "PartTimeEntryImportValidateServiceImpl_17", "hr-hdm-business");
                // firstbsed is formatted as yyyy-MM-dd and inserted into the message's %s.
                wrapper.getValidateContext().setResult("firstbsed", String.format(message, HRDateTimeUtils.format(firstbsed, "yyyy-MM-dd")));
            }
        }
    }
}
