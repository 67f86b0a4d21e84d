/* Stand-in of the HR platform: DynamicObject helpers. */
package kd.hr.hbp.common.util;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class HRDynamicObjectUtils {

    /** Two objects are equal when both are null, or both are of the same entity with the same primary key. */
    public static boolean equals(DynamicObject left, DynamicObject right) {
        if (left == null || right == null) {
            return left == right;
        }
        return left.getDynamicObjectType().getName().equals(right.getDynamicObjectType().getName())
            && Objects.equals(left.getPkValue(), right.getPkValue());
    }

    /** Copies into the target the values of the source's properties that the target has too. */
    public static void copy(DynamicObject source, DynamicObject target) {
        for (IDataEntityProperty property : source.getDynamicObjectType().getProperties()) {
            if (target.containsProperty(property.getName())) {
                target.set(property.getName(), source.get(property));
            }
        }
    }
}
