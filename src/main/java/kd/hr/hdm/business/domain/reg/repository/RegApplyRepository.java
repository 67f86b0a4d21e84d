/*
 * Reads hdm_regbasebill through one shared helper: a batch lookup keyed by id, and a lookup of the
 * in-progress bill on one assignment.
 */
package kd.hr.hdm.business.domain.reg.repository;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.hdm.common.enums.reg.RegBillStatusEnum;

/**
 * 转正申请单（含批量转正的分录单据）数据访问
 */
public class RegApplyRepository {

    private static final RegApplyRepository REPOSITORY = new RegApplyRepository();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hdm_regbasebill");

    public static RegApplyRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * 按id查询单据，按id
     */
    public Map<Long, DynamicObject> queryByIds(String[] fields, List<Long> ids) {
        // LinkedHashMap keeps the query's row order. Ids with no bill get no entry, and fields
        // must include id, since id is the map key.
        Map<Long, DynamicObject> bills = new LinkedHashMap<>();
        for (DynamicObject bill : serviceHelper.query(String.join(",", fields), new QFilter[] {new QFilter("id", "in", ids)})) {
            bills.put(bill.getLong("id"), bill);
        }
        return bills;
    }

    /**
     * 任职上处理中（未审批通过、未审批不通过、未废弃）的转正单，没有时为空
     */
    public DynamicObject queryProcessingBillByAssignmentId(Long assignmentId) {
        // Empty field list, with createtime desc ordering: if an assignment has several
        // in-progress bills, the newest is returned, and null when it has none.
        return serviceHelper.queryOne("", new QFilter[] {new QFilter("bb_a_tid", "=", assignmentId),
            new QFilter("billstatus", "not in", Arrays.asList(RegBillStatusEnum.APPROVEPASSED.getCode(),
                RegBillStatusEnum.APPROVEREJECTED.getCode(), RegBillStatusEnum.ABANDONED.getCode()))}, "createtime desc");
    }
}
