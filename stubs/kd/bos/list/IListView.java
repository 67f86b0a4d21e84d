/* Stand-in of the host platform: the view of a bill list: the rows selected and the row in focus. */
package kd.bos.list;

import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {

    ListSelectedRowCollection getSelectedRows();

    void clearSelection();

    Object getFocusRowPkId();

    String getBillFormId();

    IListModel getListModel();
}
