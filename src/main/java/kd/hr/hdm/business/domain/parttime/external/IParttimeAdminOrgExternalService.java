/*
 * Declares the lookup of a user's permitted values in one data-permission dimension, and hands out
 * one shared implementation instance through getInstance.
 */
package kd.hr.hdm.business.domain.parttime.external;

import java.util.List;

import kd.hr.hdm.business.domain.parttime.external.impl.ParttimeAdminOrgExternalServiceImpl;

/**
 * 兼职用到的组织服务：用户的数据权限维度值
 */
public interface IParttimeAdminOrgExternalService {

    static IParttimeAdminOrgExternalService getInstance() {
        return ParttimeAdminOrgExternalServiceImpl.INSTANCE;
    }

    /**
     * 用户在单据上某一数据权限维度（如组织体系 orgdesign）可用的值；全部可用时为空列表
     */
    List<Long> invokeGetEntityDimValue(Long userId, String appId, String entityNumber, String permItemId, String dimension);
}
