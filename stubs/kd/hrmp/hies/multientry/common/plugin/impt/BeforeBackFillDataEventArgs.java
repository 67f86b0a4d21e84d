/* Stand-in of the HR multi-entry import: before the rows that passed are added to the entry. */
package kd.hrmp.hies.multientry.common.plugin.impt;

import java.util.List;

import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;

public class BeforeBackFillDataEventArgs {

    private final List<EntryImptBillData> rowData;

    public BeforeBackFillDataEventArgs(List<EntryImptBillData> rowData) {
        this.rowData = rowData;
    }

    public List<EntryImptBillData> getRowData() {
        return rowData;
    }
}
