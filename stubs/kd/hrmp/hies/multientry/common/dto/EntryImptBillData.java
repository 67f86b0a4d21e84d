/*
 * Stand-in of the HR multi-entry import: a row of the user's file, as {"ENTRY": {field: value,
 * reference: {prop: value, id, number, name, boid}}}, with its sheet and Excel row numbers.
 */
package kd.hrmp.hies.multientry.common.dto;

import com.alibaba.fastjson.JSONObject;

public class EntryImptBillData {

    private final JSONObject data;

    private final String sheetName;

    private final int startIndex;

    private final int endIndex;

    public EntryImptBillData(JSONObject data, String sheetName, int startIndex, int endIndex) {
        this.data = data;
        this.sheetName = sheetName;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public JSONObject getData() {
        return data;
    }

    public String getSheetName() {
        return sheetName;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }
}
