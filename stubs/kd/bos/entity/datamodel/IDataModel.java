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

    MainEntityType getDataEntityType();

    boolean getDataChanged();

    void setDataChanged(boolean changed);

    void beginInit();

    void endInit();
}
