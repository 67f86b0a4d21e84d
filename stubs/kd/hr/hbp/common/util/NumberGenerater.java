/* Stand-in of the HR platform: numbers in a sequence of their own per prefix and day: the prefix, the day (yyyyMMdd) and a four-digit sequence. */
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NumberGenerater {

    private static final NumberGenerater INSTANCE = new NumberGenerater();

    private final Map<String, Integer> last = new HashMap<>();

    public static NumberGenerater getInstance() {
        return INSTANCE;
    }

    public synchronized String generaterNextNumber(Date date, String prefix) {
        String head = prefix + new SimpleDateFormat("yyyyMMdd").format(date);
        return head + String.format("%04d", last.merge(head, 1, Integer::sum));
    }
}
