/*
 * Stand-in of the HR platform's import: before the rows' references to a base data are looked up.
 * The filters (none at first) limit the rows of the base data (its picker query) that a value may
 * match; a plug-in may replace them.
 */
package kd.hr.impt.common.plugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.hr.impt.common.dto.ImportBillData;

public class BeforeQueryRefBdEventArgs {

    private final String fieldId;

    private final String baseDataName;

    private final boolean importInvoke;

    private QFilter[] filters;

    private final List<? extends ImportBillData> billDataList;

    public BeforeQueryRefBdEventArgs(String fieldId, String baseDataName, boolean importInvoke, QFilter[] filters) {
        this(fieldId, baseDataName, importInvoke, filters, new ArrayList<>());
    }

    public BeforeQueryRefBdEventArgs(String fieldId, String baseDataName, boolean importInvoke, QFilter[] filters, List<? extends ImportBillData> billDataList) {
        this.fieldId = fieldId;
        this.baseDataName = baseDataName;
        this.importInvoke = importInvoke;
        this.filters = filters;
        this.billDataList = billDataList;
    }

    /** The rows whose references are looked up (none when a template's values are listed). */
    public List<? extends ImportBillData> getBillDataList() {
        return billDataList;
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
