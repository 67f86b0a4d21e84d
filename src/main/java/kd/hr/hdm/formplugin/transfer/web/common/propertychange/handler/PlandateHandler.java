/*
 * Copies a changed planned transfer date into transferdate and b_effectivedate on the same row,
 * inside a beginInit/endInit block, and then refreshes transferdate on screen. Two overloads
 * handle the change, and a shared instance comes from getInstance.
 */
package kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hdm.business.application.transfer.service.handler.HdmConsumer;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;

/**
 * @description：计划异动日期
 */
@Deprecated
public class PlandateHandler extends EntryPropertyChangedHandler {

    private static final PlandateHandler plandateHandler = new PlandateHandler();

    public static final EntryPropertyChangedHandler getInstance(){
        return plandateHandler;
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, String propertyName) {
        return (view, model, rowIndex) -> {
            // 子单据处理
            model.beginInit();
            // 异动日期
            model.setValue("transferdate", newValue, rowIndex);
            // 生效日期
            model.setValue("b_effectivedate", newValue, rowIndex);
            // A negative row index refreshes transferdate without a row; any other index refreshes
            // only that row.
            if (rowIndex < 0) {
                view.updateView("transferdate");
            } else {
                view.updateView("transferdate", rowIndex);
            }
            // Closes the init block opened before the writes, after transferdate has been
            // refreshed.
            model.endInit();
        };
    }

    /**
     * 计划异动日期  change
     */
    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, Object propertyName, boolean isEntry) {
        // This overload always refreshes transferdate by row index and has no branch for a
        // negative index.
        return (view, model, rowIndex) -> {
            model.beginInit();
            model.setValue("transferdate", newValue, rowIndex.intValue());
            // 子单据处理 生效日期
            model.setValue("b_effectivedate", newValue, rowIndex);
            view.updateView("transferdate", rowIndex.intValue());
            model.endInit();
        };
    }
}
