/*
 * Stand-in of the job application's job service, on the job rows (hbjm_jobhr). A job is found by
 * its id, or else as the current version of that business-object id. The long name of a job's
 * class joins the names of its class and the classes above it (parent) from the top, with "/".
 * The grade and level range of a job are its lowest and highest grade and level.
 */
package standin.hrmp.hbjm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.api.HrApiResponse;
import standin.Store;

public class IHBJMJobService {

    public Map<Long, String> queryJobClassLongName(List<Long> jobIds, Date date) {
        Map<Long, String> result = new HashMap<>();
        for (Long jobId : jobIds) {
            DynamicObject job = job(jobId);
            if (job != null && job.getDynamicObject("jobclass") != null) {
                result.put(jobId, longName(job.getDynamicObject("jobclass")));
            }
        }
        return result;
    }

    public Map<Long, Map<String, Object>> queryJobGradeRange(List<Long> jobIds, Date date) {
        return scheme(jobIds, "jobgradescm", "jobGradeScmId");
    }

    public Map<Long, Map<String, Object>> queryJobLevelRange(List<Long> jobIds, Date date) {
        return scheme(jobIds, "joblevelscm", "jobLevelScmId");
    }

    /** Each job's range of grades and levels with their schemes, in an answer of the service. */
    public HrApiResponse queryJobLevelGradeRangeByIds(List<Long> jobIds) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Long jobId : jobIds) {
            DynamicObject job = job(jobId);
            Map<String, Object> range = new HashMap<>();
            range.put("jobId", jobId);
            range.put("success", true);
            range.put("exist", job != null);
            if (job != null) {
                range.put("jobNumber", job.getString("number"));
                range.put("jobName", job.getString("name"));
                range.put("createOrg", job.getDynamicObject("createorg"));
                range.put("jobseq", job.getDynamicObject("jobseq"));
                range.put("jobfamily", job.getDynamicObject("jobfamily"));
                range.put("jobclass", job.getDynamicObject("jobclass"));
                for (String field : new String[] {"joblevelscm", "joblowlevel", "jobhighlevel", "jobgradescm", "joblowgrade", "jobhighgrade"}) {
                    range.put(field, job.getDynamicObject(field));
                }
            }
            data.add(range);
        }
        return new HrApiResponse(data);
    }

    private static Map<Long, Map<String, Object>> scheme(List<Long> jobIds, String field, String key) {
        Map<Long, Map<String, Object>> result = new HashMap<>();
        for (Long jobId : jobIds) {
            DynamicObject job = job(jobId);
            if (job != null) {
                Map<String, Object> range = new HashMap<>();
                range.put(key, job.getLong(field + "_id"));
                result.put(jobId, range);
            }
        }
        return result;
    }

    private static DynamicObject job(Long jobId) {
        DynamicObject job = Store.get().load("hbjm_jobhr", jobId);
        if (job != null) {
            return job;
        }
        List<DynamicObject> versions = Store.get().query("hbjm_jobhr", new QFilter("boid", "=", jobId),
            new QFilter("iscurrentversion", "=", Boolean.TRUE));
        return versions.isEmpty() ? null : versions.get(0);
    }

    private static String longName(DynamicObject jobClass) {
        List<String> names = new ArrayList<>();
        Set<Object> seen = new HashSet<>();
        for (DynamicObject current = jobClass; current != null && seen.add(current.getPkValue()); current = current.getDynamicObject("parent")) {
            names.add(current.getString("name"));
        }
        Collections.reverse(names);
        return String.join("/", names);
    }
}
