package kd.hr.hdm.business.domain.reg.repository;

import java.util.Arrays;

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
     * 任职上处理中（未审批通过、未审批不通过、未废弃）的转正单，没有时为空
     */
    public DynamicObject queryProcessingBillByAssignmentId(Long assignmentId) {
        return serviceHelper.queryOne("", new QFilter[] {new QFilter("bb_a_tid", "=", assignmentId),
            new QFilter("billstatus", "not in", Arrays.asList(RegBillStatusEnum.APPROVEPASSED.getCode(),
                RegBillStatusEnum.APPROVEREJECTED.getCode(), RegBillStatusEnum.ABANDONED.getCode()))}, "createtime desc");
    }
}
