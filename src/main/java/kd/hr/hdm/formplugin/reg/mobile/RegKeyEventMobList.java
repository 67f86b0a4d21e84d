/*
 * Lists regularization key events on mobile. Rows are restricted to records created by the current
 * user with importsource 2. Tapping a card opens the selected event read-only in a floating
 * hdm_regevent_layout form. The toolbar shows only when the opener passes an isvisible param equal
 * to ProbationKeyEventConstants.VISIBLE. After a successful delete, it asks RegPeronalBillHelper
 * to refresh the key-event count on the self-service bill.
 */
package kd.hr.hdm.formplugin.reg.mobile;

import java.util.Collections;
import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseMobList;
import kd.hr.hdm.business.application.reg.service.helper.RegPeronalBillHelper;
import kd.hr.hdm.common.reg.constants.ProbationKeyEventConstants;

/**
 * 转正重点事件移动列表插件
 */
public final class RegKeyEventMobList extends HRDataBaseMobList {


  private static final String CARD_DETAIL_FLEX = "carddetailflex";
  private static final String TOOL_BARAP = "mtoolbarap";


  public void registerListener(EventObject e) {
    super.registerListener(e);
    Container detail = this.getControl(CARD_DETAIL_FLEX);
    // The card container must exist in the layout; its click is handled in click below.
    detail.addClickListener(this);
  }

  public void setFilter(SetFilterEvent e) {
    super.setFilter(e);
    QFilter userFilter = new QFilter("creator", "=", RequestContext.get().getCurrUserId());
    QFilter importSourceFilter = new QFilter("importsource", "=", "2");
    userFilter.and(importSourceFilter);
    // Both conditions end up in the single custom filter passed to the list, after the base class
    // sets its filters.
    e.setCustomQFilters(Collections.singletonList(userFilter));
  }

  @Override
  public void click(EventObject evt) {
    super.click(evt);
    Control control = (Control) evt.getSource();
    if (CARD_DETAIL_FLEX.equals(control.getKey())) {
      BillShowParameter billShowParameter = new BillShowParameter();
      billShowParameter.setFormId("hdm_regevent_layout");
      billShowParameter.getOpenStyle().setShowType(ShowType.Floating);
      billShowParameter.setStatus(OperationStatus.VIEW);
      BillList billList =  (BillList) this.getView().getControl("billlistap");
      // The first selected row's key is used, so a row must be selected when the card is tapped;
      // with none, index 0 does not exist.
      Object[] primaryKeyValues = billList.getSelectedRows().getPrimaryKeyValues();
      billShowParameter.setPkId(primaryKeyValues[0]);
      this.getView().showForm(billShowParameter);

    }
  }

  @Override
  public void beforeBindData(EventObject e){
    Integer isVisible = (Integer) this.getView().getFormShowParameter().getCustomParam("isvisible");
    // A missing param gives null, which is not equal to VISIBLE, so the toolbar is then hidden.
    this.getView().setVisible(ProbationKeyEventConstants.VISIBLE.equals(isVisible), new String[]{TOOL_BARAP});
  }

  @Override
  public void afterDoOperation(AfterDoOperationEventArgs e) {
    super.afterDoOperation(e);
    OperationResult operationResult = e.getOperationResult();
    if (null == operationResult || !operationResult.isSuccess()){
      return;
    }
    String oKey = e.getOperateKey();
    // Only delete changes the number of events, so only it triggers the count refresh on the bill.
    if ("delete".equals(oKey)) {
      //刷新重点事件数量
      RegPeronalBillHelper.getInstance().refreshKeyEventCountForRegSelfBill(this.getView());

    }

  }


}
