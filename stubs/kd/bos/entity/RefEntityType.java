/* Stand-in of the host platform: the type of an entity a reference points at (every main entity here). */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class RefEntityType extends EntityType {

    public RefEntityType(String name) {
        super(name);
    }

    public DynamicProperty findProperty(String name) {
        return getProperty(name);
    }
}
