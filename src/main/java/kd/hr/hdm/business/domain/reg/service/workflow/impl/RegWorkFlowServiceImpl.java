/*
 * Answers the workflow lookup with one query on wf_processinstance, filtering businesskey with an
 * in-list and putting the businesskey and id of each row into a HashMap.
 */
package kd.hr.hdm.business.domain.reg.service.workflow.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.domain.reg.service.workflow.IRegWorkFlowService;

public class RegWorkFlowServiceImpl implements IRegWorkFlowService {

    public static final RegWorkFlowServiceImpl INSTANCE = new RegWorkFlowServiceImpl();

    @Override
    public Map<String, Long> getProcessInstanceIdsByBusinessKeys(List<String> businessKeys) {
        Map<String, Long> instanceIds = new HashMap<>();
        DynamicObject[] instances = new HRBaseServiceHelper("wf_processinstance").query("id,businesskey",
            new QFilter[] {new QFilter("businesskey", "in", businessKeys)});
        for (DynamicObject instance : instances) {
            // Keys without an instance row get no entry; if two rows share a business key, the
            // later put overwrites the earlier id.
            instanceIds.put(instance.getString("businesskey"), instance.getLong("id"));
        }
        return instanceIds;
    }
}
