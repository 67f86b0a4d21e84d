/*
 * Reacts to a change of the company field. Unless the change came from an organization change, it
 * clears the organization, administrative organization and reality company on the row. It then
 * runs the inherited setAcompany consumer with the new company. The header and entry overloads
 * behave identically.
 */
package kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hdm.business.application.transfer.service.handler.HdmConsumer;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;

/**
 * 任职公司字段变化 继承EntryPropertyChangedHandler
 */
public class AcompanyHandler extends EntryPropertyChangedHandler {

    private static final AcompanyHandler acompanyHandler = new AcompanyHandler();

    /**
     * 是否为组织改变导致的公司改变
     */
    public static ThreadLocal<Boolean> IS_ORG_CHANGE_COMPANY_FLAG = new ThreadLocal<>();

    public static EntryPropertyChangedHandler getInstance() {
        return acompanyHandler;
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, String propertyName) {
        return (view, model, rowIndex) -> {
            // The thread-local flag suppresses exactly one change: code that sets it before
            // changing the company has that change skipped. Removing it here lets the next company
            // change run normally.
            if (IS_ORG_CHANGE_COMPANY_FLAG.get() != null) {
                IS_ORG_CHANGE_COMPANY_FLAG.remove();
                return;
            }
            // The dependent fields are cleared before setAcompany runs, so it starts from an empty
            // organization.
            model.setValue("aorg", null, rowIndex);
            model.setValue("ba_po_adminorg", null, rowIndex);
            model.setValue("arealitycompany", null, rowIndex);
            setAcompany(newValue).accept(view, model, rowIndex);
        };
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, Object propertyName, boolean isEntry) {
        return (view, model, rowIndex) -> {
            if (IS_ORG_CHANGE_COMPANY_FLAG.get() != null) {
                IS_ORG_CHANGE_COMPANY_FLAG.remove();
                return;
            }
            model.setValue("aorg", null, rowIndex);
            model.setValue("ba_po_adminorg", null, rowIndex);
            model.setValue("arealitycompany", null, rowIndex);
            setAcompany(newValue).accept(view, model, rowIndex);
        };
    }
}
