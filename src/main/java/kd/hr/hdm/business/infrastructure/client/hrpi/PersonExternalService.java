/*
 * Builds card data for employee records. One query reads hrpi_empposorgrel rows by id, and each
 * row is flattened into a map of dates, organisation ids, position type and direct superiors. A
 * single shared instance is used.
 */
package kd.hr.hdm.business.infrastructure.client.hrpi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员服务：人员档案的卡片信息
 */
public class PersonExternalService {

    private static final PersonExternalService INSTANCE = new PersonExternalService();

    public static PersonExternalService getInstance() {
        return INSTANCE;
    }

    /**
     * 各档案（任职经历）的卡片信息：档案起止日期、公司、行政组织、岗位、职位、任职类型与直接上级
     *
     * @param erManFileIds 档案id
     */
    public List<Map<String, Object>> invokeGetCardFields(List<Long> erManFileIds) {
        // Ids with no matching row are left out, and the cards follow the order of the query
        // result rather than the order of the ids.
        DynamicObject[] files = new HRBaseServiceHelper("hrpi_empposorgrel").query("", new QFilter[] {new QFilter("id", "in", erManFileIds)});
        List<Map<String, Object>> cards = new ArrayList<>(files.length);
        for (DynamicObject file : files) {
            Map<String, Object> card = new HashMap<>(16);
            // The map keys are the names that card consumers expect, such as ba_po_adminorg_id, so
            // they differ from the source field names.
            card.put("id", file.getLong("id"));
            card.put("filestartdate", file.getDate("startdate"));
            card.put("fileenddate", file.getDate("enddate"));
            card.put("company_id", file.getLong("company.id"));
            card.put("ba_po_adminorg_id", file.getLong("adminorg.id"));
            card.put("ba_po_position_id", file.getLong("position.id"));
            card.put("job_id", file.getLong("job.id"));
            card.put("apositiontype", file.getString("apositiontype"));
            List<Map<String, Object>> superiors = new ArrayList<>();
            // superior is a multi-valued base data collection, and fbasedataid_id holds the
            // referenced person's id on each element.
            for (DynamicObject superior : file.getDynamicObjectCollection("superior")) {
                Map<String, Object> superiorInfo = new HashMap<>(2);
                superiorInfo.put("id", superior.getLong("fbasedataid_id"));
                superiors.add(superiorInfo);
            }
            // A record without superiors gets an empty list here, never null.
            card.put("superiorinfo", superiors);
            cards.add(card);
        }
        return cards;
    }
}
