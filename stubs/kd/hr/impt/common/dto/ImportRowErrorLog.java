/* Stand-in of the HR platform's import: the errors of one row (or rows, from start to end index) of a sheet. */
package kd.hr.impt.common.dto;

import java.util.ArrayList;
import java.util.List;

public class ImportRowErrorLog {

    private final int startIndex;

    private final int endIndex;

    private final List<String> messages = new ArrayList<>();

    public ImportRowErrorLog(int startIndex, int endIndex) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public List<String> getMessages() {
        return messages;
    }
}
