/*
 * Supplies the workflow participant for the postponement confirmation step as the system user of
 * the person on the bill. The business key is parsed as the bill id and the bill's ermanfile is
 * read. The person id from that file is mapped to a user id, and that single user is returned.
 */
package kd.hr.hdm.formplugin.reg.workflow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.hr.hdm.business.application.reg.service.helper.RegPeronalBillHelper;
import kd.hr.hdm.business.domain.reg.repository.RegBaseBillRepository;

/**
 * <p> 获取候选人Id：取单据人员对应的系统用户
 */
public class RegPostponeConfirmAllocationPlugin implements IWorkflowPlugin {
    private static final Log LOGGER = LogFactory.getLog(RegPostponeConfirmAllocationPlugin.class);
    private static final String SELECT_PROPERTIES = "ermanfile";
    @Override
    public List<Long> calcUserIds(AgentExecution execution) {
        // 流程实例单据id
        String businessKey = execution.getBusinessKey();
        LOGGER.info("get businessKey:", businessKey);
        if (StringUtils.isEmpty(businessKey)) {
            // Every failure case returns an empty list rather than throwing; a non-numeric key
            // would still fail in Long.parseLong.
            return new ArrayList<>();
        }

        // 查询流程实例单据
        DynamicObject regObject = RegBaseBillRepository.getInstance().queryOne(SELECT_PROPERTIES, Long.parseLong(businessKey));
        if (Objects.isNull(regObject)) {
            LOGGER.error("get businessKey is error,query nothing", businessKey);
            return new ArrayList<>();
        }

        // 查询流程实例单据人员
        long personId = regObject.getLong(SELECT_PROPERTIES + ".person.id");
        Map<Long, Long> userIdMap = RegPeronalBillHelper.getInstance().queryUserIdMap(Collections.singletonList(personId));
        Long sysUerId = userIdMap.get(personId);
        // A missing or zero user id means the person has no linked system user.
        if (Objects.isNull(sysUerId) || sysUerId == 0L) {
            LOGGER.error("get sysUser is exception,param is", personId);
            return new ArrayList<>();
        }

        return Collections.singletonList(sysUerId);
    }
}
