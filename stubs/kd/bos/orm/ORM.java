/* Stand-in of the host platform: the object-relational access to the stand-in store: fresh ids, flat query rows. */
package kd.bos.orm;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import standin.Query;
import standin.Store;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    /** Fresh ids for new rows of the entity. */
    public long[] genLongIds(String entityName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.get().nextId();
        }
        return ids;
    }

    public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return Query.flat(entityName, selectFields, filters, null);
    }
}
