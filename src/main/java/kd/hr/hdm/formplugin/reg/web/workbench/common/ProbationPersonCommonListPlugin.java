/*
 * Extends the probation person list so the list entity's display name follows the caption the list
 * was opened with. It also gives subclasses a helper that removes the combo values 1040 and 1050
 * from one column's filter options.
 */
package kd.hr.hdm.formplugin.reg.web.workbench.common;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.list.IListView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.formplugin.reg.web.RegProbationList;

/**
 * <p>试用期人员维护展示插件，用户共享名称给小卡片使用</p>
 *
 */
public class ProbationPersonCommonListPlugin extends RegProbationList {

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        IListView listView = (IListView) this.getView();
        EntityType entityType = listView.getListModel().getDataEntityType();
        // The caption from the show parameter replaces the entity's display name, so a list opened
        // from a card carries the card's caption.
        entityType.setDisplayName(new LocaleString(this.getView().getFormShowParameter().getCaption()));
    }

    /**
     * Subclasses pass the key of their status column. The parent's column setup still runs first
     * for every column, and only the matching column is trimmed.
     */
    protected void listRegStatusColumnCompareTypesSet(ListColumnCompareTypesSetEvent args, String filedKey) {
        super.listColumnCompareTypesSet(args);
        String listFieldKey = args.getListFieldKey();
        if (HRStringUtils.equals(listFieldKey, filedKey)) {
            List<ValueMapItem> comboItems = args.getComboItems();
            // The loop runs from the end, so removing an item never shifts items that are still to
            // be visited.
            for (int i = comboItems.size() - 1; i >= 0; i--) {
                ValueMapItem valueMapItem = comboItems.get(i);
                String value = valueMapItem.getValue();
                if (HRStringUtils.equals(value, "1040") || HRStringUtils.equals(value,
                        "1050")) {
                    comboItems.remove(valueMapItem);
                }
            }

        }
    }
}
