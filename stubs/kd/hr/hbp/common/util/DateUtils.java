/* Stand-in of the HR platform: date helpers. */
package kd.hr.hbp.common.util;

import java.util.Date;

public class DateUtils {

    /** The date in the pattern; null for no date. */
    public static String dateToString(Date date, String pattern) {
        return HRDateTimeUtils.format(date, pattern);
    }
}
