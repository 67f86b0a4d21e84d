/* Stand-in of the HR multi-entry import: a validator of the rows; it logs the rows that fail. Its role says whether it runs before the others. */
package kd.hrmp.hies.multientry.core.validate;

import java.util.List;

import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;

public abstract class AbstractEntryValidateHandler {

    public abstract ValidatorOrderEnum setValidatorRole();

    public abstract void validate(List<EntryImptBillData> billDataList, ImportLog importLog);
}
