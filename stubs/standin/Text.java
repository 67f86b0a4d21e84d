/* Stand-in host: how the runner prints values, rows and control states. */
package standin;

import java.math.BigDecimal;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public final class Text {

    private Text() {
    }

    /** A field value: empty for null, "", false, zero and empty collections; a reference as its id and name. */
    public static String value(Object value) {
        if (value == null || Boolean.FALSE.equals(value) || value instanceof BigDecimal && ((BigDecimal) value).signum() == 0
            || value instanceof Long && (Long) value == 0L || value instanceof Integer && (Integer) value == 0) {
            return "";
        }
        if (value instanceof DynamicObjectCollection) {
            StringJoiner items = new StringJoiner(", ");
            for (DynamicObject item : (DynamicObjectCollection) value) {
                items.add(reference(item.containsProperty("fbasedataid") ? item.getDynamicObject("fbasedataid") : item));
            }
            return items.length() == 0 ? "" : "[" + items + "]";
        }
        if (value instanceof DynamicObject) {
            return reference((DynamicObject) value);
        }
        return Values.text(value).trim();
    }

    private static String reference(DynamicObject object) {
        if (object == null) {
            return "null";
        }
        String name = object.containsProperty("name") ? object.getString("name")
            : object.containsProperty("number") ? object.getString("number") : "";
        return object.getPkValue() + (name == null || name.isEmpty() ? "" : " " + name);
    }

    /** A stored row as a picker lists it. */
    static String of(DynamicObject row) {
        StringBuilder text = new StringBuilder(reference(row));
        if (row.containsProperty("number") && row.containsProperty("name") && row.getString("number") != null && !row.getString("number").isEmpty()) {
            text.append(" (").append(row.getString("number")).append(')');
        }
        return text.toString();
    }

    static String states(Map<String, Object> values) {
        StringJoiner text = new StringJoiner(" ");
        values.forEach((name, value) -> text.add(name + "=" + (value instanceof Map && ((Map<?, ?>) value).containsKey("items") ? control((Map<?, ?>) value) : value)));
        return text.toString();
    }

    /** A container's metadata sent again, as an outline: each control's type, key and caption, a container's items inside. */
    private static String control(Map<?, ?> control) {
        Object caption = control.get("caption");
        StringBuilder text = new StringBuilder(control.get("type") + " " + control.get("key") + (caption == null ? "" : " \"" + caption + "\""));
        if (control.get("items") instanceof Iterable) {
            StringJoiner items = new StringJoiner(", ", " [", "]");
            for (Object item : (Iterable<?>) control.get("items")) {
                items.add(control((Map<?, ?>) item));
            }
            text.append(items);
        }
        return text.toString();
    }
}
