/*
 * Keeps b_effectivedate and plandate equal to a newly chosen transfer date on the changed row,
 * through two overloads that make the same two writes. Unlike the planned-date handler, it uses no
 * init block and no explicit view refresh.
 */
package kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hdm.business.application.transfer.service.handler.HdmConsumer;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;

/**
 * @description：异动日期handler
 */
public class TransferdateHandler extends EntryPropertyChangedHandler {

    /**
     * Shared instance returned by getInstance; this class declares no instance fields.
     */
    private static final TransferdateHandler transferdateHandler = new TransferdateHandler();

    public static final EntryPropertyChangedHandler getInstance(){
        return transferdateHandler;
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, String propertyName) {
        return (view, model, rowIndex) -> {
            // 生效日期
            model.setValue("b_effectivedate", newValue, rowIndex);
            // 计划异动日期
            model.setValue("plandate", newValue, rowIndex);
        };
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, Object propertyName, boolean isEntry) {
        // Makes the same two writes as the overload above, with the boxed row index unboxed
        // explicitly.
        return (view, model, rowIndex) -> {
            // 生效日期
            model.setValue("b_effectivedate", newValue, rowIndex.intValue());
            // 计划异动日期
            model.setValue("plandate", newValue, rowIndex.intValue());
        };
    }
}
