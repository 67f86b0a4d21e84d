/* Stand-in of the host platform: the data model of a form that no view shows: its new data, filled as the host fills a new form's. */
package kd.bos.service.business.datamodel;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Forms;
import standin.Metadata;

public class DynamicFormModelProxy {

    private final String entityName;

    public DynamicFormModelProxy(String entityName, String pageId, Map<String, Object> services) {
        this.entityName = entityName;
    }

    public Object createNewData() {
        DynamicObject data = new DynamicObject(Metadata.entityType(entityName));
        Forms.newData(data, Metadata.definition(entityName));
        return data;
    }
}
