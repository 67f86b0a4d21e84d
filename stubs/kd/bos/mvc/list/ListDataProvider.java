/*
 * Stand-in of the host platform: reads the rows of a list. The list gives it its query (entity,
 * columns, filters, order); getData returns flat rows of the id and the columns that are paths of
 * the entity, or of an entity it joins by name (standin.Query), in a row type of their own that a
 * subclass may add columns to.
 */
package kd.bos.mvc.list;

import java.util.List;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import standin.Metadata;
import standin.Query;

public class ListDataProvider {

    private MainEntityType entityType;

    private List<String> columns;

    private QFilter[] filters;

    private String orderBy;

    /** What the list shows: the host sets this before it asks for data. */
    public void setQuery(MainEntityType entityType, List<String> columns, QFilter[] filters, String orderBy) {
        this.entityType = entityType;
        this.columns = columns;
        this.filters = filters;
        this.orderBy = orderBy;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        StringJoiner select = new StringJoiner(",", "id,", "");
        for (String column : columns) {
            String head = column.split("\\.")[0];
            if (entityType.getProperties().get(head) != null || column.contains(".") && Metadata.exists(head)) {
                select.add(column);
            }
        }
        DynamicObjectCollection rows = Query.flat(entityType.getName(), select.toString(), filters, orderBy);
        DynamicObjectCollection page = new DynamicObjectCollection(rows.getDynamicObjectType(), null);
        page.addAll(rows.subList(Math.min(start, rows.size()), (int) Math.min((long) start + limit, rows.size())));
        return page;
    }
}
