/*
 * Handles a change of the new-position value on a transfer bill, for either the bill header or one
 * entry row. Each overload returns a consumer that runs later with the view, model and row index.
 * The consumer writes the position and refreshes the evaluation job and job-derived fields from
 * the position's job. It fills the admin org from a non-standard position, or derives the
 * belonging company through AorgHandler. It then records the position's boid in apositionbo.
 * Clearing the position clears the job-related fields instead.
 */
package kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hdm.business.application.transfer.service.handler.HdmConsumer;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;
import kd.sdk.hr.haos.business.repository.AdminOrgHrRepository;

/**
 * 转入新职位处理器
 *
 */
public class ApoistionHandler extends EntryPropertyChangedHandler {

    private static final Log LOGGER = LogFactory.getLog(ApoistionHandler.class);

    /**
     * One shared instance serves every form. It holds no per-call state, because each call's
     * newValue is captured in the returned lambda.
     */
    private static final ApoistionHandler apoistionHandler = new ApoistionHandler();

    public static EntryPropertyChangedHandler getInstance(){
        return apoistionHandler;
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, String propertyName) {
        LOGGER.info("ApoistionHandler.propertyChange start,newValue:{}", newValue);
        return (v, m, i) -> {
            DynamicObject newPositionDy = (DynamicObject) newValue;
            // apositionbo is cleared before any branch runs. It ends up holding the new position's
            // boid only when a position was chosen, and stays null when the position is cleared.
            m.setValue("ba_po_position", newValue, i);
            m.setValue("apositionbo", null, i);
            if (!ObjectUtils.isEmpty(newPositionDy)) {
                setEvaluationJobFromPosition(newPositionDy, m, i);
                if (null == m.getValue("aorg", i)) {
                    DataEntityPropertyCollection posProperties = newPositionDy.getDataEntityType().getProperties();
                    List<String> proList = posProperties.stream().map(IMetadata::getName).collect(Collectors.toList());
                    // The property-list check keeps getString off position types that have no
                    // isstandardpos field. Only a position whose flag is "0" supplies an org,
                    // resolved from its adminorg id to the current version with just id and boid
                    // loaded.
                    if (proList.contains("isstandardpos") && newPositionDy.getString("isstandardpos").equals("0")) {
                        DynamicObject aorgDy = AdminOrgHrRepository.getInstance().getCurVIdByBoId(newPositionDy.getLong("adminorg.id"), "id,boid");
                        m.setValue("aorg", aorgDy, i);
                    }
                } else {
                    // This branch runs only when aorg already had a value. The org is copied into
                    // ba_po_adminorg if that field is empty, and then AorgHandler derives the
                    // belonging company. An org filled by the branch above does not go through
                    // this step.
                    if (null == m.getValue("ba_po_adminorg", i)) {
                        m.setValue("ba_po_adminorg", m.getValue("aorg", i), i);
                    }
                    DynamicObject aorgDy = (DynamicObject) m.getValue("aorg", i);
                    if (null != aorgDy) {
                        ((AorgHandler) AorgHandler.getInstance()).setOrgBelongCompany(aorgDy).accept(v, m, i);
                    }
                }
                m.setValue("apositionbo", newPositionDy.getLong("boid"), i);
            } else {
                // Clearing the position also clears the evaluation job, ba_po_job and every field
                // AJobHandler derives from a job.
                m.setValue("aevaluationjob", null, i);
                m.setValue("ba_po_job", null, i);
                AJobHandler.clearJobDerivedFields(m, i);
            }
        };
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, Object propertyName,
        boolean isEntry) {
        LOGGER.info("ApoistionHandler.propertyChange start,newValue:{}", newValue);
        return (v, m, i) -> {
            DynamicObject newPositionDy = (DynamicObject) newValue;
            m.setValue("ba_po_position", newValue, i);
            m.setValue("apositionbo", null, i);
            positionChangeJob(newPositionDy, isEntry).accept(v, m, i);
            if (!ObjectUtils.isEmpty(newPositionDy)) {
                setEvaluationJobFromPosition(newPositionDy, m, i);
                if (null == m.getValue("aorg", i)) {
                    DataEntityPropertyCollection posProperties = newPositionDy.getDataEntityType().getProperties();
                    List<String> proList = posProperties.stream().map(IMetadata::getName).collect(Collectors.toList());
                    if (proList.contains("isstandardpos") && newPositionDy.getString("isstandardpos").equals("0")) {
                        DynamicObject aorgDy = AdminOrgHrRepository.getInstance().getCurVIdByBoId(newPositionDy.getLong("adminorg.id"), "id,boid");
                        m.setValue("aorg", aorgDy, i);
                    }
                } else {
                    if (null == m.getValue("ba_po_adminorg", i)) {
                        m.setValue("ba_po_adminorg", m.getValue("aorg", i), i);
                    }
                    DynamicObject aorgDy = (DynamicObject) m.getValue("aorg", i);
                    if (null != aorgDy) {
                        ((AorgHandler) AorgHandler.getInstance()).setOrgBelongCompany(aorgDy, isEntry).accept(v, m, i);
                    }
                }
                m.setValue("apositionbo", newPositionDy.getLong("boid"), i);
            } else {
                m.setValue("aevaluationjob", null, i);
                AJobHandler.clearJobDerivedFields(m, i);
            }
        };
    }

    /**
     * 从职位设置考评职务
     *
     * @param newPositionDy position dy
     * @param m             m
     * @param i             i
     */
    private void setEvaluationJobFromPosition(DynamicObject newPositionDy, IDataModel m, Integer i) {
        if (newPositionDy == null) {
            return;
        }
        // Position types without a job property skip the rest of the method, so the job fields
        // keep their previous values. A job property that is present but empty clears them
        // instead.
        DataEntityPropertyCollection posProperties = newPositionDy.getDataEntityType().getProperties();
        List<String> proList = posProperties.stream().map(IMetadata::getName).collect(Collectors.toList());
        if (proList.contains("job")) {
            DynamicObject jobDy = newPositionDy.getDynamicObject("job");
            if (!HRObjectUtils.isEmpty(jobDy)) {
                m.setValue("aevaluationjob", jobDy, i);
                m.setValue("ba_po_job", jobDy, i);
                // The job is reloaded in full by its id from the hbjm_jobhr cache before
                // AJobHandler derives fields from it, rather than using the reference held on the
                // position.
                DynamicObject fullJobDy = BusinessDataServiceHelper.loadSingleFromCache(jobDy.getLong("id"), "hbjm_jobhr");
                AJobHandler.setJobDerivedFields(fullJobDy, m, i);
            } else {
                m.setValue("aevaluationjob", null, i);
                m.setValue("ba_po_job", null, i);
                AJobHandler.clearJobDerivedFields(m, i);
            }
        }
    }
}
