/* Stand-in of the host platform: serialization helpers. */
package kd.bos.portal.util;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {

    public static String toJsonString(Object value) {
        return JSON.toJSONString(value);
    }
}
