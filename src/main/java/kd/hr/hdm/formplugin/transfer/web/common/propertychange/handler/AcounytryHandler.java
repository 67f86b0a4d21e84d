/*
 * Copies a newly chosen country into ba_a_country on the given row index, from both the header and
 * entry overloads.
 */
package kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hdm.business.application.transfer.service.handler.HdmConsumer;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;

public class AcounytryHandler extends EntryPropertyChangedHandler{

    private static final AcounytryHandler aCounytryHandler = new AcounytryHandler();

    /**
     * Returns the single shared instance; the handler has no fields, so one object serves all
     * callers.
     */
    public static final EntryPropertyChangedHandler getInstance(){
        return aCounytryHandler;
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, String propertyName) {
        return (view, model, rowIndex) -> {
            // There is no null check, so a cleared country clears ba_a_country too.
            model.setValue("ba_a_country", newValue, rowIndex);
        };
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, Object propertyName, boolean isEntry) {
        return (view, model, rowIndex) -> {
            model.setValue("ba_a_country", newValue, rowIndex);
        };
    }
}
