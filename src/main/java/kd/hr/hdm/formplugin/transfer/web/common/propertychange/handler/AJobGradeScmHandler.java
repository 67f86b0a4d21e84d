/*
 * Reacts to a change of the job grade scheme by checking whether the chosen job grade still
 * belongs to the new scheme, and clearing the grade if it does not. Each overload logs the new
 * value and returns a consumer that the caller later runs with the view, model and row. The header
 * overload reads and writes ajobgrade on the header, and the entry overload does so on the given
 * row. Afterwards ajobgrade can be edited only while a scheme is selected.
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

public class AJobGradeScmHandler extends EntryPropertyChangedHandler{

    private static final Log LOGGER = LogFactory.getLog(AJobGradeScmHandler.class);

    private static final AJobGradeScmHandler GRADE_SCM_HANDLER = new AJobGradeScmHandler();

    public static AJobGradeScmHandler getInstance() {
        return GRADE_SCM_HANDLER;
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, String propertyName) {
        LOGGER.info("AJobGradeScmHandler.propertyChange start,newValue:{}", newValue);
        return (view, model, rowIndex) -> {
            DynamicObject ajobGrade = (DynamicObject) model.getValue("ajobgrade");
            // An empty grade or a cleared scheme both clear the grade, since there is nothing to
            // check membership against.
            if (HRObjectUtils.isEmpty(ajobGrade) || newValue == null) {
                model.setValue("ajobgrade", null);
            } else {
                DynamicObjectCollection jobGradeScmColl = ajobGrade.getDynamicObjectCollection("jobgradescm");
                // Collects the ids of the schemes the current grade lists under jobgradescm. For
                // example, with ids [11, 12], a new scheme whose primary key is 12 keeps the
                // grade, while key 13 clears it.
                List<Long> JobGradeScmIds = jobGradeScmColl.stream().map(dy -> dy.getLong("fbasedataid_id")).collect(Collectors.toList());
                DynamicObject ajobGradeScm = (DynamicObject) newValue;
                if (!JobGradeScmIds.contains(ajobGradeScm.getPkValue())) {
                    model.setValue("ajobgrade", null);
                }
            }
            // Disables the grade field when the scheme is cleared, so a grade cannot be picked
            // without one.
            view.setEnable(newValue != null, "ajobgrade");
        };
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, Object propertyName, boolean isEntry) {
        LOGGER.info("AJobGradeScmHandler.propertyChange start,newValue:{}", newValue);
        return (view, model, rowIndex) -> {
            DynamicObject ajobGrade = (DynamicObject) model.getValue("ajobgrade", rowIndex);
            if (HRObjectUtils.isEmpty(ajobGrade) || newValue == null) {
                model.setValue("ajobgrade", null, rowIndex);
            } else {
                DynamicObjectCollection jobGradeScmColl = ajobGrade.getDynamicObjectCollection("jobgradescm");
                List<Long> JobGradeScmIds = jobGradeScmColl.stream().map(dy -> dy.getLong("fbasedataid_id")).collect(Collectors.toList());
                DynamicObject ajobGradeScm = (DynamicObject) newValue;
                if (!JobGradeScmIds.contains(ajobGradeScm.getPkValue())) {
                    model.setValue("ajobgrade", null, rowIndex);
                }
            }
            // Same enable rule as the header variant, applied only to this entry row.
            view.setEnable(newValue != null, rowIndex, "ajobgrade");
        };
    }
}
