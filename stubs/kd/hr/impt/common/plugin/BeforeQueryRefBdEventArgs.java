/*
 * Stand-in of the HR platform's import: before the rows' references to a base data are looked up.
 * The filters (none at first) limit the rows of the base data (its picker query) that a value may
 * match; a plug-in may replace them.
 */
package kd.hr.impt.common.plugin;

import kd.bos.orm.query.QFilter;

public class BeforeQueryRefBdEventArgs {

    private final String fieldId;

    private final String baseDataName;

    private final boolean importInvoke;

    private QFilter[] filters;

    public BeforeQueryRefBdEventArgs(String fieldId, String baseDataName, boolean importInvoke, QFilter[] filters) {
        this.fieldId = fieldId;
        this.baseDataName = baseDataName;
        this.importInvoke = importInvoke;
        this.filters = filters;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getBaseDataName() {
        return baseDataName;
    }

    /** True when the rows of an import are resolved, false when a template's values are listed. */
    public boolean isImportInvoke() {
        return importInvoke;
    }

    public QFilter[] getFilters() {
        return filters;
    }

    public void setFilters(QFilter[] filters) {
        this.filters = filters;
    }
}
