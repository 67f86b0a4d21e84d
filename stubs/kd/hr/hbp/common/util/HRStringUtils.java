/* Stand-in of the HR platform: string helpers. */
package kd.hr.hbp.common.util;

import org.apache.commons.lang3.StringUtils;

public class HRStringUtils {

    public static boolean isEmpty(String text) {
        return StringUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(String text) {
        return StringUtils.isNotEmpty(text);
    }

    public static boolean isBlank(String text) {
        return StringUtils.isBlank(text);
    }

    public static boolean equals(String left, String right) {
        return StringUtils.equals(left, right);
    }

    public static boolean startsWithIgnoreCase(String text, String prefix) {
        return StringUtils.startsWithIgnoreCase(text, prefix);
    }

    /** The template with each "{}" replaced by the next argument. */
    public static String format(String template, Object... args) {
        StringBuilder text = new StringBuilder(template);
        int at = 0;
        for (Object arg : args) {
            at = text.indexOf("{}", at);
            if (at < 0) {
                break;
            }
            text.replace(at, at + 2, String.valueOf(arg));
            at += String.valueOf(arg).length();
        }
        return text.toString();
    }
}
