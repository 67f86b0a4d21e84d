/* Stand-in of the host platform: a column of a list, as plug-ins change it before the list is built. */
package kd.bos.list;

public interface IListColumn {

    String getListFieldKey();

    void setFixed(boolean fixed);

    boolean isFixed();
}
