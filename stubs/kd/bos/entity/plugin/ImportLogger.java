/* Stand-in of the host platform: the log of an entry import: row messages by Excel row number, the failures and the total counted. */
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImportLogger {

    private final Map<Integer, List<String>> messages = new LinkedHashMap<>();

    private int failed;

    private int total;

    public void log(Integer rowIndex, String message) {
        messages.computeIfAbsent(rowIndex, row -> new ArrayList<>()).add(message);
    }

    public void fail() {
        failed++;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getFailed() {
        return failed;
    }

    public Map<Integer, List<String>> getMessages() {
        return messages;
    }
}
