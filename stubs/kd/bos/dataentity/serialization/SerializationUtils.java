/*
 * Stand-in of the host platform: serialization helpers. An object is read back from its JSON
 * text; an object (a list of maps, say) goes to text as its Java serialized form in Base64, and
 * comes back from it, as a form hands such data to another through a custom parameter.
 */
package kd.bos.dataentity.serialization;

import java.io.Serializable;
import java.util.Base64;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {

    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    public static String serializeToBase64(Object value) {
        return Base64.getEncoder().encodeToString(org.apache.commons.lang3.SerializationUtils.serialize((Serializable) value));
    }

    public static Object deSerializeFromBase64(String text) {
        return text == null || text.isEmpty() ? null : org.apache.commons.lang3.SerializationUtils.deserialize(Base64.getDecoder().decode(text));
    }
}
