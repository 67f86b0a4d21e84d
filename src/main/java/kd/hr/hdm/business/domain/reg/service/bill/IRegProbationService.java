/*
 * Declares the probation postponement work on regularization bills. Edit-time and view-time
 * postponement figures come back as maps keyed by field name. It also covers the displayed status
 * while a postponement query awaits feedback, whether the current user holds the bill's workflow
 * task, and in-memory setters for the ask result and the probation remark.
 */
package kd.hr.hdm.business.domain.reg.service.bill;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hdm.business.domain.reg.service.bill.impl.RegProbationServiceImpl;
import kd.hr.hdm.common.reg.enums.PostponeAskResultUpdateSourceEnum;
import kd.hr.hdm.common.reg.enums.ProbationRemarkUpdateSourceEnum;

/**
 * 试用期与延期转正
 */
public interface IRegProbationService {

    /**
     * Returns the shared singleton from the implementation class.
     */
    static IRegProbationService getInstance() {
        return RegProbationServiceImpl.INSTANCE;
    }

    /**
     * 编辑时按申请延长的试用期重新计算：延期后转正日期（postponedate）、延期后试用期（probationex、probationunitex）及其展示文本
     * （probationexview）；未录全时均为空
     */
    Map<String, Object> getPostponeInfoOfEdit(DynamicObject regBill);

    /**
     * 查看时的展示文本：申请延长的试用期（postponeprobationview）与延期后试用期（probationexview）
     */
    Map<String, Object> getPostponeInfoOfView(DynamicObject regBill);

    /**
     * 审批中且延期问询待反馈的单据展示为延期待确认，其余不变
     */
    String covertRegBillStatusByPostponeAskResult(String billStatus, Object postponeAskResult);

    /**
     * 当前用户是否正在处理该单据的流程任务（流程中可修改延期信息）
     */
    boolean fieldModifiedOfWorkFlow(IFormView view);

    /**
     * 按更新来源设置单据的延期问询结果（postponeaskresult），不保存
     */
    void setPostponeAskResult(DynamicObject[] regBills, PostponeAskResultUpdateSourceEnum source);

    /**
     * 按更新来源设置单据的试用期备注（probationremark），不保存；来源为空时不变
     */
    void setProbationRemark(DynamicObject[] regBills, ProbationRemarkUpdateSourceEnum source);
}
