/*
 * Carries the settings for loading a batch bill between the steps that build it. Three values
 * describing the employee source and the entry are fixed at construction. The remaining fields are
 * set and read through plain accessors while one load is in progress. Getters and setters store
 * and return the same list, map and set objects, so a change made through a returned collection
 * changes this object as well.
 */
package kd.hr.hdm.common.parttime.entity;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 批量单据描述：人员来源与人员字段、批量单据与单据体、单人单据及分录单据的实体，以及一次装载过程中的单据、行号与字段
 */
public class BatchBillAttEntity {

    /**
     * 人员数据的实体：hrpi_employee 或 hrpi_empposorgrel
     */
    private final String employeeType;

    /**
     * 单据体上的人员字段
     */
    private final String mulEmployeeKey;

    /**
     * 批量单据的单据体
     */
    private final String batchEntryName;

    /**
     * The entity of the batch bill itself, as opposed to its entry.
     */
    private String batchEntityName;

    /**
     * The entity of the single-person bill that each batch row corresponds to.
     */
    private String singleEntityName;

    /**
     * The entity behind the batch bill's entry rows.
     */
    private String batchEntryEntityName;

    /**
     * The key of the operation that the load is running for.
     */
    private String operateKey;

    /**
     * Extra parameters for the current load. The same map is held by reference.
     */
    private Map<String, Object> paramMap;

    /**
     * The row currently being processed. It stays null until a row index is set.
     */
    private Integer rowIndex;

    /**
     * The bills built during the load. The list passed in is kept, not copied.
     */
    private List<DynamicObject> billDys;

    /**
     * The names of the properties that belong to the batch bill entry.
     */
    private Set<String> batchBillEntryPropSet;

    /**
     * The property on the single bill that is being filled in.
     */
    private String singlePropName;

    /**
     * The name of the entry field property. It is stored only through its setter.
     */
    private String entryFieldPropName;

    public BatchBillAttEntity(String employeeType, String mulEmployeeKey, String batchEntryName) {
        this.employeeType = employeeType;
        this.mulEmployeeKey = mulEmployeeKey;
        this.batchEntryName = batchEntryName;
    }

    public String getEmployeeType() {
        return employeeType;
    }

    public String getMulEmployeeKey() {
        return mulEmployeeKey;
    }

    public String getBatchEntryName() {
        return batchEntryName;
    }

    public String getBatchEntityName() {
        return batchEntityName;
    }

    public void setBatchEntityName(String batchEntityName) {
        this.batchEntityName = batchEntityName;
    }

    public String getSingleEntityName() {
        return singleEntityName;
    }

    public void setSingleEntityName(String singleEntityName) {
        this.singleEntityName = singleEntityName;
    }

    public String getBatchEntryEntityName() {
        return batchEntryEntityName;
    }

    public void setBatchEntryEntityName(String batchEntryEntityName) {
        this.batchEntryEntityName = batchEntryEntityName;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<String, Object> paramMap) {
        this.paramMap = paramMap;
    }

    public Integer getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(Integer rowIndex) {
        this.rowIndex = rowIndex;
    }

    public List<DynamicObject> getBillDys() {
        return billDys;
    }

    public void setBillDys(List<DynamicObject> billDys) {
        this.billDys = billDys;
    }

    public Set<String> getBatchBillEntryPropSet() {
        return batchBillEntryPropSet;
    }

    public void setBatchBillEntryPropSet(Set<String> batchBillEntryPropSet) {
        this.batchBillEntryPropSet = batchBillEntryPropSet;
    }

    public String getSinglePropName() {
        return singlePropName;
    }

    public void setSinglePropName(String singlePropName) {
        this.singlePropName = singlePropName;
    }

    public void setEntryFieldPropName(String entryFieldPropName) {
        this.entryFieldPropName = entryFieldPropName;
    }
}
