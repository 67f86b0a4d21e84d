/*
 * Stand-in of the HR platform: data access for one entity on the stand-in store. The query and
 * load methods return whole objects of the entity; the queryOriginal methods return flat rows
 * named as selected.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import standin.Query;
import standin.Store;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    /**
     * In this stub the selectProperties argument is ignored, so every property of the stored
     * object comes back, while the platform's helper loads only the properties named in it; the
     * same holds for the query overloads below.
     */
    public DynamicObject queryOne(String selectProperties, Object pk) {
        return Store.get().load(entityName, pk);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        return queryOne(selectProperties, filters, null);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters, String orderBy) {
        DynamicObject[] found = query(selectProperties, filters, orderBy);
        return found.length == 0 ? null : found[0];
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return query(selectProperties, filters, null);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy) {
        List<DynamicObject> found = Store.get().query(entityName, filters);
        Query.sort(found, orderBy);
        return found.toArray(new DynamicObject[0]);
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        DynamicObject[] found = loadDynamicObjectArray(filters);
        return found.length == 0 ? null : found[0];
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query("", filters);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        List<DynamicObject> found = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject object = Store.get().load(entityName, pk);
            if (object != null) {
                found.add(object);
            }
        }
        return found.toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = Query.flat(entityName, selectFields, filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject queryOriginalOne(String selectFields, Object pk) {
        return queryOriginalOne(selectFields, new QFilter[] {new QFilter("id", "=", pk)});
    }

    public boolean isExists(QFilter[] filters) {
        return !Store.get().query(entityName, filters).isEmpty();
    }

    public void updateOne(DynamicObject object) {
        Store.get().save(object);
    }

    public void update(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            Store.get().save(object);
        }
    }
}
