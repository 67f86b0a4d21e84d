/*
 * Holds the fixed Long ids 1010 and 1020 of two preset comment records.
 */
package kd.sdk.hr.hdm.common.enums.reg;

/**
 * 转正意见（hdm_regcomment 的预置数据）
 */
public enum RegCommentEnum {

    AGREE(1010L),
    DISAGREE(1020L);

    private final Long id;

    RegCommentEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
