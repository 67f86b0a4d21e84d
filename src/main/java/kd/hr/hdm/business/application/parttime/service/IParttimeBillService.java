package kd.hr.hdm.business.application.parttime.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.application.parttime.service.impl.ParttimeBillServiceImpl;

/**
 * 兼职申请单应用服务
 */
public interface IParttimeBillService {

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

    void update(DynamicObject bill);
}
