/* Stand-in of the personnel-change application's helper for field defaults: the default a form's field is given by its definition. */
package kd.sdk.hr.hpfs.business.utils;

import kd.bos.entity.datamodel.IDataModel;
import standin.Metadata;

public class DefaultValueUtil {

    /** The field's default value as its definition gives it (a base-data field's: the id, a long), or null. */
    public static Object getDyDefaultValue(IDataModel model, String fieldKey) {
        Object given = Metadata.field(model.getDataEntityType().getName(), fieldKey).get("default");
        return given instanceof Number ? (Object) ((Number) given).longValue() : given;
    }
}
