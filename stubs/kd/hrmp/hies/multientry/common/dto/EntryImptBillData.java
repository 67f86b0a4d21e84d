/*
 * Stand-in of the HR multi-entry import: a row of the user's file, as {"ENTRY": {field: value,
 * reference: {prop: value, id, number, name, boid}}}, with its sheet and Excel row numbers; an
 * import row of the HR import whose data is keyed by the entry, not by a main entity.
 */
package kd.hrmp.hies.multientry.common.dto;

import com.alibaba.fastjson.JSONObject;

import kd.hr.impt.common.dto.ImportBillData;

public class EntryImptBillData extends ImportBillData {

    public EntryImptBillData(JSONObject data, String sheetName, int startIndex, int endIndex) {
        super(data, null, sheetName, startIndex, endIndex);
    }
}
