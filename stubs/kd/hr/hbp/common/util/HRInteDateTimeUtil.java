/*
 * Stand-in of the HR platform: dates formatted for the user as a field displays them. The
 * stand-in's user has one date format, yyyy-MM-dd, for every field.
 */
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HRInteDateTimeUtil {

    public static String formatDate(String entityNumber, String fieldKey, Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
