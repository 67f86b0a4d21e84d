/*
 * Pairs one employee's file card map with a fresh ValidateContext, so that batch regularization
 * checks can record results per employee. genBatchRegValidateWrapper creates one wrapper per card
 * map. The Consumer returned by matchEmployeeAttachInfo then fills in each wrapper's probation
 * data by employee id, so it has to be applied before employeeAttachInfo is read.
 */
package kd.hr.hdm.business.application.reg.service.helper.validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.hr.hdm.business.application.transfer.dto.ValidateContext;

/**
 * 批量发起转正时一名员工的数据（人员卡片信息与试用期信息）及其校验结果
 */
public class BatchRegValidateWrapper {

    private final RegInfo data;

    /**
     * Each wrapper owns its own context, which starts empty.
     */
    private final ValidateContext validateContext = new ValidateContext();

    public BatchRegValidateWrapper(Map<String, Object> ermanfileMap) {
        this.data = new RegInfo(ermanfileMap);
    }

    /**
     * 每名员工的卡片信息包装为一条
     */
    public static List<BatchRegValidateWrapper> genBatchRegValidateWrapper(List<Map<String, Object>> empInfoList) {
        List<BatchRegValidateWrapper> wrappers = new ArrayList<>(empInfoList.size());
        empInfoList.forEach(empInfo -> wrappers.add(new BatchRegValidateWrapper(empInfo)));
        return wrappers;
    }

    /**
     * 按人员（employee 与卡片的 employee_id）把试用期信息配给各条
     */
    public static Consumer<List<BatchRegValidateWrapper>> matchEmployeeAttachInfo(List<Map<String, Object>> employeeAttachInfo) {
        return wrappers -> wrappers.forEach(wrapper -> {
            Object employeeId = wrapper.getData().getErmanfileMap().get("employee_id");
            // Compares the card's employee_id with the attach map's employee value using
            // Objects.equals, so both values must be of the same type to match. Only the first
            // match is used, and no match leaves the empty default map in place.
            employeeAttachInfo.stream().filter(info -> Objects.equals(info.get("employee"), employeeId)).findFirst()
                .ifPresent(info -> wrapper.getData().setEmployeeAttachInfo(info));
        });
    }

    public RegInfo getData() {
        return data;
    }

    public ValidateContext getValidateContext() {
        return validateContext;
    }

    /**
     * 员工的卡片信息（ermanfileMap）与试用期信息（employeeAttachInfo）
     */
    public static class RegInfo {

        private final Map<String, Object> ermanfileMap;

        /**
         * Starts as an empty map, so a lookup on an unmatched employee returns null instead of
         * throwing.
         */
        private Map<String, Object> employeeAttachInfo = new HashMap<>();

        RegInfo(Map<String, Object> ermanfileMap) {
            this.ermanfileMap = ermanfileMap;
        }

        public Map<String, Object> getErmanfileMap() {
            return ermanfileMap;
        }

        public Map<String, Object> getEmployeeAttachInfo() {
            return employeeAttachInfo;
        }

        public void setEmployeeAttachInfo(Map<String, Object> employeeAttachInfo) {
            this.employeeAttachInfo = employeeAttachInfo;
        }
    }
}
