/*
 * Enriches each page of a mobile list whose rows reference a tutor employee. The tutors' primary
 * employee-position-organization relations are queried once per page, four string properties are
 * registered on the row type, and they are filled with admin org, position, company and job names.
 * packageData then formats the list columns of the same keys from those properties.
 * beforePackageData must run first, because it creates the properties that packageData checks for.
 */
package kd.hr.hdm.formplugin.reg.mobile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseMobList;
import kd.hrmp.hrpi.business.application.service.IEmpPosOrgRelApplicationService;

/**
 * 员工列表插件
 */
public final class EmpTutorMobListPlugin extends HRDataBaseMobList {
    /**
     * Each name is both a registered row property and a list column key handled in packageData.
     */
    private static final String[] SHOW_PROPERTIES = new String[]{"adminorgtext", "companytext", "jobtext", "positiontext"};

    public void beforePackageData(BeforePackageDataEvent evt) {
        DynamicObjectCollection dataList = evt.getPageData();
        // One tutor id per row; a tutor appearing on several rows is listed several times.
        List<Long> employeeIdList = new ArrayList<>(dataList.size());
        dataList.forEach(data -> {
            employeeIdList.add(data.getLong("tutor.id"));
        });
        DynamicObject[] primaryEmpPosOrgRels = IEmpPosOrgRelApplicationService.getInstance().queryPrimaryEmpPosOrgRelByEmployeeIds(employeeIdList, "employee,company,job,adminorg,position");
        // When no relation is found, the properties are never registered, so packageData's
        // containsProperty checks fail and these columns keep their default formatting.
        if (HRArrayUtils.isNotEmpty(primaryEmpPosOrgRels)) {
            // Relations are keyed by employee id. If an employee has more than one relation, the
            // merge function keeps the first.
            Map<Long, DynamicObject> primaryEmpPosOrgRelMap = Arrays.stream(primaryEmpPosOrgRels)
                    .collect(Collectors.toMap(primaryEmpPosOrgRel -> primaryEmpPosOrgRel.getLong("employee.id"),
                    primaryEmpPosOrgRel -> primaryEmpPosOrgRel, (first, second) -> first));
            registerCommonProp(dataList);
            dataList.forEach(data -> {
                long employeeId = data.getLong("tutor.id");
                DynamicObject primaryEmpPosOrgRel = primaryEmpPosOrgRelMap.get(employeeId);
                // A row whose tutor has no relation keeps the empty-string default of each
                // property.
                if (!HRObjectUtils.isEmpty(primaryEmpPosOrgRel)) {
                    data.set("adminorgtext", primaryEmpPosOrgRel.getString("adminorg.name"));
                    data.set("positiontext", primaryEmpPosOrgRel.getString("position.name"));
                    data.set("companytext", primaryEmpPosOrgRel.getString("company.name"));
                    data.set("jobtext", primaryEmpPosOrgRel.getString("job.name"));
                }

            });
        }
    }

    /**
     * Properties are added to the type shared by all rows of the page, so every row gains them at
     * once. Names already present are skipped, so repeated pages do not register them twice.
     */
    private void registerCommonProp(DynamicObjectCollection dataList) {
        DynamicObjectType type = dataList.getDynamicObjectType();
        Arrays.stream(SHOW_PROPERTIES).forEach(propertyName -> {
            if (HRObjectUtils.isEmpty(type.getProperty(propertyName))) {
                DynamicSimpleProperty dynamicSimpleProperty = new DynamicSimpleProperty(propertyName, String.class, "");
                type.registerSimpleProperty(dynamicSimpleProperty);
            }
        });
    }

    public void packageData(PackageDataEvent evt) {
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) evt.getSource();
        String key = columnDesc.getKey();
        switch (key) {
            case "adminorgtext": {
                // The containsProperty check covers pages where registration was skipped because
                // no relation was found.
                if (evt.getRowData().containsProperty("adminorgtext")) {
                    String adminOrg = evt.getRowData().getString("adminorgtext");
                    evt.setFormatValue(adminOrg);
                }
                break;
            }
            case "positiontext": {
                if (evt.getRowData().containsProperty("positiontext")) {
                    String position = evt.getRowData().getString("positiontext");
                    evt.setFormatValue(position);
                }
                break;
            }
            case "companytext": {
                if (evt.getRowData().containsProperty("companytext")) {
                    String company = evt.getRowData().getString("companytext");
                    evt.setFormatValue(company);
                }
                break;
            }
            case "jobtext": {
                if (evt.getRowData().containsProperty("jobtext")) {
                    String job = evt.getRowData().getString("jobtext");
                    evt.setFormatValue(job);
                }
                break;
            }
            // Other columns keep the platform's formatting.
            default:
        }
    }
}
