/* Stand-in of the HR platform: date helpers. */
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class HRDateTimeUtils {

    /** The date in the pattern; null for no date. */
    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** The date as yyyy-MM-dd; null for no date. */
    public static String formatDate(Date date) {
        return format(date, "yyyy-MM-dd");
    }

    /** The date of a yyyy-MM-dd text; a text of another form is refused. */
    public static Date parseDate(String text) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        return format.parse(text);
    }

    /** The date at the start of its day. */
    public static Date truncateDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** True where the first date falls on a later day than the second. */
    /** Whether both dates fall on the same day. */
    public static boolean dayEquals(Date first, Date second) {
        return first != null && second != null && truncateDate(first).equals(truncateDate(second));
    }

    public static boolean dayAfter(Date first, Date second) {
        return truncateDate(first).after(truncateDate(second));
    }

    /** The days (unit "d") from the first date's day to the second's. */
    public static long dateDiff(String unit, Date from, Date to) {
        return TimeUnit.MILLISECONDS.toDays(truncateDate(to).getTime() - truncateDate(from).getTime());
    }

    /** True where the first date falls on an earlier day than the second. */
    public static boolean dayBefore(Date first, Date second) {
        return truncateDate(first).before(truncateDate(second));
    }

    /** True for a date on or after the system's maximum date (2999-12-31), which stands for no end. */
    public static boolean isOverSysMaxDateThreshold(Date date) {
        Calendar max = Calendar.getInstance();
        max.clear();
        max.set(2999, Calendar.DECEMBER, 31);
        return date != null && !truncateDate(date).before(max.getTime());
    }
}
