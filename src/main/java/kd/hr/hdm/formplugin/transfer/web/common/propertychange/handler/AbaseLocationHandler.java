/*
 * Copies a newly chosen work location into ba_po_workplace whenever this handler runs.
 */
package kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hdm.business.application.transfer.service.handler.HdmConsumer;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;

/**
 * 工作地点字段变化
 */
public class AbaseLocationHandler extends EntryPropertyChangedHandler {

    private static final AbaseLocationHandler abaseLocationHandler = new AbaseLocationHandler();

    /**
     * Returns the single shared instance, typed as the base handler class.
     */
    public static EntryPropertyChangedHandler getInstance() {
        return abaseLocationHandler;
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, String propertyName) {
        // Both overloads pass the row index, so even the header variant writes to the given row.
        return (view, model, rowIndex) -> {
            model.setValue("ba_po_workplace", newValue, rowIndex);
        };
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, Object propertyName, boolean isEntry) {
        return (view, model, rowIndex) -> {
            model.setValue("ba_po_workplace", newValue, rowIndex);
        };
    }
}
