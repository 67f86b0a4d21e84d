/*
 * Stand-in of the HR platform's import: a row of the user's file, as {"ENTITY": {field: value,
 * reference: {prop: value, id, number, name, boid}}}, with its sheet and Excel row numbers.
 */
package kd.hr.impt.common.dto;

import com.alibaba.fastjson.JSONObject;

public class ImportBillData {

    private final JSONObject data;

    private final String mainEntityId;

    private final String sheetName;

    private final int startIndex;

    private final int endIndex;

    public ImportBillData(JSONObject data, String mainEntityId, String sheetName, int startIndex, int endIndex) {
        this.data = data;
        this.mainEntityId = mainEntityId;
        this.sheetName = sheetName;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public JSONObject getData() {
        return data;
    }

    public String getMainEntityId() {
        return mainEntityId;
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
