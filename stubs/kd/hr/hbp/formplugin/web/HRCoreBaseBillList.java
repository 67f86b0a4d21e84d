/* Stand-in of the HR platform: the base of HR bill list plug-ins: the row in focus (the rows selected are the list base's). */
package kd.hr.hbp.formplugin.web;

import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;

public class HRCoreBaseBillList extends AbstractListPlugin {

    public Object getFocusRowPkId() {
        return ((IListView) getView()).getFocusRowPkId();
    }
}
