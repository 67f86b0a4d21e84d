/* Stand-in of the HR platform: JSON helpers. */
package kd.hr.hbp.common.util;

import java.io.IOException;

import com.alibaba.fastjson.JSON;

public class HRJSONUtils {

    /** The value as a JSON text. */
    public static String toString(Object value) throws IOException {
        return JSON.toJSONString(value);
    }

    /** A JSON array as a list of items of the element type (the collection type is a List). */
    public static Object cast(String json, Class<?> collectionType, Class<?> elementType) throws IOException {
        try {
            return JSON.parseArray(json, elementType);
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
    }

    /** A custom parameter's value (a number or its text) as a long; null when it has none. */
    public static Long getLongValOfCustomParam(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : Long.valueOf(text);
    }
}
