/* Stand-in of the HR platform: JSON helpers. */
package kd.hr.hbp.common.util;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

public class HRJSONUtils {

    /** The value as a JSON text. */
    public static String toString(Object value) throws IOException {
        return JSON.toJSONString(value);
    }

    /**
     * A JSON text as a list of items of the element type (a List, of plain objects where no type
     * is given) or as a map of the key and value types (a Map).
     */
    @SuppressWarnings("unchecked")
    public static <T> T cast(String json, Class<?> collectionType, Class<?>... types) throws IOException {
        try {
            if (Map.class.isAssignableFrom(collectionType)) {
                Map<Object, Object> map = new LinkedHashMap<>();
                // a map written with number keys reads back with number keys
                ((Map<?, ?>) JSON.parseObject(json)).forEach((key, value) -> map.put(TypeUtils.cast(key, types[0], ParserConfig.getGlobalInstance()), TypeUtils.cast(value, types[1], ParserConfig.getGlobalInstance())));
                return (T) map;
            }
            return (T) (types.length == 0 ? JSON.parseArray(json) : JSON.parseArray(json, types[0]));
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
