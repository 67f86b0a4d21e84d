/*
 * Stand-in host: the in-memory database. Each entity has its rows by id; a row holds plain values,
 * a base-data reference as its id, a multi-select reference as a list of ids and an entry as a
 * list of rows. Objects are made from rows when loaded and turned back into rows when saved, so a
 * caller never shares an object with the store. New rows get a fresh long id. A query entity
 * reads the rows of the entity it is over. The rows of an entry declared with a "bill" entity are
 * that entity's rows too (a batch bill's entry rows and their transfer bills): saved and deleted
 * with the batch bill, and read back from the bill's row; its "billlink" field of the bill holds
 * the batch bill's id, and its "billfields" name the entry's fields that fill the bill's fields
 * of other names (a row's "ebillno" is its bill's "billno").
 */
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.query.QFilter;

public final class Store {

    private static final Store INSTANCE = new Store();

    private Map<String, Map<Long, Map<String, Object>>> tables = new LinkedHashMap<>();

    private long lastId = 100000L;

    private Store() {
    }

    public static Store get() {
        return INSTANCE;
    }

    public synchronized long nextId() {
        return ++lastId;
    }

    private Map<Long, Map<String, Object>> table(String entity) {
        return tables.computeIfAbsent(entity, key -> new LinkedHashMap<>());
    }

    public synchronized void clear() {
        tables = new LinkedHashMap<>();
        lastId = 100000L;
    }

    /** Loads rows given as plain maps (from a data file): values are set through the entity type. */
    public void insert(String entity, List<Map<String, Object>> rows) {
        DynamicObjectType type = Metadata.entityType(entity);
        for (Map<String, Object> row : rows) {
            save(fill(new DynamicObject(type), row), false);
        }
    }

    private DynamicObject fill(DynamicObject object, Map<String, Object> row) {
        DynamicObjectType type = object.getDynamicObjectType();
        for (Map.Entry<String, Object> field : row.entrySet()) {
            IDataEntityProperty property = type.getProperties().get(field.getKey());
            if (property instanceof DynamicCollectionProperty && !(property instanceof MulBasedataProp)) {
                DynamicObjectCollection entries = object.getDynamicObjectCollection(field.getKey());
                for (Object item : (Collection<?>) field.getValue()) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> itemRow = (Map<String, Object>) item;
                    entries.add(fill(new DynamicObject(entries.getDynamicObjectType()), itemRow));
                }
            } else {
                object.set(field.getKey(), field.getValue());
            }
        }
        return object;
    }

    /** The stored object of that id, or null. */
    public synchronized DynamicObject load(String entity, Object id) {
        entity = Metadata.source(entity);
        Long key = Values.toLong(id);
        Map<String, Object> row = key == null ? null : table(entity).get(key);
        return row == null ? null : toObject(Metadata.entityType(entity), row);
    }

    public synchronized List<DynamicObject> loadAll(String entity) {
        entity = Metadata.source(entity);
        DynamicObjectType type = Metadata.entityType(entity);
        List<DynamicObject> result = new ArrayList<>();
        for (Map<String, Object> row : table(entity).values()) {
            result.add(toObject(type, row));
        }
        return result;
    }

    /** The stored objects that pass every filter, in store order. */
    public List<DynamicObject> query(String entity, QFilter... filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject object : loadAll(entity)) {
            if (Filters.test(object, filters)) {
                result.add(object);
            }
        }
        return result;
    }

    /** The row a reference points at; null where none is stored. */
    public DynamicObject reference(DynamicObjectType type, Object id) {
        return type == null ? null : load(type.getName(), id);
    }

    /** A row of a multi-select base-data field, holding one reference. */
    public DynamicObject multiItem(DynamicCollectionProperty property, Object id) {
        DynamicObject item = new DynamicObject(property.getItemType());
        item.set("fbasedataid", id);
        return item;
    }

    /** Stores the object, giving it and its new entry rows fresh ids. */
    public synchronized void save(DynamicObject object) {
        save(object, true);
    }

    /** Stores the object; its entry rows that are a bill's rows update those rows (or, loaded from data, only make the missing ones). */
    private void save(DynamicObject object, boolean updateBills) {
        String entity = object.getDynamicObjectType().getName();
        Map<String, Object> row = toRow(object);
        table(entity).put((Long) row.get("id"), row);
        for (IDataEntityProperty property : object.getDynamicObjectType().getProperties()) {
            String bill = billOf(object.getDynamicObjectType(), property);
            for (Object item : bill == null ? new ArrayList<>() : (List<?>) row.get(property.getName())) {
                @SuppressWarnings("unchecked")
                Map<String, Object> entryRow = (Map<String, Object>) item;
                if (!updateBills && table(bill).containsKey((Long) entryRow.get("id"))) {
                    continue;
                }
                Map<String, Object> billRow = table(bill).computeIfAbsent((Long) entryRow.get("id"), id -> new LinkedHashMap<>());
                DynamicObjectType billType = Metadata.entityType(bill);
                entryRow.forEach((name, value) -> {
                    if (billType.getProperties().get(name) != null) {
                        billRow.put(name, copy(value));
                    }
                });
                JSONObject entrySpec = Metadata.field(entity, property.getName());
                String link = entrySpec.getString("billlink");
                if (link != null) {
                    billRow.put(link, row.get("id"));
                }
                // an entry field standing for a bill's field under another name ("billfields") gives it its value
                JSONObject billFields = entrySpec.getJSONObject("billfields");
                if (billFields != null) {
                    billFields.forEach((name, billName) -> {
                        if (entryRow.get(name) != null && !"".equals(entryRow.get(name))) {
                            billRow.put((String) billName, entryRow.get(name));
                        }
                    });
                }
            }
        }
    }

    /**
     * The entity whose rows an entry's rows are (its definition's "bill"): a batch bill's entry row
     * and its transfer bill are one stored record, written with the batch bill and read from the
     * bill's row.
     */
    private static String billOf(DynamicObjectType type, IDataEntityProperty property) {
        return property instanceof DynamicCollectionProperty && !(property instanceof MulBasedataProp) && Metadata.exists(type.getName())
            ? Metadata.field(type.getName(), property.getName()).getString("bill") : null;
    }

    public synchronized boolean delete(String entity, Object id) {
        Long key = Values.toLong(id);
        Map<String, Object> row = key == null ? null : table(entity).remove(key);
        DynamicObjectType type = Metadata.entityType(entity);
        for (IDataEntityProperty property : row == null ? new ArrayList<IDataEntityProperty>() : type.getProperties()) {
            String bill = billOf(type, property);
            for (Object item : bill == null ? new ArrayList<>() : (List<?>) row.get(property.getName())) {
                table(bill).remove((Long) ((Map<?, ?>) item).get("id"));
            }
        }
        return row != null;
    }

    private Map<String, Object> toRow(DynamicObject object) {
        if (object.getLong("id") == 0L) {
            object.set("id", nextId());
        } else {
            lastId = Math.max(lastId, object.getLong("id"));
        }
        Map<String, Object> row = new LinkedHashMap<>();
        for (IDataEntityProperty property : object.getDynamicObjectType().getProperties()) {
            String name = property.getName();
            if (((DynamicProperty) property).isDbIgnore()) {
                continue;
            }
            // every column is stored, as in a table: a value never set is stored as its default
            Object value = property instanceof DynamicComplexProperty ? object.getRaw(name) : object.get(property);
            if (property instanceof MulBasedataProp) {
                List<Object> ids = new ArrayList<>();
                for (DynamicObject item : (DynamicObjectCollection) value) {
                    ids.add(item.get("fbasedataid_id"));
                }
                value = ids;
            } else if (property instanceof DynamicCollectionProperty) {
                List<Object> rows = new ArrayList<>();
                int seq = 0;
                for (DynamicObject item : (DynamicObjectCollection) value) {
                    if (item.containsProperty("seq")) {
                        item.set("seq", ++seq);
                    }
                    rows.add(toRow(item));
                }
                value = rows;
            } else if (property instanceof DynamicComplexProperty && value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            }
            row.put(name, value);
        }
        return row;
    }

    @SuppressWarnings("unchecked")
    private DynamicObject toObject(DynamicObjectType type, Map<String, Object> row) {
        DynamicObject object = new DynamicObject(type);
        for (Map.Entry<String, Object> field : row.entrySet()) {
            IDataEntityProperty property = type.getProperties().get(field.getKey());
            if (property == null) {
                continue;
            }
            if (property instanceof DynamicCollectionProperty && !(property instanceof MulBasedataProp)) {
                DynamicObjectCollection entries = object.getDynamicObjectCollection(field.getKey());
                String bill = billOf(type, property);
                for (Object item : (List<Object>) field.getValue()) {
                    Map<String, Object> entryRow = new LinkedHashMap<>((Map<String, Object>) item);
                    Map<String, Object> billRow = bill == null ? null : table(bill).get((Long) entryRow.get("id"));
                    if (billRow != null) {
                        billRow.forEach((name, billValue) -> {
                            if (entryRow.containsKey(name)) {
                                entryRow.put(name, billValue);
                            }
                        });
                    }
                    entries.add(toObject(entries.getDynamicObjectType(), entryRow));
                }
            } else {
                object.set(property, field.getValue());
            }
        }
        return object;
    }

    /** A copy of every table, for a transaction to go back to. */
    public synchronized Object snapshot() {
        return new Object[] {copy(tables), lastId};
    }

    @SuppressWarnings("unchecked")
    public synchronized void restore(Object snapshot) {
        Object[] saved = (Object[]) snapshot;
        tables = (Map<String, Map<Long, Map<String, Object>>>) copy(saved[0]);
        lastId = (Long) saved[1];
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object value) {
        if (value instanceof Map) {
            Map<Object, Object> result = new LinkedHashMap<>();
            ((Map<Object, Object>) value).forEach((key, item) -> result.put(key, copy(item)));
            return result;
        }
        if (value instanceof List) {
            List<Object> result = new ArrayList<>();
            ((List<Object>) value).forEach(item -> result.add(copy(item)));
            return result;
        }
        return value;
    }

    /** The entities that have stored rows. */
    public synchronized List<String> entities() {
        return new ArrayList<>(tables.keySet());
    }

    /** The stored rows of an entity, as plain maps. */
    public synchronized List<Map<String, Object>> rows(String entity) {
        return new ArrayList<>(table(entity).values());
    }
}
