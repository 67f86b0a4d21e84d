/* Stand-in of the host platform: the data of a list control. */
package kd.bos.entity.datamodel;

public interface IListModel {

    /** The number of rows the list shows. */
    int getDataCount();
}
