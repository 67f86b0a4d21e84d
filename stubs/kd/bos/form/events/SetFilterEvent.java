/* Stand-in of the host platform: a list is about to read its rows; plug-ins add filters and set the order. */
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final List<QFilter> qFilters = new ArrayList<>();

    private String orderBy;

    /** How many of the filters the list was given (by its show parameter, its filter panel), which the host keeps apart from the plug-ins'. */
    private int given;

    public SetFilterEvent(Object source) {
        super(source);
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    /** The filters given so far are the list's own: setCustomQFilters keeps them. */
    public void keepGiven() {
        given = qFilters.size();
    }

    /** The plug-ins' filters, in place of those they added before. */
    public void setCustomQFilters(List<QFilter> filters) {
        qFilters.subList(given, qFilters.size()).clear();
        qFilters.addAll(filters);
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
