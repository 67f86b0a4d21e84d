/* Stand-in of the host platform: makes the show parameter of a bill's list, such as a lookup list a plug-in opens. */
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {

    public static ListShowParameter createShowListForm(String billFormId, boolean isMultiSelect) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(billFormId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }
}
