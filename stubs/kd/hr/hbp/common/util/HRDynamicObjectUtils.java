/* Stand-in of the HR platform: DynamicObject helpers. */
package kd.hr.hbp.common.util;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class HRDynamicObjectUtils {

    /** Two objects are equal when both are null, or both are of the same entity with the same primary key. */
    public static boolean equals(DynamicObject left, DynamicObject right) {
        if (left == null || right == null) {
            return left == right;
        }
        return left.getDynamicObjectType().getName().equals(right.getDynamicObjectType().getName())
            && Objects.equals(left.getPkValue(), right.getPkValue());
    }
}
