/*
 * Stand-in of the host platform: the data model of an open form. It holds the form's object, new
 * or loaded from the store. setValue converts the value to the field's type (a base-data field
 * takes an object or an id, loaded from the store; a multi-select one an array or collection of
 * them), marks the data and the field changed and fires propertyChanged, except between beginInit and endInit or
 * when the value is unchanged. A field of an entry is addressed by row (none: the entry's current
 * row, the one the user works in; "id" with a row: the row's id).
 */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import standin.Store;

public class AbstractFormDataModel implements IDataModel {

    private MainEntityType type;

    private final Consumer<PropertyChangedArgs> changeListener;

    private DynamicObject dataEntity;

    private boolean dataChanged;

    private int initDepth;

    private final Map<String, Integer> currentRows = new HashMap<>();

    public AbstractFormDataModel(MainEntityType type, Consumer<PropertyChangedArgs> changeListener) {
        this.type = type;
        this.changeListener = changeListener;
        this.dataEntity = new DynamicObject(type);
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    /** The form's data type replaced (by a plug-in's getEntityType): data is made of it from now on. */
    public void setDataEntityType(MainEntityType type) {
        this.type = type;
        this.dataEntity = new DynamicObject(type);
    }

    /** A new object of the form's entity, as the host gives a new bill. */
    public void createNewData() {
        dataEntity = new DynamicObject(type);
        dataChanged = false;
        currentRows.clear();
    }

    /** The stored object of that id; false where none is stored. */
    public boolean load(Object pk) {
        DynamicObject loaded = Store.get().load(type.getName(), pk);
        if (loaded == null) {
            return false;
        }
        dataEntity = loaded.getDynamicObjectType() == type ? loaded : copy(loaded);
        dataChanged = false;
        currentRows.clear();
        return true;
    }

    /** A stored object read as the form's type (one with fields the form adds, or one reading another entity's rows). */
    private DynamicObject copy(DynamicObject stored) {
        DynamicObject object = new DynamicObject(type);
        for (IDataEntityProperty property : stored.getDynamicObjectType().getProperties()) {
            if (type.getProperties().containsKey(property.getName())) {
                object.set(property.getName(), stored.getRaw(property.getName()) != null ? stored.getRaw(property.getName()) : stored.get(property));
            }
        }
        return object;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public Object getValue(String name) {
        return getValue(name, -1);
    }

    @Override
    public Object getValue(String name, int row) {
        DynamicObject owner = owner(name, row);
        return owner == null ? null : owner.get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        setValue(name, value, -1);
    }

    @Override
    public void setValue(String name, Object value, int row) {
        if (name.endsWith("_id") && dataEntity.getDynamicObjectType().getProperties().get(name) == null && entryOf(name, false) == null) {
            // a reference set by its id ("X_id"), on the header or an entry row: the reference X takes that id
            setValue(name.substring(0, name.length() - 3), value, row);
            return;
        }
        DynamicObject owner = owner(name, row);
        if (owner == null) {
            throw new IllegalArgumentException("no row " + row + " for " + name);
        }
        IDataEntityProperty property = owner.getDynamicObjectType().getProperties().get(name);
        Object oldValue = owner.get(name);
        Object newValue = toValue(property, value);
        if (same(oldValue, newValue)) {
            return;
        }
        owner.set(name, newValue);
        if (initDepth > 0) {
            return;
        }
        dataChanged = true;
        owner.getDataEntityState().setBizChanged(((DynamicProperty) property).getOrdinal(), true);
        int rowIndex = owner == dataEntity ? row : entryRows(name).indexOf(owner);
        changeListener.accept(new PropertyChangedArgs(property,
            new ChangeData[] {new ChangeData(rowIndex, owner, oldValue, owner.get(name))}));
    }

    @Override
    public void initValue(String name, Object value) {
        initValue(name, value, -1);
    }

    @Override
    public void initValue(String name, Object value, int row) {
        beginInit();
        try {
            setValue(name, value, row);
        } finally {
            endInit();
        }
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryName) {
        return dataEntity.getDynamicObjectCollection(entryName);
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryName, int rowCount) {
        TableValueSetter values = new TableValueSetter();
        for (int i = 0; i < rowCount; i++) {
            values.getRows().add(new HashMap<>());
        }
        return batchCreateNewEntryRow(entryName, values);
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryName, TableValueSetter values) {
        DynamicObjectCollection rows = getEntryEntity(entryName);
        int[] indexes = new int[values.getRows().size()];
        for (int i = 0; i < indexes.length; i++) {
            DynamicObject row = rows.addNew();
            // a new row is numbered after the rows before it, as the host numbers entry rows
            row.set("seq", rows.size());
            values.getRows().get(i).forEach(row::set);
            if (row.getLong("id") == 0L) {
                // the host gives a new row its id when it makes it
                row.set("id", Store.get().nextId());
            }
            indexes[i] = rows.size() - 1;
        }
        if (initDepth == 0 && indexes.length > 0) {
            dataChanged = true;
        }
        return indexes;
    }

    @Override
    public void deleteEntryRow(String entryName, int rowIndex) {
        getEntryEntity(entryName).remove(rowIndex);
        dataChanged = true;
    }

    /** The rows handed back are the model's own: nothing to take back. */
    @Override
    public void updateEntryCache(DynamicObjectCollection entryRows) {
    }

    @Override
    public int getEntryCurrentRowIndex(String entryName) {
        return currentRows.getOrDefault(entryName, getEntryEntity(entryName).isEmpty() ? -1 : 0);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryName, int rowIndex) {
        currentRows.put(entryName, rowIndex);
    }

    @Override
    public int getEntryRowCount(String entryName) {
        return getEntryEntity(entryName).size();
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryName, int rowIndex) {
        DynamicObjectCollection rows = getEntryEntity(entryName);
        return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex) : null;
    }

    @Override
    public Object getContextVariable(String name) {
        return null;
    }

    @Override
    public void deleteEntryData(String entryName) {
        getEntryEntity(entryName).clear();
    }

    private Object toValue(IDataEntityProperty property, Object value) {
        if (property instanceof DynamicComplexProperty && value != null && !(value instanceof DynamicObject)) {
            return Store.get().reference(((DynamicComplexProperty) property).getComplexType(), value);
        }
        if (property instanceof MulBasedataProp && value != null && !(value instanceof DynamicObjectCollection)) {
            Collection<?> items = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
            List<Object> ids = new ArrayList<>();
            for (Object item : items) {
                ids.add(item instanceof DynamicObject ? ((DynamicObject) item).getPkValue() : item);
            }
            return ids;
        }
        // a plain field takes the value as its type holds it ("true" for a check box)
        return property instanceof DynamicSimpleProperty && value != null ? ((DynamicSimpleProperty) property).convert(value) : value;
    }

    private static boolean same(Object oldValue, Object newValue) {
        if (oldValue instanceof DynamicObject || newValue instanceof DynamicObject) {
            Object oldId = oldValue instanceof DynamicObject ? ((DynamicObject) oldValue).getPkValue() : oldValue;
            Object newId = newValue instanceof DynamicObject ? ((DynamicObject) newValue).getPkValue() : newValue;
            return Objects.equals(oldId, newId);
        }
        if (oldValue instanceof DynamicObjectCollection || newValue instanceof Collection) {
            // clearing a multi-select field that holds nothing changes nothing
            return newValue == null && ((DynamicObjectCollection) oldValue).isEmpty();
        }
        return Objects.equals(oldValue, newValue) || oldValue instanceof Comparable && newValue != null
            && oldValue.getClass() == newValue.getClass() && ((Comparable<Object>) oldValue).compareTo(newValue) == 0;
    }

    /** The object that holds the field (or a reference's "_id"): the form's object, or the entry row for an entry field (the row given where an entry has it). */
    private DynamicObject owner(String name, int row) {
        boolean onHeader = dataEntity.getDynamicObjectType().getProperties().get(name) != null || name.contains(".")
            || name.endsWith("_id") && dataEntity.getDynamicObjectType().getProperties().get(name.substring(0, name.length() - 3)) != null;
        String entry = row < 0 && onHeader ? null : entryOf(name, !onHeader);
        if (entry == null) {
            return dataEntity;
        }
        List<DynamicObject> rows = dataEntity.getDynamicObjectCollection(entry);
        // no row given: the row the user works in
        int index = row < 0 ? Math.max(getEntryCurrentRowIndex(entry), 0) : row;
        return index < rows.size() ? rows.get(index) : null;
    }

    private List<DynamicObject> entryRows(String name) {
        return dataEntity.getDynamicObjectCollection(entryOf(name, true));
    }

    /** The entry that has the field; none: an error where it must have one, else null. */
    private String entryOf(String name, boolean must) {
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                DynamicObjectType itemType = ((DynamicCollectionProperty) property).getItemType();
                if (itemType.getProperties().get(name) != null) {
                    return property.getName();
                }
            }
        }
        if (!must) {
            return null;
        }
        throw new IllegalArgumentException(String.format("实体类型%s中不存在名为%s的属性", type.getName(), name));
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.dataChanged = changed;
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth = Math.max(0, initDepth - 1);
    }
}
