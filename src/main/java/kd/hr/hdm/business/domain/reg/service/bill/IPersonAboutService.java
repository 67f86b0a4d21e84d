/*
 * Declares the person queries used around regularization: card fields for one or many employees or
 * assignments, current trial-period data, employment-relation records, and checks for quitting and
 * trial status. The getCardFields overloads differ in how they handle a person who is absent or
 * has left. The DynamicObject form gives an empty map, the Long form gives null, and the list form
 * leaves the person out. getInstance returns the shared implementation, so callers never construct
 * it.
 */
package kd.hr.hdm.business.domain.reg.service.bill;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.reg.service.bill.impl.PersonAboutServiceImpl;

/**
 * 人员相关信息：人员卡片、入离职信息与试用期
 */
public interface IPersonAboutService {

    static IPersonAboutService getInstance() {
        return PersonAboutServiceImpl.INSTANCE;
    }

    /**
     * 在职人员的卡片字段，人员为空或已离职时为空映射
     */
    Map<String, Object> getCardFields(DynamicObject employee);

    /**
     * 在职人员的卡片字段，人员不存在或已离职时为 null
     */
    Map<String, Object> getCardFields(Long employeeId);

    /**
     * 各人员的卡片字段（在职人员），人员不存在或已离职的不取
     */
    List<Map<String, Object>> getCardFields(List<Long> employeeIds);

    /**
     * 人员的卡片字段，离职人员也取
     */
    Map<String, Object> getCardFieldsIncludeDepart(Long employeeId);

    /**
     * 各任职所属人员的卡片字段，按任职id
     */
    Map<Long, Map<String, Object>> getCardFields(DynamicObject[] assignments);

    /**
     * 各任职的卡片字段与发起转正所需的id（人事管理组织、行政组织、岗位、职位、劳动关系类型），按任职id
     */
    Map<Long, Map<String, Object>> getCardFieldsByAssignment(List<Long> assignmentIds);

    /**
     * 各人员当前试用期的转正信息：试用期信息id、人员、试用开始日期、试用期及单位、预计转正日期、转正状态
     */
    List<Map<String, Object>> batchBuildRegInfo(List<Long> employeeIds);

    /**
     * 试用期的劳动关系状态
     */
    List<Long> getTrialLaborRelStatusIds();

    /**
     * 人员当前的入离职信息，按人员id
     */
    Map<Long, DynamicObject> getEmpEntRelByEmpId(List<Long> employeeIds);

    /**
     * 没有入离职信息或劳动关系状态不在职即为离职
     */
    boolean isQuit(DynamicObject empEntRel);

    /**
     * 人员当前的劳动关系状态是否为试用
     */
    boolean isTrialPeriod(long employeeId);

    /**
     * 各人员当前的劳动关系状态是否为试用，按人员id
     */
    Map<Long, Boolean> isTrialPeriod(List<Long> employeeIds);

    /**
     * 单据上的人员是否有流程中的离职申请
     */
    boolean isExistQuiting(DynamicObject bill);

    /**
     * 人员的试用期信息，onlyCurrent 时只取当前的
     */
    DynamicObject[] queryTrialPeriodByEmployeeId(List<Long> employeeIds, boolean onlyCurrent);

    /**
     * 人员当前的试用期信息，按人员id
     */
    Map<Long, DynamicObject> getTrialPeriodByEmpId(List<Long> employeeIds);
}
