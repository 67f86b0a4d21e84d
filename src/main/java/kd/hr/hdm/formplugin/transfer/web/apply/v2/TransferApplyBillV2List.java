/*
 * List plugin for transfer bills that only delegates the show-bill event to its base class.
 */
package kd.hr.hdm.formplugin.transfer.web.apply.v2;

import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;

public class TransferApplyBillV2List extends HRCoreBaseBillList {

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        super.beforeShowBill(e);
    }
}
