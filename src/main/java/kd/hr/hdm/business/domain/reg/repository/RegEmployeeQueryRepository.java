/*
 * Holds reusable employee filters and looks up current-version employees in hrpi_employee by
 * employee number.
 */
package kd.hr.hdm.business.domain.reg.repository;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正选人的员工查询
 */
public class RegEmployeeQueryRepository {

    /**
     * 员工的当前版本
     */
    public static final QFilter IS_CURR_FILTER = new QFilter("iscurrentversion", "=", "1");

    /**
     * 有主任职
     */
    public static final QFilter PRIMARY_FILTER = new QFilter("hrpi_assignment.isprimary", "=", "1");

    /**
     * 在职
     */
    public static final QFilter IS_HIRE_FILTER = new QFilter("hrpi_empentrel.ishired", "=", "1");

    private static final RegEmployeeQueryRepository INSTANCE = new RegEmployeeQueryRepository();

    /**
     * The private constructor leaves getInstance as the only way to obtain this repository.
     */
    private RegEmployeeQueryRepository() {
    }

    public static RegEmployeeQueryRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 工号为这些的当前版本员工
     */
    public DynamicObject[] queryEmployeeByNumber(String fields, Set<String> numbers) {
        // A new helper is created on each call, and the current-version filter keeps older
        // versions of the same employees out of the result.
        return new HRBaseServiceHelper("hrpi_employee").query(fields, new QFilter[] {new QFilter("empnumber", "in", numbers), IS_CURR_FILTER});
    }
}
