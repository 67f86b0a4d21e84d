/* Stand-in of the host platform: the data of an open form: its object, entry rows, field values and changed flag. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;

public interface IDataModel {

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    Object getValue(String name);

    Object getValue(String name, int row);

    void setValue(String name, Object value);

    void setValue(String name, Object value, int row);

    /** Sets a value as data is being set up: no propertyChanged, and the data stays unchanged. */
    void initValue(String name, Object value);

    void initValue(String name, Object value, int row);

    DynamicObjectCollection getEntryEntity(String entryName);

    /** Deletes every row of the entry. */
    void deleteEntryData(String entryName);

    MainEntityType getDataEntityType();

    boolean getDataChanged();

    void setDataChanged(boolean changed);

    void beginInit();

    void endInit();

    /** Adds empty rows to the entry; returns their indexes. */
    int[] batchCreateNewEntryRow(String entryName, int rowCount);

    /** Adds a row to the entry for each row of values; returns their indexes. */
    int[] batchCreateNewEntryRow(String entryName, TableValueSetter values);

    void deleteEntryRow(String entryName, int rowIndex);

    /** Takes the entry's rows, changed by a caller, back into the model's cache. */
    void updateEntryCache(DynamicObjectCollection entryRows);

    /** The entry's row the user focused last (by selecting it or working in it), or -1 where it has none. */
    int getEntryCurrentRowIndex(String entryName);

    void setEntryCurrentRowIndex(String entryName, int rowIndex);

    int getEntryRowCount(String entryName);

    DynamicObject getEntryRowEntity(String entryName, int rowIndex);

    /** A variable a caller of the model (such as a web API) set; none is set on the stand-in. */
    Object getContextVariable(String name);
}
