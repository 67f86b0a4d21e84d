/*
 * Prepares batch part-time application bills. It names the batch, single-bill and entry entities
 * the base batch editor works with. After the template data loads, it fills each bill's company
 * from the employee's primary assignment card fields, and its applying company from the applying
 * department's owning company. When the employee field is copied into a batch entry row, the same
 * employee id is also written into an "employee" column, if the entry has one.
 */
package kd.hr.hdm.formplugin.parttime.web.batch.quick;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hdm.common.parttime.entity.BatchBillAttEntity;
import kd.hr.hdm.formplugin.common.batch.BaseBatchEntryEdit;
import kd.hr.hpfs.business.infrastructure.client.hrpi.HRPIAssignmentRepository;
import kd.hrmp.hrpi.business.application.service.IAssignmentApplicationService;

public final class QuickBatchPartTimeEdit extends BaseBatchEntryEdit {
    private static final Log LOGGER = LogFactory.getLog(QuickBatchPartTimeEdit.class);

    @Override
    protected BatchBillAttEntity getBatchBillAttEntity() {
        // Starts from the parent's attribute entity so its other settings are kept; only the three
        // entity names are replaced.
        BatchBillAttEntity batchBillAttEntity = super.getBatchBillAttEntity();
        batchBillAttEntity.setBatchEntityName("hdm_batchparttime");
        batchBillAttEntity.setSingleEntityName("hdm_parttimeapplybill");
        batchBillAttEntity.setBatchEntryEntityName("hdm_parttimebillentry");
        return batchBillAttEntity;
    }

    @Override
    protected void afterTplLoadData(BatchBillAttEntity batchBillAttEntity) {
        super.afterTplLoadData(batchBillAttEntity);
        List<DynamicObject> billDys = batchBillAttEntity.getBillDys();
        if (CollectionUtils.isEmpty(billDys)) {
            return;
        }
        // One id per bill, taken from bb_em_tid. Only the assignment "id" column is requested
        // because the ids are needed just to fetch card fields.
        List<Long> employeeIds = billDys.stream().map(dy -> dy.getLong("bb_em_tid.id")).collect(Collectors.toList());
        DynamicObject[] assignments = HRPIAssignmentRepository.queryPriAssignmentByEmpId("id", employeeIds);
        if (HRArrayUtils.isEmpty(assignments)) {
            return;
        }
        List<Long> assignmentIds = Arrays.stream(assignments).map(dy -> dy.getLong("id")).collect(Collectors.toList());
        // 主任职的卡片字段
        Map<Long, Map<String, Object>> assignmentMap = IAssignmentApplicationService.getInstance().queryCardFields(assignmentIds);
        // key: 人员id，value: 主任职的卡片字段
        Map<Long, Map<String, Object>> employeeMap = new HashMap<>(16);
        // Re-keys the card fields from assignment id to employee id so each bill can find its own
        // entry. If two assignments carried the same employee_id, the later one put into the
        // HashMap would win.
        if (HRMapUtils.isNotEmpty(assignmentMap)) {
            for (Map<String, Object> cardFieldMap : assignmentMap.values()) {
                employeeMap.put((Long) cardFieldMap.get("employee_id"), cardFieldMap);
            }
        }

        for (DynamicObject billDy : billDys) {
            Long employeeId = billDy.getLong("bb_em_tid.id");
            Map<String, Object> personInfo = employeeMap.get(employeeId);
            // Bills whose employee has no primary assignment card fields keep whatever company_id
            // they already had.
            if (null != personInfo) {
                // 任职经历的公司
                billDy.set("company_id", personInfo.get("company_id"));
            }
            // 申请公司取申请部门的所属公司
            DynamicObject adminObject = billDy.getDynamicObject("ba_po_adminorg");
            // acompany is set independently of the assignment lookup. It changes only when the
            // department exists and has a non-empty owning company.
            if (adminObject != null) {
                DynamicObject companyDy = adminObject.getDynamicObject("belongcompany");
                if (!HRObjectUtils.isEmpty(companyDy)) {
                    billDy.set("acompany", companyDy);
                }
            }
        }
    }

    @Override
    protected void fullEntryFieldFromBillDys(DynamicObject singleBillDy, String fieldName, Object fieldValue,
                                             TableValueSetter tableValueSetter, BatchBillAttEntity batchBillAttEntity) {
        super.fullEntryFieldFromBillDys(singleBillDy, fieldName, fieldValue, tableValueSetter, batchBillAttEntity);
        String propName = batchBillAttEntity.getSinglePropName();
        Set<String> batchBillEntryPropSet = batchBillAttEntity.getBatchBillEntryPropSet();

        // After the normal copy, if the single-bill property being copied is bb_em_tid and the
        // batch entry has an employee column, the bb_em_tid id is copied again into that column so
        // both stay in step.
        if ("bb_em_tid".equals(propName) && batchBillEntryPropSet.contains("employee")) {
            super.fullEntryFieldFromBillDys(singleBillDy, "employee", singleBillDy.get("bb_em_tid.id"), tableValueSetter, batchBillAttEntity);
        }
    }

}
