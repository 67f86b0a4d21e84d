/*
 * Singleton property-change handler whose header and entry propertyChange overloads both return
 * consumers that do nothing, so a change routed to this handler leaves the form's model and view
 * untouched.
 */
package kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hdm.business.application.transfer.service.handler.HdmConsumer;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;

/**
 * 人事异动字段值变化Handler
 */
public class AEvaluationJobHandler extends EntryPropertyChangedHandler {

    /**
     * One shared instance, returned by getInstance; it has no fields, so every caller gets the
     * same stateless object.
     */
    private static final AEvaluationJobHandler aEvaluationJobHandler = new AEvaluationJobHandler();

    public static AEvaluationJobHandler getInstance() {
        return aEvaluationJobHandler;
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, String propertyName) {
        return (view, model, rowIndex) -> {
            // 不做处理
        };
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, Object propertyName, boolean isEntry) {
        return (view, model, rowIndex) -> {
            // 不做处理
        };
    }
}
