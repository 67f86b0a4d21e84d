/*
 * Reacts to a change of the job level scheme by checking whether the chosen job level is still
 * listed under that scheme, and clearing the level if it is not. Each overload logs the new value
 * and returns a consumer that runs later with the view, model and row. The header overload reads
 * and writes ajoblevel on the header, and the entry overload does so on the given row. The level
 * field is then editable only while a scheme is selected.
 */
package kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hdm.business.application.transfer.service.handler.HdmConsumer;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;

public class AJobLevelScmHandler extends EntryPropertyChangedHandler {

    private static final Log LOGGER = LogFactory.getLog(AJobLevelScmHandler.class);

    private static final AJobLevelScmHandler LEVEL_SCM_HANDLER = new AJobLevelScmHandler();

    public static AJobLevelScmHandler getInstance() {
        return LEVEL_SCM_HANDLER;
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, String propertyName) {
        LOGGER.info("AJobLevelScmHandler.propertyChange start,newValue:{}", newValue);
        return (view, model, rowIndex) -> {
            DynamicObject ajobLevel = (DynamicObject) model.getValue("ajoblevel");
            // A missing level or a cleared scheme both clear the level, since no membership check
            // is possible.
            if (HRObjectUtils.isEmpty(ajobLevel) || newValue == null) {
                model.setValue("ajoblevel", null);
            } else {
                DynamicObjectCollection jobLevelScmColl = ajobLevel.getDynamicObjectCollection("joblevelscm");
                // Gathers the scheme ids stored on the current level under joblevelscm. For
                // example, with ids [21, 22], a new scheme with primary key 22 leaves the level
                // alone, while key 23 clears it.
                List<Long> JobLevelScmIds = jobLevelScmColl.stream().map(dy -> dy.getLong("fbasedataid_id")).collect(Collectors.toList());
                DynamicObject ajobLevelScm = (DynamicObject) newValue;
                if (!JobLevelScmIds.contains(ajobLevelScm.getPkValue())) {
                    model.setValue("ajoblevel", null);
                }
            }
            // Locks the level field whenever no scheme is chosen, so a level cannot be set without
            // one.
            view.setEnable(newValue != null, "ajoblevel");
        };
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, Object propertyName, boolean isEntry) {
        LOGGER.info("AJobLevelScmHandler.propertyChange start,newValue:{}", newValue);
        return (view, model, rowIndex) -> {
            DynamicObject ajobLevel = (DynamicObject) model.getValue("ajoblevel", rowIndex);
            if (HRObjectUtils.isEmpty(ajobLevel) || newValue == null) {
                model.setValue("ajoblevel", null, rowIndex);
            } else {
                DynamicObjectCollection jobLevelScmColl = ajobLevel.getDynamicObjectCollection("joblevelscm");
                List<Long> JobLevelScmIds = jobLevelScmColl.stream().map(dy -> dy.getLong("fbasedataid_id")).collect(Collectors.toList());
                DynamicObject ajobLevelScm = (DynamicObject) newValue;
                if (!JobLevelScmIds.contains(ajobLevelScm.getPkValue())) {
                    model.setValue("ajoblevel", null, rowIndex);
                }
            }
            // Applies the same enable rule as the header variant, but only to this entry row.
            view.setEnable(newValue != null, rowIndex, "ajoblevel");
        };
    }
}
