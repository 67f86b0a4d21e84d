/*
 * Finds, for each pending change, the person's change records in hpfs_chgrecord that are already
 * effective and take effect strictly after the pending change's effect time. Each such record
 * becomes one result entry marked as not allowed to start. The entries are grouped by employee id.
 * Each element of the input list runs one query.
 */
package kd.hr.hdm.business.domain.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人事变动的业务校验
 */
public final class PerChgBizUtils {

    /**
     * 人事变动记录的生效状态
     */
    private static final String CHG_RECORD_EFFECTIVE = "1";

    /**
     * 穿插校验结果：不允许发起
     */
    private static final String CROSS_FORBID = "3";

    private PerChgBizUtils() {
    }

    /**
     * 批量穿插校验：各待发起变动（billNo、actionId、effectTime 毫秒、employeeId）的人员在生效时间之后已生效的人事变动，
     * 按人员id；每条含发起的单号（billNoSource）、校验结果（crossValidNoti）、已生效变动的变动类型名称（actionName）与单号（billNo）
     */
    public static Map<Long, List<Map<String, Object>>> getBatchCrossValidateResult(List<Map<String, Object>> params) {
        // A LinkedHashMap keeps employees in the order they first appear in params.
        Map<Long, List<Map<String, Object>>> result = new LinkedHashMap<>();
        HRBaseServiceHelper records = new HRBaseServiceHelper("hpfs_chgrecord");
        for (Map<String, Object> param : params) {
            // Going through String.valueOf accepts a Long, an Integer or a numeric string. A
            // missing employeeId becomes "null", and Long.valueOf then throws
            // NumberFormatException.
            Long employeeId = Long.valueOf(String.valueOf(param.get("employeeId")));
            // The list is created before the query, so an employee with no later records still
            // maps to an empty list. Two params for the same employee add to one shared list.
            List<Map<String, Object>> crosses = result.computeIfAbsent(employeeId, id -> new ArrayList<>());
            // The comparison is strictly ">". A record that takes effect at exactly the pending
            // effect time is therefore not reported.
            for (DynamicObject record : records.query("", new QFilter[] {new QFilter("employee", "=", employeeId),
                new QFilter("datastatus", "=", CHG_RECORD_EFFECTIVE), new QFilter("effectdate", ">", new Date((Long) param.get("effectTime")))})) {
                Map<String, Object> cross = new HashMap<>();
                cross.put("billNoSource", param.get("billNo"));
                cross.put("crossValidNoti", CROSS_FORBID);
                cross.put("actionName", record.getString("affaction.name"));
                cross.put("billNo", record.getString("billno"));
                crosses.add(cross);
            }
        }
        return result;
    }
}
