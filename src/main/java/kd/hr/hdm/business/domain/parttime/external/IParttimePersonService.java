/*
 * Declares the lookup of one part-time employment record as a plain map. getInstance returns the
 * single shared implementation instance.
 */
package kd.hr.hdm.business.domain.parttime.external;

import java.util.Map;

import kd.hr.hdm.business.domain.parttime.external.impl.ParttimePersonServiceImpl;

/**
 * 兼职人员服务：人员的兼职档案
 */
public interface IParttimePersonService {

    static IParttimePersonService getInstance() {
        return ParttimePersonServiceImpl.INSTANCE;
    }

    /**
     * 兼职档案（兼职的任职经历）：id、人员、业务状态（1 生效中）、开始与结束日期；不存在时为空
     */
    Map<String, Object> getErManFile(Long erManFileId);
}
