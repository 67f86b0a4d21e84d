/*
 * Queries job data through the hbjm application's IHBJMJobService by using a single shared
 * instance. Each method forwards the ids and the effective date unchanged and casts the reply to
 * the expected map type. Because these casts are unchecked, an entry of the wrong type only fails
 * when a caller reads it.
 */
package kd.hr.hdm.business.infrastructure.client.hbjm;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 职位服务：调用职位体系应用的职位服务
 */
public class JobExternalService {

    private static final JobExternalService INSTANCE = new JobExternalService();

    public static JobExternalService getInstance() {
        return INSTANCE;
    }

    /**
     * 职位的职位类别多层级名称，以职位id为键
     */
    @SuppressWarnings("unchecked")
    public Map<Long, String> invokeQueryJobClassLongNameByJobAndBsedToMap(List<Long> jobIds, Date bsed) {
        // The ids and bsed are passed through without defaults, so a null date reaches the remote
        // service as null.
        return (Map<Long, String>) HRMServiceHelper.invokeHRMPService("hbjm", "IHBJMJobService", "queryJobClassLongName",
            new Object[] {jobIds, bsed});
    }

    /**
     * 职位的职等范围，含职等方案id（jobGradeScmId），以职位id为键
     */
    @SuppressWarnings("unchecked")
    public Map<Long, Map<String, Object>> queryJobGradeRangeByJobBoIds(List<Long> jobBoIds, Date bsed) {
        // The ids are job business object ids. The range map for each job carries jobGradeScmId
        // along with the range.
        return (Map<Long, Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hbjm", "IHBJMJobService", "queryJobGradeRange",
            new Object[] {jobBoIds, bsed});
    }

    /**
     * 职位的职级范围，含职级方案id（jobLevelScmId），以职位id为键
     */
    @SuppressWarnings("unchecked")
    public Map<Long, Map<String, Object>> queryJobLevelRangeByJobBoIds(List<Long> jobBoIds, Date bsed) {
        // This has the same shape as the grade query, except that the scheme id key here is
        // jobLevelScmId.
        return (Map<Long, Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hbjm", "IHBJMJobService", "queryJobLevelRange",
            new Object[] {jobBoIds, bsed});
    }
}
