/*
 * Holds the workflow flag codes 0, 2 and 3 for the initial, waiting and second-submission states.
 */
package kd.hr.hdm.common.transfer.enums;

/**
 * 工作流标识
 */
public enum WorkFlowFlagEnum {

    INIT("0"),
    WAIT("2"),
    SECONDSUBMIT("3");

    private final String flag;

    WorkFlowFlagEnum(String flag) {
        this.flag = flag;
    }

    public String getFlag() {
        return flag;
    }
}
