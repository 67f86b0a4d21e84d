/*
 * Resets the whole job area when the job organization changes. Every dependent job field, from
 * evaluation job through job sequence, is cleared, and then edit rights are set according to
 * whether an organization is selected. The header overload works on header fields and the entry
 * overload on the given row.
 */
package kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler;

import java.util.Arrays;
import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hdm.business.application.transfer.service.handler.HdmConsumer;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;

public class AJobOrgHandler extends EntryPropertyChangedHandler{

    private static final Log LOGGER = LogFactory.getLog(AJobOrgHandler.class);

    private static final AJobOrgHandler JOB_ORG_HANDLER = new AJobOrgHandler();

    public static AJobOrgHandler getInstance() {
        return JOB_ORG_HANDLER;
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, String propertyName) {
        LOGGER.info("AJobOrgHandler.propertyChange start,newValue:{}", newValue);
        return (view, model, rowIndex) -> {
            // The list is rebuilt on every run; clearing happens before the enable step, whatever
            // the new value is.
            List<String> jobFields = Arrays.asList("aevaluationjob", "ajobgradescm", "ajobgrade", "ajoblevelscm", "ajoblevel", "ajobscm", "ajobfamily", "ajobclass", "ajobseq");
            jobFields.forEach(field -> model.setValue(field, null));
            if (null == newValue) {
                // With no organization, all nine fields are locked.
                view.setEnable(false, jobFields.toArray(new String[0]));
            } else {
                // With an organization, only the evaluation job and the two scheme fields open,
                // and the other fields keep their previous enabled state here. The scheme handlers
                // in this package enable ajobgrade and ajoblevel once a scheme is chosen.
                view.setEnable(true, "aevaluationjob", "ajoblevelscm", "ajobgradescm");
            }
        };
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, Object propertyName, boolean isEntry) {
        LOGGER.info("AJobOrgHandler.propertyChange start,newValue:{}", newValue);
        return (view, model, rowIndex) -> {
            List<String> jobFields = Arrays.asList("aevaluationjob", "ajobgradescm", "ajobgrade", "ajoblevelscm", "ajoblevel", "ajobscm", "ajobfamily", "ajobclass", "ajobseq");
            jobFields.forEach(field -> model.setValue(field, null, rowIndex));
            if (null == newValue) {
                view.setEnable(false, rowIndex, jobFields.toArray(new String[0]));
            } else {
                view.setEnable(true, rowIndex, "aevaluationjob", "ajoblevelscm", "ajobgradescm");
            }
        };
    }
}
