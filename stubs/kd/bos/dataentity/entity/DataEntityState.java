/* Stand-in of the host platform: which fields of an object a user changed. */
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DataEntityState implements Serializable {

    private static final long serialVersionUID = 1L;

    private final transient DynamicObjectType type;

    private final TreeSet<Integer> bizChanged = new TreeSet<>();

    public DataEntityState(DynamicObjectType type) {
        this.type = type;
    }

    public void setBizChanged(int ordinal, boolean changed) {
        if (changed) {
            bizChanged.add(ordinal);
        } else {
            bizChanged.remove(ordinal);
        }
    }

    public void clearBizChanged() {
        bizChanged.clear();
    }

    public Iterable<IDataEntityProperty> getBizChangedProperties() {
        List<IDataEntityProperty> properties = new ArrayList<>();
        bizChanged.forEach(ordinal -> properties.add(type.getProperties().get(ordinal.intValue())));
        return properties;
    }
}
