/*
 * Records postponement confirmation times and results on the regularization bill each time the
 * workflow notifies this node. With no audit result yet, the node is being entered, so the start
 * time is set and the end time cleared; once a result exists, the end time is set. The result then
 * chooses the sources passed to the probation service before the bill is saved, all inside one
 * transaction.
 */
package kd.hr.hdm.formplugin.reg.workflow;

import java.util.Date;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.api.constants.WFAuditResultTypeEnum;
import kd.bos.workflow.api.constants.WFTaskResultEnum;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hdm.business.domain.reg.repository.RegBaseBillRepository;
import kd.hr.hdm.business.domain.reg.service.bill.IRegProbationService;
import kd.hr.hdm.common.reg.enums.PostponeAskResultUpdateSourceEnum;
import kd.hr.hdm.common.reg.enums.ProbationRemarkUpdateSourceEnum;

/**
 * 转正延期确认节点
 * <p>1.进入节点时记录延期开始时间，节点处理后记录延期结束时间。
 * <p>2.根据审批结果（同意/不同意）更新延期问询结果及试用期备注。
 */
public class RegPostponeConfirmPlugin implements IWorkflowPlugin {
    private static final Log LOGGER = LogFactory.getLog(RegPostponeConfirmPlugin.class);
    private static final String SELECT_PROPERTIES = "regcategory,postponeaskresult,probationremark,postponeaskstarttime,postponeaskendtime";

    @Override
    public void notify(AgentExecution execution) {
        // TX.required joins or opens a transaction; every path, including the early returns,
        // closes the handle in finally.
        TXHandle txHandle = TX.required();
        try {
            // 流程实例单据id
            String businessKey = execution.getBusinessKey();
            LOGGER.info("get businessKey:", businessKey);
            if (StringUtils.isEmpty(businessKey)) {
                return;
            }

            // 查询流程实例单据 并设置延期开始时间，延期结束时间
            DynamicObject regObject = RegBaseBillRepository.getInstance().queryOne(SELECT_PROPERTIES, Long.parseLong(businessKey));
            if (Objects.isNull(regObject)) {
                LOGGER.error("get businessKey is error,query nothing", businessKey);
                return;
            }
            Object currentTaskResult = execution.getCurrentTaskResult(WFTaskResultEnum.auditType);
            if(HRObjectUtils.isEmpty(currentTaskResult)) {
                regObject.set("postponeaskstarttime", new Date());
                // Clearing the end time matters on re-entry, so the postponement list provider
                // measures the new span up to now rather than reusing an old end.
                regObject.set("postponeaskendtime", null);
            } else {
                regObject.set("postponeaskendtime", new Date());
            }
            // Defaults to the node-entry source; a reject result switches it to disagree and an
            // approve result to agree, while any other value keeps the default.
            PostponeAskResultUpdateSourceEnum postponeAskResultUpdateSourceEnum = PostponeAskResultUpdateSourceEnum.ENTER_POSTPONE_CONFIRM_NODE;
            // Stays null unless the result is approve, and is then passed as null to
            // setProbationRemark.
            ProbationRemarkUpdateSourceEnum probationRemarkUpdateSourceEnum = null;
            if (HRObjectUtils.equals(currentTaskResult, WFAuditResultTypeEnum.reject.getValue())) {
                postponeAskResultUpdateSourceEnum = PostponeAskResultUpdateSourceEnum.PERSONNEL_DISAGREE;
            }
            if (HRObjectUtils.equals(currentTaskResult, WFAuditResultTypeEnum.approve.getValue())) {
                postponeAskResultUpdateSourceEnum = PostponeAskResultUpdateSourceEnum.PERSONNEL_AGREE;
                probationRemarkUpdateSourceEnum = ProbationRemarkUpdateSourceEnum.PERSONNEL_AGREE;
            }
            IRegProbationService.getInstance().setPostponeAskResult(new DynamicObject[]{regObject}, postponeAskResultUpdateSourceEnum);
            IRegProbationService.getInstance().setProbationRemark(new DynamicObject[]{regObject}, probationRemarkUpdateSourceEnum);
            // Saved after both service calls so their changes to the bill are written in the same
            // update.
            RegBaseBillRepository.getInstance().updateOne(regObject);
        } catch (Exception e) {
            LOGGER.error("RegPostponeConfirmPlugin notify error", e);
            // Marking rollback and rethrowing undoes the bill update and lets the workflow engine
            // see the failure.
            txHandle.markRollback();
            throw e;
        } finally {
            txHandle.close();
        }
    }

}
