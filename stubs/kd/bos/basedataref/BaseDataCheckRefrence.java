/*
 * Stand-in of the host platform: finds where base-data records are referenced. It looks through
 * every stored row of every entity, its entries and multi-select fields, for a base-data field of
 * that entity holding one of the ids. Draft rows (bill status "A") count only when draft
 * references are set to count.
 */
package kd.bos.basedataref;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.entity.BasedataEntityType;
import standin.Store;

public class BaseDataCheckRefrence {

    private boolean draftValidReference;

    public void setDraftValidReference(boolean draftValidReference) {
        this.draftValidReference = draftValidReference;
    }

    public Map<Object, BaseDataCheckRefrenceResult> checkRef(BasedataEntityType entityType, Object[] ids) {
        Map<Object, BaseDataCheckRefrenceResult> result = new LinkedHashMap<>();
        List<Object> wanted = Arrays.asList(ids);
        for (String entity : Store.get().entities()) {
            for (DynamicObject row : Store.get().loadAll(entity)) {
                boolean draft = row.containsProperty("billstatus") && "A".equals(row.getString("billstatus"));
                if (!draft || draftValidReference) {
                    find(row, row, entityType.getName(), wanted, result);
                }
            }
        }
        return result;
    }

    private static void find(DynamicObject top, DynamicObject object, String entityName, List<Object> wanted,
        Map<Object, BaseDataCheckRefrenceResult> result) {
        for (IDataEntityProperty property : object.getDynamicObjectType().getProperties()) {
            if (property instanceof DynamicComplexProperty
                && entityName.equals(((DynamicComplexProperty) property).getComplexTypeName())) {
                Object id = object.get(property.getName() + "_id");
                for (Object candidate : wanted) {
                    if (String.valueOf(candidate).equals(String.valueOf(id))) {
                        result.putIfAbsent(candidate, new BaseDataCheckRefrenceResult(top.getDynamicObjectType().getName(), top.getPkValue()));
                    }
                }
            } else if (property instanceof DynamicCollectionProperty) {
                for (DynamicObject item : (DynamicObjectCollection) object.get(property)) {
                    find(top, item, entityName, wanted, result);
                }
            }
        }
    }
}
