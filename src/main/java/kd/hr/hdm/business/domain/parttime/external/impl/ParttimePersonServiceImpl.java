/*
 * Reads one employment-relation row from hrpi_empposorgrel by id and copies five of its fields
 * into a map keyed by plain names. When no row matches, the map comes back empty rather than null.
 */
package kd.hr.hdm.business.domain.parttime.external.impl;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.domain.parttime.external.IParttimePersonService;

public class ParttimePersonServiceImpl implements IParttimePersonService {

    public static final ParttimePersonServiceImpl INSTANCE = new ParttimePersonServiceImpl();

    @Override
    public Map<String, Object> getErManFile(Long erManFileId) {
        Map<String, Object> erManFile = new HashMap<>(8);
        // Only the listed fields are queried, so only they can be copied below.
        DynamicObject file = new HRBaseServiceHelper("hrpi_empposorgrel").queryOne("id,employee,businessstatus,startdate,enddate", erManFileId);
        if (file != null) {
            erManFile.put("id", file.getLong("id"));
            // The referenced employee is reduced to its id under the key employee_id.
            erManFile.put("employee_id", file.getLong("employee.id"));
            erManFile.put("businessstatus", file.getString("businessstatus"));
            erManFile.put("startdate", file.getDate("startdate"));
            erManFile.put("enddate", file.getDate("enddate"));
        }
        return erManFile;
    }
}
