/*
 * Mobile bill plugin whose registerListener, afterBindData and click overrides only delegate to
 * AbstractMobBillPlugIn, adding no behaviour of their own.
 */
package kd.hr.hdm.formplugin.transfer.mobile.apply;

import java.util.EventObject;

import kd.bos.bill.AbstractMobBillPlugIn;

/**
 * @Deacription 调动信息界面
 */
public final class BatchTransferInfoDetailEdit extends AbstractMobBillPlugIn {


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    @Override
    public void afterBindData(EventObject object) {
        super.afterBindData(object);
    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
    }

}
