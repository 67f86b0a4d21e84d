/* Stand-in of the host platform: the type of an entity or of one of its entries. */
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityType extends DynamicObjectType {

    private LocaleString displayName;

    public EntityType(String name) {
        super(name);
    }

    /** The entity's name as shown (a list titled after it). */
    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }
}
