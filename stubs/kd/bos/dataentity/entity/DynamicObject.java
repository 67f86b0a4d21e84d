/*
 * Stand-in of the host platform: an object of a runtime type, holding its values by property
 * name. A base-data property holds the referenced object, loaded from the store by id when first
 * read; "xxx_id" reads or sets the referenced id; dotted paths ("org.name") go through references;
 * an entry property holds its rows.
 */
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import standin.Store;
import standin.Values;

public class DynamicObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DynamicObjectType type;

    private final Map<String, Object> values = new HashMap<>();

    private transient Object parent;

    private final DataEntityState state;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        this.state = new DataEntityState(type);
    }

    /** An object of no entity, holding nothing yet. */
    public DynamicObject() {
        this(new DynamicObjectType(""));
    }

    public DynamicObject(DynamicObjectType type, Object pk) {
        this(type);
        set("id", pk);
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public Object getPkValue() {
        return type.getProperty("id") == null ? null : get("id");
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null;
    }

    public Object get(String name) {
        DynamicProperty property = type.getProperty(name);
        if (property != null) {
            return get(property);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        DynamicComplexProperty reference = referenceOf(name);
        if (reference != null) {
            Object value = values.get(reference.getName());
            if (value instanceof DynamicObject) {
                return ((DynamicObject) value).getPkValue();
            }
            return value == null ? 0L : value;
        }
        throw noProperty(name);
    }

    public Object get(IDataEntityProperty property) {
        String name = property.getName();
        if (!values.containsKey(name)) {
            if (property instanceof DynamicCollectionProperty) {
                DynamicCollectionProperty collection = (DynamicCollectionProperty) property;
                values.put(name, new DynamicObjectCollection(collection.getItemType(), this));
            } else {
                return ((DynamicProperty) property).getDefaultValue();
            }
        }
        Object value = values.get(name);
        if (property instanceof DynamicComplexProperty && value != null && !(value instanceof DynamicObject)) {
            // a reference held by id only: load it from the store as the host does
            value = Store.get().reference(((DynamicComplexProperty) property).getComplexType(), value);
            values.put(name, value);
        }
        return value;
    }

    public void set(String name, Object value) {
        DynamicProperty property = type.getProperty(name);
        if (property != null) {
            set(property, value);
            return;
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            if (head instanceof DynamicObject) {
                ((DynamicObject) head).set(name.substring(dot + 1), value);
                return;
            }
        }
        DynamicComplexProperty reference = referenceOf(name);
        if (reference == null) {
            throw noProperty(name);
        }
        set(reference, value);
    }

    public void set(IDataEntityProperty property, Object value) {
        String name = property.getName();
        if (property instanceof DynamicComplexProperty) {
            values.put(name, referenceValue(value));
        } else if (property instanceof DynamicCollectionProperty) {
            DynamicCollectionProperty collectionProperty = (DynamicCollectionProperty) property;
            DynamicObjectCollection rows = new DynamicObjectCollection(collectionProperty.getItemType(), this);
            if (value instanceof Collection) {
                for (Object item : (Collection<?>) value) {
                    rows.add(item instanceof DynamicObject ? (DynamicObject) item : Store.get().multiItem(collectionProperty, item));
                }
            } else if (value instanceof Object[]) {
                for (Object item : (Object[]) value) {
                    rows.add(item instanceof DynamicObject ? (DynamicObject) item : Store.get().multiItem(collectionProperty, item));
                }
            }
            values.put(name, rows);
        } else {
            values.put(name, ((DynamicProperty) property).convert(value));
        }
    }

    private static Object referenceValue(Object value) {
        if (value == null || value instanceof DynamicObject) {
            return value;
        }
        if (value instanceof Map) {
            // a reference as data ({"id": ...}), as an import row holds it
            value = ((Map<?, ?>) value).get("id");
        }
        Long id = Values.toLong(value);
        return id == null || id == 0L ? null : id;
    }

    private DynamicComplexProperty referenceOf(String name) {
        if (name.endsWith("_id")) {
            DynamicProperty property = type.getProperty(name.substring(0, name.length() - 3));
            if (property instanceof DynamicComplexProperty) {
                return (DynamicComplexProperty) property;
            }
        }
        return null;
    }

    private RuntimeException noProperty(String name) {
        return new IllegalArgumentException(String.format("实体类型%s中不存在名为%s的属性", type.getName(), name));
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        Long result = Values.toLong(value);
        return result == null ? 0L : result;
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        return Boolean.TRUE.equals(Values.to(Boolean.class, get(name)));
    }

    public Date getDate(String name) {
        return (Date) Values.to(Date.class, get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        return value instanceof ILocaleString ? (ILocaleString) value : new LocaleString(value == null ? null : value.toString());
    }

    /** The value held, as it is held: a reference may still be only its id. */
    public Object getRaw(String name) {
        return values.get(name);
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
