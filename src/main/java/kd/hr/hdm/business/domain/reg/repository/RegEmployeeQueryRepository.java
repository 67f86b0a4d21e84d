package kd.hr.hdm.business.domain.reg.repository;

import kd.bos.orm.query.QFilter;

/**
 * 转正选人的员工查询
 */
public class RegEmployeeQueryRepository {

    /**
     * 员工的当前版本
     */
    public static final QFilter IS_CURR_FILTER = new QFilter("iscurrentversion", "=", "1");

    private RegEmployeeQueryRepository() {
    }
}
