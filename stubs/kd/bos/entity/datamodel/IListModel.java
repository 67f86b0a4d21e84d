/* Stand-in of the host platform: the data of a list (or list control): its type and rows. */
package kd.bos.entity.datamodel;

import kd.bos.entity.MainEntityType;

public interface IListModel {

    /** The number of rows the list shows. */
    int getDataCount();

    /** The type of the entity the list shows. */
    MainEntityType getDataEntityType();
}
