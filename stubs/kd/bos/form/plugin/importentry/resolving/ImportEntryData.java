/* Stand-in of the host platform: a row of an entry import: its fields (a reference as {"importprop": prop, prop: value, "id": ...}) and Excel row numbers. */
package kd.bos.form.plugin.importentry.resolving;

import com.alibaba.fastjson.JSONObject;

public class ImportEntryData {

    private final JSONObject data;

    private final int startIndex;

    private final int endIndex;

    public ImportEntryData(JSONObject data, int startIndex, int endIndex) {
        this.data = data;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public JSONObject getData() {
        return data;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }
}
