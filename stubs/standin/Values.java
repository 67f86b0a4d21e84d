/* Stand-in host: turns values read from files or set by callers into a property's type. */
package standin;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;

public final class Values {

    private Values() {
    }

    public static Object to(Class<?> type, Object value) {
        if (value == null || type == null || type == Object.class || type.isInstance(value)) {
            return value;
        }
        if (type == String.class) {
            return value.toString();
        }
        if (type == Long.class) {
            return toLong(value);
        }
        if (type == Integer.class) {
            Long number = toLong(value);
            return number == null ? null : number.intValue();
        }
        if (type == BigDecimal.class) {
            String text = value.toString().trim();
            return text.isEmpty() ? null : new BigDecimal(text);
        }
        if (type == Boolean.class) {
            String text = value.toString().trim();
            return "true".equalsIgnoreCase(text) || "1".equals(text);
        }
        if (type == Date.class) {
            return toDate(value);
        }
        if (type == ILocaleString.class) {
            if (value instanceof Map) {
                LocaleString text = new LocaleString();
                ((Map<?, ?>) value).forEach((lang, item) -> text.put(lang.toString(), String.valueOf(item)));
                return text;
            }
            return new LocaleString(value.toString());
        }
        return value;
    }

    public static Long toLong(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        return new BigDecimal(text).longValue();
    }

    public static Date toDate(Object value) {
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        String pattern = text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }

    /** A value parsed from JSON, with its numbers (in lists and objects too) as longs, as the host hands ids over. */
    @SuppressWarnings("unchecked")
    public static Object longs(Object value) {
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        if (value instanceof List) {
            ((List<Object>) value).replaceAll(Values::longs);
        } else if (value instanceof Map) {
            ((Map<Object, Object>) value).replaceAll((key, item) -> longs(item));
        }
        return value;
    }

    /** A value as the runner prints it. */
    public static String text(Object value) {
        if (value instanceof Date) {
            Date date = (Date) value;
            String full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
            return full.endsWith(" 00:00:00") ? full.substring(0, 10) : full;
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        return String.valueOf(value);
    }
}
