/* Stand-in of the HR multi-entry import: before the rows' references to a base data are looked up; the rows and their entry. */
package kd.hrmp.hies.multientry.common.plugin.impt;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;

public class BeforeQueryRefBdEventArgs extends kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs {

    private final String entryKey;

    private final List<EntryImptBillData> billDataList;

    public BeforeQueryRefBdEventArgs(String fieldId, String baseDataName, String entryKey, List<EntryImptBillData> billDataList,
        QFilter[] filters) {
        super(fieldId, baseDataName, true, filters, billDataList);
        this.entryKey = entryKey;
        this.billDataList = billDataList;
    }

    public String getEntryKey() {
        return entryKey;
    }

    @Override
    public List<EntryImptBillData> getBillDataList() {
        return billDataList;
    }
}
