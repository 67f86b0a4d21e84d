/* Stand-in of the personnel-change application's SDK: where a change bill's data came from (its initdatasource); a quick change from a person's file is "quickchange". */
package kd.sdk.hr.hpfs.common.enums;

public enum InitDataSourceEnum {

    QUICK_CHANGE("quickchange");

    private final String value;

    InitDataSourceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
