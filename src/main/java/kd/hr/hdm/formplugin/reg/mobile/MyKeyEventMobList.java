/*
 * Lists the key events for the employee passed in the custom param employee, limited to records
 * created by the current user with importsource "2". One filter from buildKeyEventFilter drives both the
 * existence check that swaps the list and empty panels and the list's own filter. Clicking a card
 * opens hdm_regevent_layout, floating and read-only, for the first selected row.
 */
package kd.hr.hdm.formplugin.reg.mobile;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseMobList;
import kd.hr.hdm.business.domain.reg.repository.RegKeyEventRepository;

/**
 * 移动端 我的关键事件列表插件
 */
public final class MyKeyEventMobList extends HRDataBaseMobList {
    private static final String KEYEVENTLIST_TAP = "keyeventlistap";

    private static final String KEYEVENT_CARD_PANEL = "keyeventcardpanel";
    private static final String DEFAULT_PANEL = "defaultpanel";
    private static final String KEYEVENT_PANEL = "keyeventpanel";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Container detail = getControl(KEYEVENT_CARD_PANEL);
        detail.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctrl = (Control) evt.getSource();
        String key = ctrl.getKey();
        if (KEYEVENT_CARD_PANEL.equals(key)) {
            BillShowParameter billShowParameter = new BillShowParameter();
            billShowParameter.setFormId("hdm_regevent_layout");
            billShowParameter.getOpenStyle().setShowType(ShowType.Floating);
            billShowParameter.setStatus(OperationStatus.VIEW);

            BillList billList = getView().getControl(KEYEVENTLIST_TAP);
            Object[] primaryKeyValues = billList.getSelectedRows().getPrimaryKeyValues();
            // If no row is selected, nothing is opened.
            if (primaryKeyValues == null || primaryKeyValues.length < 1) {
                return;
            }
            // 设置自定义参数
            IFormView parentView = getView().getParentView();
            if (parentView != null) {
                // The opened form receives the page id of this list's parent view under
                // grandfatherpageid. The param is omitted when there is no parent view.
                billShowParameter.setCustomParam("grandfatherpageid", parentView.getPageId());
            }

            // Only the first selected primary key is used.
            billShowParameter.setPkId(primaryKeyValues[0]);
            getView().showForm(billShowParameter);
        }
    }

    public void beforeBindData(EventObject e) {
        // 切换关键事件列表与空白面板的显示
        setKeyEventControl();
    }

    /**
     * 有关键事件时显示列表，否则显示空白面板
     */
    private void setKeyEventControl() {
        // The existence check uses the same filter as the list, so the list panel is shown only
        // when the list will have rows.
        boolean exists = RegKeyEventRepository.getInstance().isExists(new QFilter[]{buildKeyEventFilter()});
        if (exists) {
            setKeyEventListFilter();
        }
        // Exactly one of the two panels is visible.
        getView().setVisible(exists, KEYEVENT_PANEL);
        getView().setVisible(!exists, DEFAULT_PANEL);
    }
    /**
     * 设置关键事件列表过滤条件
     */
    private void setKeyEventListFilter() {
        Control control = getControl(KEYEVENTLIST_TAP);
        // If the list control is absent, no filter or ordering is applied.
        if (control == null) {
            return;
        }
        BillList list = (BillList) control;
        list.setFilter(buildKeyEventFilter());
        // Newest records come first.
        list.setOrderBy("createtime desc");
    }
    private QFilter buildKeyEventFilter() {
        // 员工取自页面传入的参数
        Long employeeId = (Long)this.getView().getFormShowParameter().getCustomParam("employee");
        QFilter empFilter = new QFilter("employee", "=", employeeId);
        QFilter userFilter = new QFilter("creator", "=", RequestContext.get().getCurrUserId());
        QFilter importSourceFilter = new QFilter("importsource", "=", "2");
        // The returned userFilter carries all three conditions joined by and: creator, import
        // source and employee.
        userFilter.and(importSourceFilter).and(empFilter);
        return userFilter;
    }
}
