/*
 * Stand-in host: evaluates QFilters on an object in memory. A path goes through references and
 * entries, and through an entity named in it ("hrpi_assignment.org") to that entity's rows that
 * refer to the object, as the host's query lists join; a condition holds when any value on the
 * path meets it. A reference compares as its id.
 * Operators: = != <> < <= > >= in, not in, like, not like, is null, is not null, and nested
 * and/or, taken left to right. A definition's condition becomes filters (condition).
 */
package standin;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.orm.query.QFilter;

public final class Filters {

    private Filters() {
    }

    /** A day relative to today in a condition: "today", "today+N" or "today-N". */
    private static final Pattern TODAY = Pattern.compile("today([+-]\\d+)?");

    /**
     * The filters of a definition's condition, all to hold: each item [path, operator, value]; a
     * value "today", "today+N" or "today-N" is that day (at its start) when the filters are made.
     */
    public static List<QFilter> condition(JSONArray condition) {
        List<QFilter> filters = new ArrayList<>();
        for (int i = 0; condition != null && i < condition.size(); i++) {
            JSONArray item = condition.getJSONArray(i);
            Object value = item.get(2);
            Matcher today = TODAY.matcher(String.valueOf(value));
            if (value instanceof String && today.matches()) {
                // a day, printed as yyyy-MM-dd
                value = java.sql.Date.valueOf(LocalDate.now().plusDays(today.group(1) == null ? 0 : Long.parseLong(today.group(1))));
            }
            filters.add(new QFilter(item.getString(0), item.getString(1), value instanceof JSONArray ? new ArrayList<>((JSONArray) value) : value));
        }
        return filters;
    }

    public static boolean test(DynamicObject object, QFilter... filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !test(object, filter)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean test(DynamicObject object, QFilter filter) {
        boolean result = meets(values(object, filter.getProperty()), filter.getCP(), filter.getValue());
        for (QFilter.QFilterNest nest : filter.getNests(true)) {
            boolean next = test(object, nest.getFilter());
            result = "or".equals(nest.getOp()) ? result || next : result && next;
        }
        return result;
    }

    /** Every value on the path; a reference gives its id; a number in place of a path is that number (1 = 1 holds for every row). */
    public static List<Object> values(DynamicObject object, String path) {
        if (path.matches("\\d+")) {
            return Collections.singletonList(Long.valueOf(path));
        }
        List<Object> current = new ArrayList<>(Collections.singletonList(object));
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length; i++) {
            // a reference at the end of the path, or followed only by "id", gives its id as held,
            // without loading the row it points at
            boolean idOnly = i == parts.length - 1 || i == parts.length - 2 && "id".equals(parts[i + 1]);
            List<Object> next = new ArrayList<>();
            for (Object item : current) {
                if (item instanceof DynamicObjectCollection) {
                    for (DynamicObject row : (DynamicObjectCollection) item) {
                        step(row, parts[i], idOnly, next);
                    }
                } else if (item instanceof DynamicObject) {
                    step((DynamicObject) item, parts[i], idOnly, next);
                }
            }
            current = next;
            if (idOnly && i == parts.length - 2 && current.stream().allMatch(value -> value instanceof Long)) {
                break;
            }
        }
        List<Object> result = new ArrayList<>();
        for (Object item : current) {
            if (item instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) item) {
                    result.add(row.containsProperty("fbasedataid") ? row.get("fbasedataid_id") : row.getPkValue());
                }
            } else if (item instanceof DynamicObject) {
                result.add(((DynamicObject) item).getPkValue());
            } else {
                result.add(item);
            }
        }
        return result;
    }

    private static void step(DynamicObject row, String part, boolean idOnly, List<Object> next) {
        if (row.containsProperty("fbasedataid") && !row.containsProperty(part)) {
            if (idOnly && "id".equals(part)) {
                next.add(row.get("fbasedataid_id"));
                return;
            }
            row = row.getDynamicObject("fbasedataid");
            if (row == null) {
                return;
            }
        }
        if (!row.containsProperty(part) && !part.endsWith("_id") && Metadata.exists(part)) {
            next.addAll(related(row, part));
            return;
        }
        boolean reference = row.getDynamicObjectType().getProperty(part) instanceof DynamicComplexProperty;
        next.add(idOnly && reference ? row.get(part + "_id") : row.get(part));
    }

    /**
     * The rows of another entity that this row refers to, or that refer to this row, as the host's
     * query lists join them by entity name.
     */
    private static List<DynamicObject> related(DynamicObject row, String entity) {
        List<DynamicObject> found = new ArrayList<>();
        for (IDataEntityProperty property : row.getDynamicObjectType().getProperties()) {
            if (property instanceof DynamicComplexProperty && entity.equals(((DynamicComplexProperty) property).getComplexTypeName())
                && row.get(property.getName()) instanceof DynamicObject) {
                found.add((DynamicObject) row.get(property.getName()));
            }
        }
        if (!found.isEmpty()) {
            return found;
        }
        String rowEntity = row.getDynamicObjectType().getName();
        for (DynamicObject candidate : Store.get().loadAll(entity)) {
            for (IDataEntityProperty property : candidate.getDynamicObjectType().getProperties()) {
                if (property instanceof DynamicComplexProperty
                    && rowEntity.equals(((DynamicComplexProperty) property).getComplexTypeName())
                    && Objects.equals(candidate.get(property.getName() + "_id"), row.getPkValue())) {
                    found.add(candidate);
                    break;
                }
            }
        }
        return found;
    }

    private static boolean meets(List<Object> values, String cp, Object expected) {
        switch (cp) {
            case "is null":
                return values.isEmpty() || values.stream().anyMatch(Filters::blank);
            case "is not null":
                return values.stream().anyMatch(value -> !blank(value));
            case "not in":
                return values.stream().noneMatch(value -> in(value, expected));
            case "in":
                return values.stream().anyMatch(value -> in(value, expected));
            case "!=":
            case "<>":
                return values.stream().anyMatch(value -> expected == null ? !blank(value) : compare(value, expected) != 0);
            case "not like":
                return values.stream().noneMatch(value -> like(value, expected));
            case "like":
                return values.stream().anyMatch(value -> like(value, expected));
            default:
                return values.stream().anyMatch(value -> compares(value, cp, expected));
        }
    }

    private static boolean compares(Object value, String cp, Object expected) {
        if (expected == null) {
            return "=".equals(cp) && blank(value);
        }
        if (value == null) {
            return false;
        }
        int order = compare(value, expected);
        switch (cp) {
            case "=":
                return order == 0;
            case "<":
                return order < 0;
            case "<=":
                return order <= 0;
            case ">":
                return order > 0;
            case ">=":
                return order >= 0;
            default:
                throw new IllegalArgumentException("unknown operator " + cp);
        }
    }

    private static boolean blank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    private static boolean in(Object value, Object expected) {
        Collection<?> options;
        if (expected instanceof Collection) {
            options = (Collection<?>) expected;
        } else if (expected instanceof Object[]) {
            options = Arrays.asList((Object[]) expected);
        } else if (expected instanceof long[]) {
            options = Arrays.asList(Arrays.stream((long[]) expected).boxed().toArray());
        } else {
            options = Collections.singletonList(expected);
        }
        return options.stream().anyMatch(option -> option != null && value != null && compare(value, option) == 0);
    }

    private static boolean like(Object value, Object pattern) {
        if (value == null || pattern == null) {
            return false;
        }
        String regex = Pattern.quote(pattern.toString()).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
        return Pattern.compile(regex, Pattern.DOTALL).matcher(value.toString()).matches();
    }

    /** Orders two values: numbers by value, dates by time, anything else as text. */
    public static int compare(Object left, Object right) {
        if (left instanceof DynamicObject) {
            left = ((DynamicObject) left).getPkValue();
        }
        if (right instanceof DynamicObject) {
            right = ((DynamicObject) right).getPkValue();
        }
        if (left instanceof Date || right instanceof Date) {
            return Values.toDate(left).compareTo(Values.toDate(right));
        }
        BigDecimal leftNumber = number(left);
        BigDecimal rightNumber = number(right);
        if (leftNumber != null && rightNumber != null && (left instanceof Number || right instanceof Number)) {
            return leftNumber.compareTo(rightNumber);
        }
        if (left instanceof Boolean || right instanceof Boolean) {
            return Boolean.compare(Boolean.TRUE.equals(Values.to(Boolean.class, left)), Boolean.TRUE.equals(Values.to(Boolean.class, right)));
        }
        return String.valueOf(left).compareTo(String.valueOf(right));
    }

    private static BigDecimal number(Object value) {
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        try {
            return value == null ? null : new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
