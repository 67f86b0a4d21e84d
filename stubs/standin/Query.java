/*
 * Stand-in host: flat query rows, as the host's query service returns them. Each selected path
 * ("id", "org.name", "entryentity.x", "employee.name as empname") becomes a column named as
 * selected (or by its alias); a reference gives its id. A path through an entry gives one row per
 * entry row.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;

/**
 * Builds rows from objects the in-memory store loads and filters, sorted in Java by sort, each row
 * an untyped column per selected field. Only the first entry a selected path names is spread into
 * rows, so an object with an empty entry gives no row, and a path giving several values keeps only
 * its first. Order items chain as tie-breaks, ascending with nulls first unless ending in desc; a
 * CASE item ranks values by its WHEN list, others taking the ELSE rank.
 */
public final class Query {

    private Query() {
    }

    public static DynamicObjectCollection flat(String entity, String selectFields, QFilter[] filters, String orderBy) {
        List<String[]> columns = new ArrayList<>();
        for (String item : selectFields.split(",")) {
            String field = item.trim();
            if (field.isEmpty()) {
                continue;
            }
            String[] parts = field.split("(?i)\\s+as\\s+");
            columns.add(new String[] {parts[0].trim(), parts.length > 1 ? parts[1].trim() : parts[0].trim()});
        }
        DynamicObjectType rowType = new DynamicObjectType(entity);
        for (String[] column : columns) {
            rowType.addProperty(new DynamicSimpleProperty(column[1], Object.class, null));
        }
        List<DynamicObject> sources = Store.get().query(entity, filters);
        sort(sources, orderBy);
        DynamicObjectCollection result = new DynamicObjectCollection(rowType, null);
        for (DynamicObject source : sources) {
            String entry = entryOf(source.getDynamicObjectType(), columns);
            List<DynamicObject> entryRows = entry == null ? Collections.singletonList(null) : source.getDynamicObjectCollection(entry);
            for (DynamicObject entryRow : entryRows) {
                DynamicObject row = new DynamicObject(rowType);
                for (String[] column : columns) {
                    boolean inEntry = entry != null && column[0].startsWith(entry + ".");
                    List<Object> values = inEntry ? Filters.values(entryRow, column[0].substring(entry.length() + 1))
                        : Filters.values(source, column[0]);
                    Object value = values.isEmpty() ? null : values.get(0);
                    row.set(column[1], value instanceof ILocaleString ? value.toString() : value);
                }
                result.add(row);
            }
        }
        return result;
    }

    private static String entryOf(DynamicObjectType type, List<String[]> columns) {
        for (String[] column : columns) {
            int dot = column[0].indexOf('.');
            if (dot > 0) {
                IDataEntityProperty property = type.getProperties().get(column[0].substring(0, dot));
                if (property instanceof EntryProp) {
                    return property.getName();
                }
            }
        }
        return null;
    }

    /** A ranking in an order: CASE field WHEN 'value' THEN rank ... ELSE rank END. */
    private static final Pattern CASE = Pattern.compile("(?i)CASE\\s+(\\S+)\\s+(.*?)\\s*ELSE\\s+(\\d+)\\s+END");

    private static final Pattern WHEN = Pattern.compile("(?i)WHEN\\s+'([^']*)'\\s+THEN\\s+(\\d+)");

    /** Orders objects by "field [asc|desc], ..." on their paths; an item may rank a field's values (CASE ... END). */
    public static void sort(List<DynamicObject> objects, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> order = null;
        for (String item : orderBy.split(",")) {
            Matcher ranking = CASE.matcher(item.trim());
            String[] parts = (ranking.lookingAt() ? item.trim().substring(ranking.end()) : item).trim().split("\\s+");
            Comparator<DynamicObject> next = ranking.lookingAt() ? Comparator.comparing(object -> rank(ranking, object))
                : Comparator.comparing(object -> first(object, parts[0]), Comparator.nullsFirst(Filters::compare));
            if ("desc".equalsIgnoreCase(parts[parts.length - 1])) {
                next = next.reversed();
            }
            order = order == null ? next : order.thenComparing(next);
        }
        objects.sort(order);
    }

    private static int rank(Matcher ranking, DynamicObject object) {
        Object value = first(object, ranking.group(1));
        Matcher when = WHEN.matcher(ranking.group(2));
        while (when.find()) {
            if (when.group(1).equals(String.valueOf(value))) {
                return Integer.parseInt(when.group(2));
            }
        }
        return Integer.parseInt(ranking.group(3));
    }

    private static Object first(DynamicObject object, String path) {
        // an order may name a field by its column in the host's table ("f" and the field's name)
        String field = !object.containsProperty(path) && path.startsWith("f") && object.containsProperty(path.substring(1)) ? path.substring(1) : path;
        List<Object> values = Filters.values(object, field);
        return values.isEmpty() ? null : values.get(0);
    }
}
