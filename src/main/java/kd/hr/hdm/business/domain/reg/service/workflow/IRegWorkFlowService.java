/*
 * Exposes the workflow lookup for regularization bills: the static accessor returns the single
 * shared implementation, which maps business keys to process instance ids.
 */
package kd.hr.hdm.business.domain.reg.service.workflow;

import java.util.List;
import java.util.Map;

import kd.hr.hdm.business.domain.reg.service.workflow.impl.RegWorkFlowServiceImpl;

/**
 * 转正单的审批流程
 */
public interface IRegWorkFlowService {

    static IRegWorkFlowService getInstance() {
        return RegWorkFlowServiceImpl.INSTANCE;
    }

    /**
     * 各单据（业务主键）的流程实例id，没有流程的不在结果中
     */
    Map<String, Long> getProcessInstanceIdsByBusinessKeys(List<String> businessKeys);
}
