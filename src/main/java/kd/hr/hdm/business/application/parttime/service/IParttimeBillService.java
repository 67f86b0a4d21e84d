/*
 * Contract for single part-time application bills. It looks up organization chargers, rewrites
 * versioned basedata references to their boid, saves bills, guards the unsubmit operation and
 * discards the change records the bills produced.
 */
package kd.hr.hdm.business.application.parttime.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hdm.business.application.parttime.service.impl.ParttimeBillServiceImpl;

/**
 * 兼职申请单应用服务
 */
public interface IParttimeBillService {

    /**
     * Returns the shared ParttimeBillServiceImpl singleton.
     */
    static IParttimeBillService getInstance() {
        return ParttimeBillServiceImpl.INSTANCE;
    }

    /**
     * 行政组织负责人：负责人的任职经历id
     *
     * @param orgIds 行政组织boid
     */
    List<Long> getOrgChargers(List<Long> orgIds);

    /**
     * 单据引用的多版本基础资料改为引用其boid
     */
    void changeToBoId(DynamicObject bill);

    /**
     * Saves the bill through the part-time application repository without further checks.
     */
    void update(DynamicObject bill);

    /**
     * 撤销前校验：只能撤销已提交的单据，否则提示并取消操作
     */
    void beforeValidateUnSubmit(AbstractFormPlugin plugin, BeforeDoOperationEventArgs args, String billStatus);

    /**
     * 作废单据的兼职发放记录（人事变动记录）
     */
    void discardAffRecord(List<Long> billIds);
}
