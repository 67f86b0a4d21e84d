/*
 * Declares the transfer bill domain operations: persistence pass-throughs plus form helpers that
 * set the main org, look up org chargers, toggle job fields, default the evaluation job and fill
 * transfer-in labels, all reached through one shared instance.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferBillServiceImpl;

/**
 * 调动单领域服务
 */
public interface ITransferBillService {

    static ITransferBillService getInstance() {
        return TransferBillServiceImpl.INSTANCE;
    }

    /**
     * fields is a comma-separated property list, and pk is the bill's primary key.
     */
    DynamicObject queryOne(String fields, Object pk);

    DynamicObject[] query(String fields, QFilter[] filters);

    /**
     * Saves all given bills in one batch.
     */
    void update(List<DynamicObject> bills);

    /**
     * 设置变更后主业务组织：取变更后行政组织所属的业务组织
     */
    void setAMainOrg(List<DynamicObject> bills);

    /**
     * 行政组织负责人：负责人的任职经历id
     *
     * @param orgIds 行政组织boid
     */
    List<Long> getOrgChargers(List<Long> orgIds);

    /**
     * 修改状态下按已填的值开放调入职位信息：有职务组织时开放测评职务与职等、职级方案，有方案时开放职等、职级
     */
    void setAJobInfoEnable(IFormView view);

    /**
     * 员工本人发起（我要调动）的调动单
     */
    DynamicObject[] getMyTransferBills(long employeeId);

    /**
     * 测评职务为空时默认取调入职务
     */
    void setDefaultAEvaluationJobInfo(IDataModel model);

    /**
     * 调入信息标签：标签显示对应基础资料字段的名称，字段为空时显示“-”
     *
     * @param labelMap 标签标识与字段标识
     */
    void setTransferInLabel(IFormView view, Map<String, String> labelMap);
}
