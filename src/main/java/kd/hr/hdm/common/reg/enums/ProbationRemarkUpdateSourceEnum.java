/*
 * Maps each source that updates the probation remark to the fixed Chinese remark it writes;
 * employee agreement is the only source.
 */
package kd.hr.hdm.common.reg.enums;

/**
 * 试用期备注的更新来源，及其写入的备注
 */
public enum ProbationRemarkUpdateSourceEnum {

    /**
     * 员工同意延期：试用期按延期后的试用期顺延
     */
    PERSONNEL_AGREE("员工已同意延长试用期");

    private final String remark;

    ProbationRemarkUpdateSourceEnum(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }
}
