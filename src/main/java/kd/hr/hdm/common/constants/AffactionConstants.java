/*
 * Holds the ids of preset change actions as boxed Long constants. Because they are boxed, compare
 * them with equals rather than ==.
 */
package kd.hr.hdm.common.constants;

/**
 * 人事异动预置的变动类型（hpfs_chgaction）
 */
public class AffactionConstants {

    /**
     * 转正（旧）
     */
    public static final Long REG_AFFACTION = 1010_0101L;

    /**
     * 转正（新）
     */
    public static final Long REG_AFFACTION_NEW = 1010_0102L;

    /**
     * 兼职（新）
     */
    public static final Long PART_AFFACTION_NEW = 1070_0102L;

    private AffactionConstants() {
    }
}
