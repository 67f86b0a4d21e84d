/*
 * Reacts to a change of the job field. It mirrors the new job into ba_po_job and moves
 * aevaluationjob along with it when that still matched the old job. It then fills the job family,
 * class, sequence and class long-name fields from the new job. Both handlePropertyChanged
 * overloads read the first change in the event and return a consumer that does this work when run.
 * setJobDerivedFields and clearJobDerivedFields are public static and take the model and row
 * explicitly, so they need no handler instance.
 */
package kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hdm.business.application.transfer.service.handler.HdmConsumer;
import kd.hr.hdm.business.infrastructure.client.hbjm.JobExternalService;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;

public class AJobHandler extends EntryPropertyChangedHandler {
    private static final Log LOGGER = LogFactory.getLog(AJobHandler.class);

    private static final AJobHandler A_JOB_HANDLER = new AJobHandler();

    /**
     * Fields that setJobDerivedFields fills, and that clearJobDerivedFields resets to null when no
     * job is selected.
     */
    private static final String[] JOB_DERIVED_FIELD_LIST = new String[]{
            "ajobfamily",
            "ajobclass",
            "ajobseq",
            "ajobclasstext"
    };

    public static AJobHandler getInstance() {
        return A_JOB_HANDLER;
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> handlePropertyChanged(PropertyChangedArgs e) {
        // Only the first entry of the change set is used; old and new values are captured now,
        // before the consumer runs.
        ChangeData changeData = e.getChangeSet()[0];
        Object newValue = changeData.getNewValue();
        Object oldValue = changeData.getOldValue();
        LOGGER.info("AJobHandler.handlePropertyChanged start,newValue:{},oldValue:{}", newValue, oldValue);
        return (view, model, rowIndex) -> {
            // 岗位
            model.setValue("ba_po_job", newValue);
            DynamicObject currentEvaluationJob = (DynamicObject) model.getValue("aevaluationjob");
            // The evaluation job follows the job only if it still equals the old job. With old job
            // J1, evaluation job J1 and new job J2, it becomes J2, but an evaluation job of J3 is
            // kept.
            if (HRDynamicObjectUtils.equals((DynamicObject) oldValue, currentEvaluationJob)) {
                model.setValue("aevaluationjob", newValue);
            }
            // 岗位派生字段赋值
            setJobDerivedFields((DynamicObject) newValue, model, rowIndex);
        };
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> handlePropertyChanged(PropertyChangedArgs e, boolean isEntry) {
        ChangeData changeData = e.getChangeSet()[0];
        Object newValue = changeData.getNewValue();
        Object oldValue = changeData.getOldValue();
        LOGGER.info("AJobHandler.handlePropertyChanged start,newValue:{},oldValue:{}", newValue, oldValue);
        return (view, model, rowIndex) -> {
            model.setValue("ba_po_job", newValue, rowIndex);
            // Here ba_po_job and aevaluationjob are both read and written on the row.
            DynamicObject currentEvaluationJob = (DynamicObject) model.getValue("aevaluationjob", rowIndex);
            if (HRDynamicObjectUtils.equals((DynamicObject) oldValue, currentEvaluationJob)) {
                model.setValue("aevaluationjob", newValue, rowIndex);
            }
            // 岗位派生字段赋值
            setJobDerivedFields((DynamicObject) newValue, model, rowIndex);
        };
    }

    public static void setJobDerivedFields(DynamicObject jobDy, IDataModel model, Integer rowIndex) {
        // A cleared job nulls all four derived fields instead of querying anything.
        if (jobDy == null) {
            clearJobDerivedFields(model, rowIndex);
            return;
        }
        try {
            long jobId = jobDy.getLong("id");
            List<Long> jobIds = Collections.singletonList(jobId);
            model.setValue("ajobclass", jobDy.get("jobclass"), rowIndex);
            model.setValue("ajobseq", jobDy.get("jobseq"), rowIndex);
            model.setValue("ajobfamily", jobDy.get("jobfamily"), rowIndex);
            // 岗位类别
            Map<Long, String> jobClassInfoMap = JobExternalService.getInstance().invokeQueryJobClassLongNameByJobAndBsedToMap(jobIds, new Date());
            String jobAllClass = jobClassInfoMap.getOrDefault(jobId, "");
            model.setValue("ajobclasstext", jobAllClass, rowIndex);
        } catch (Exception e) {
            LOGGER.error("AJobHandler.setJobDerivedFields error:", e);
            throw new KDException(e, BosErrorCode.systemError);
        }
    }

    public static void clearJobDerivedFields(IDataModel model, Integer rowIndex) {
        Stream.of(JOB_DERIVED_FIELD_LIST).forEach(field -> model.setValue(field, null, rowIndex));
    }
}
