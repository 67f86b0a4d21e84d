/*
 * Holds three fixed Long ids, 1010 to 1030, of preset category records.
 */
package kd.sdk.hr.hdm.common.enums.reg;

/**
 * 转正分类（hdm_regcategory 的预置数据）
 */
public enum RegCategoryEnum {

    NOMAL(1010L),
    INADVANCE(1020L),
    POSTPHONE(1030L);

    private final Long id;

    RegCategoryEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
