/*
 * Mobile list of transfer bills that shows only bills the current user created with the "my"
 * originator. It sorts them by a fixed status ranking, then by newest change. Each bill opens
 * read-only, and the list's own custom parameters are passed on to it.
 */
package kd.hr.hdm.formplugin.transfer.mobile.mytransfer;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractMobListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.sdk.hr.hdm.common.enums.transfer.TransferOriginatorEnum;

public final class MyTransferBillMobListPlugin extends AbstractMobListPlugin {

    private static final Log LOGGER = LogFactory.getLog(MyTransferBillMobListPlugin.class);

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // 只查询我发起的数据
        // 当前登录用户
        long currUserId = RequestContext.get().getCurrUserId();
        // Both filters are appended to the framework's filter list, so a row must match creator
        // and originator together.
        QFilter creatorFilter = new QFilter("creator", "=", currUserId);
        e.getQFilters().add(creatorFilter);
        QFilter originatorFilter = new QFilter("originator", "=", TransferOriginatorEnum.MY.getOriginator());
        e.getQFilters().add(originatorFilter);

        // 按单据状态 A-->G-->B-->D-->C-->E-->F 排序，再按修改时间倒序
        String orderBy = "CASE billstatus "
                + "WHEN 'A' THEN 1 "
                + "WHEN 'G' THEN 2 "
                + "WHEN 'B' THEN 3 "
                + "WHEN 'D' THEN 4 "
                + "WHEN 'C' THEN 5 "
                + "WHEN 'E' THEN 6 "
                + "WHEN 'F' THEN 7 "
                + "ELSE 8 END, modifytime desc";
        // Status codes map to ranks 1 to 7 in the order A, G, B, D, C, E, F, and any other status
        // ranks 8. For example, a G bill sorts before a B bill whatever their times, and of two A
        // bills the one with the later modifytime comes first.
        e.setOrderBy(orderBy);
    }


    public void beforeShowBill(BeforeShowBillFormEvent event) {
        Map<String, Object> currentParams = this.getView().getFormShowParameter().getCustomParams();
        if (currentParams != null) {
            // Every custom parameter the list was opened with is copied onto the bill's show
            // parameter, so context given to the list reaches the opened bill; a null map copies
            // nothing.
            currentParams.forEach((key, value) -> event.getParameter().setCustomParam(key, value));
        }
        // Bills from this list always open in view status, whatever status the framework proposed.
        event.getParameter().setStatus(OperationStatus.VIEW);
    }
}
