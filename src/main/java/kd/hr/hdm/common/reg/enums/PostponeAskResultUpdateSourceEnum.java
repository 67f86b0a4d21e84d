/*
 * Names the events that change a probation-extension inquiry result and ties each to the result it
 * sets, so callers read it through getResult; PERSONNEL_AGREE, for example, yields AGREE with code
 * 2.
 */
package kd.hr.hdm.common.reg.enums;

/**
 * 延期问询结果的更新来源，及其带来的问询结果
 */
public enum PostponeAskResultUpdateSourceEnum {

    /**
     * 进入延期确认节点：待反馈
     */
    ENTER_POSTPONE_CONFIRM_NODE(PostponeAskResultEnum.PENDING_FEEDBACK),

    /**
     * 员工同意延期
     */
    PERSONNEL_AGREE(PostponeAskResultEnum.AGREE),

    /**
     * 员工不同意延期
     */
    PERSONNEL_DISAGREE(PostponeAskResultEnum.DISAGREE);

    private final PostponeAskResultEnum result;

    PostponeAskResultUpdateSourceEnum(PostponeAskResultEnum result) {
        this.result = result;
    }

    public PostponeAskResultEnum getResult() {
        return result;
    }
}
