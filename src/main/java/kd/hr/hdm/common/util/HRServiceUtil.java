/*
 * Reads employee position records from hrpi_empposorgrel. One query finds a person's current
 * primary record. The other turns a record id into a map of the ids it points to, plus the
 * chargers of its administrative org queried from the org service.
 */
package kd.hr.hdm.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.infrastructure.client.haos.AdminOrgExternalService;

/**
 * 人员档案查询
 */
public final class HRServiceUtil {

    private static final String EMPPOSORGREL = "hrpi_empposorgrel";

    private HRServiceUtil() {
    }

    /**
     * 人员当前的主任职档案，没有时为null
     */
    public static DynamicObject getPrimaryErmanFile(Long personId) {
        // All three filters must hold: the employee matches, the record is primary, and it is
        // current data.
        return new HRBaseServiceHelper(EMPPOSORGREL).queryOne("", new QFilter[] {new QFilter("employee", "=", personId),
            new QFilter("isprimary", "=", Boolean.TRUE), new QFilter("iscurrentdata", "=", Boolean.TRUE)}, null);
    }

    /**
     * 档案信息：公司、行政组织、岗位、职位、工作地，及所在组织的负责人（chargeinfo，各负责人任职经历id）
     */
    public static Map<String, Object> getErManFileById(Long erManFileId) {
        Map<String, Object> erManFile = new HashMap<>(16);
        // An unknown id returns the empty map, never null.
        DynamicObject file = new HRBaseServiceHelper(EMPPOSORGREL).queryOne("", erManFileId);
        if (file == null) {
            return erManFile;
        }
        erManFile.put("company_id", file.getLong("company.id"));
        erManFile.put("adminorg_id", file.getLong("adminorg.id"));
        erManFile.put("position_id", file.getLong("position.id"));
        erManFile.put("job_id", file.getLong("job.id"));
        erManFile.put("location_id", file.getLong("workplace.id"));
        List<Map<String, Object>> chargeInfo = new ArrayList<>();
        // Chargers are looked up by the org's boid, not its id. Each charger id becomes a one-key
        // map, so chargers 5 and 9 give chargeinfo [{id=5}, {id=9}].
        for (Long charger : AdminOrgExternalService.getInstance().queryOrgChargers(Collections.singletonList(file.getLong("adminorg.boid")))) {
            Map<String, Object> info = new HashMap<>(2);
            info.put("id", charger);
            chargeInfo.add(info);
        }
        erManFile.put("chargeinfo", chargeInfo);
        return erManFile;
    }
}
