/*
 * Fills in the post-change organization, company, charger, position, job, job grade and job level
 * of imported registration bills after the import converts rows into objects. For each array of
 * converted bills, the code first runs bulk lookups for admin orgs and for the jobs of imported
 * positions. It then calls fillOrgAndJobPostInfo, which edits the bills, fills the positionBoIds
 * and jobIds sets and returns the rows that have no post-change data. Those ids drive the
 * job-range and position queries. The later steps then run in a fixed order: position and job org,
 * grade and level, their schemes, and last the copy of pre-change values into the empty rows. Any
 * row for which JobPositionChangeSupport.clearAndBuildCommonJobInfo returns true is skipped by
 * every fill step, and rows under job-evaluation control keep their imported grade and level.
 */
package kd.hr.hdm.formplugin.reg.web;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.domain.odc.service.BizMserviceInvokeService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.helper.reg.JobPositionChangeSupport;
import kd.hr.hdm.business.infrastructure.client.haos.AdminOrgExternalService;
import kd.hr.hdm.common.util.HdmAppConfigUtil;
import kd.hr.impt.common.plugin.AfterConvertDynamicObjectsEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.sdk.hr.haos.business.repository.AdminOrgHrRepository;
import kd.sdk.hr.hbpm.business.repository.PositionHrRepository;
import kd.sdk.hr.hpfs.business.internal.Repository.EmpposorgrelRepository;

/**
 * 登记单导入插件，补齐导入数据的组织、岗位、职务信息
 */
public class RegBillJobHRImportPlugin implements HRImportPlugin {

    private static final Log LOGGER = LogFactory.getLog(RegBillJobHRImportPlugin.class);
    /**
     * Keys of the map that batchQueryAdminOrg returns. All three keys are always present, so the
     * fill steps can cast the values without a null check.
     */
    private static final String KEY_ADMIN_ORG_VID_MAP = "adminOrgVidMap";
    private static final String KEY_ADMIN_ORG_DETAIL_MAP = "adminOrgDetailMap";
    private static final String KEY_ADMIN_ORG_CHARGE_MAP = "adminOrgChargeMap";
    /**
     * Largest number of job ids sent in one remote call. For example, 1200 ids become calls of
     * 500, 500 and 200.
     */
    private static final int JOB_QUERY_PARTITION_SIZE = 500;

    /**
     * Hook called by the import framework once rows are converted. Each map entry is handled on
     * its own, so no lookup result is shared between entries.
     */
    @Override
    public void afterConvertDynamicObjects(AfterConvertDynamicObjectsEventArgs args) {
        Map<String, DynamicObject[]> dynamicObjects = args.getDynamicObjects();
        for (Map.Entry<String, DynamicObject[]> entry : dynamicObjects.entrySet()) {
            DynamicObject[] billDys = entry.getValue() ;
            // An empty or null array would only cause empty queries, so it is skipped.
            if (HRArrayUtils.isEmpty(billDys)) {
                continue;
            }
            // 批量查询行政组织及其版本信息
            Map<String, Object> adminOrgMaps = batchQueryAdminOrg(billDys);
            // 批量加载导入的岗位的职务
            Map<Long, DynamicObject> idToJobDynMap = batchLoadJobs(billDys);
            // These sets are output parameters. fillOrgAndJobPostInfo fills them, and they must be
            // complete before the job-range and position queries below run.
            Set<Long> positionBoIds = new HashSet<>(billDys.length);
            Set<Long> jobIds = new HashSet<>(billDys.length);
            // 处理导入的组织、岗位、职务信息，返回需要用变动前信息补齐的单据
            List<DynamicObject> loadBeforeDys = fillOrgAndJobPostInfo(
                 billDys, adminOrgMaps, idToJobDynMap, positionBoIds, jobIds
            );
            // 批量查询职务的职级、职等范围信息
            /**
             * 这里map的结构如下
             * {职务id:
             *      {"jobNumber", "jobName", "createOrg",
             *          "jobscm", "jobscms", "jobseq", "jobfamily", "jobclass",
             *          "joblevelScmid": Long,
             *          "joblevelRanges": [DynamicObject,...],
             *          "jobgradeScmid": Long,
             *          "jobgradeRanges": [DynamicObject,...]
             *      },
             *      ...
             * }
             */
            Map<Long, Map<String, Object>> jobRelationInfoMap = HRCollUtil.isEmpty(jobIds)
                    ? new HashMap<>()
                    : queryJobLevelGradeRangeInfoByJobIds(new ArrayList<>(jobIds));
            // 批量查询岗位信息
            Map<Long, DynamicObject> positionMap = Maps.newHashMapWithExpectedSize(positionBoIds.size());
            // Both maps default to empty so later lookups return null instead of failing when no
            // position was collected.
            Map<Long, Object> jobInfoByPosMap = new HashMap<>(positionBoIds.size());
            if (!positionBoIds.isEmpty()) {
                positionMap = PositionHrRepository.getInstance().getDynByIds(positionBoIds);
                // Each value is read as a map in fillJobInfo, which takes the "jobGradeData" and
                // "jobLevelData" lists from it.
                jobInfoByPosMap = BizMserviceInvokeService.getInstance().queryJobLevelAndJobGradeByPositionIds(new ArrayList<>(positionBoIds));
            }
            // 补齐岗位、岗位职务所属组织信息
            fillPositionAndJobOrg(billDys, positionMap, jobRelationInfoMap);
            // 补齐职级、职等信息
            fillJobInfo(billDys, jobRelationInfoMap, jobInfoByPosMap);
            //补全职级、职等方案
            this.fillJobLevelGradeScm(billDys);
            // 用变动前信息补全导入数据中的空缺信息
            fillBeforeInfoToAfter(loadBeforeDys, adminOrgMaps);
        }
    }

    /**
     * 根据导入的职等、职级补齐对应的职等方案、职级方案
     *
     * @param billDys
     */
    private void fillJobLevelGradeScm(DynamicObject[] billDys) {
        // 先收集所有方案id，批量查询
        Set<Long> jobGradeScmIds = new HashSet<>();
        Set<Long> jobLevelScmIds = new HashSet<>();
        // Collects scheme ids from every row first, so that each scheme entity is loaded in one
        // query rather than once per row.
        for (DynamicObject bill : billDys) {
            // 收集ajobgrade的所有jobgradescm字段值
            collectScmIds(bill, "ajobgrade", "jobgradescm", jobGradeScmIds);
            // 收集ajoblevel的所有joblevelscm字段值
            collectScmIds(bill, "ajoblevel", "joblevelscm", jobLevelScmIds);
        }

        // 批量查询对应的动态对象
        Map<Long, DynamicObject> jobGradeScmMap = batchQueryDynamicObjectsByIds(jobGradeScmIds, "hbjm_jobgradescmhr");
        Map<Long, DynamicObject> jobLevelScmMap = batchQueryDynamicObjectsByIds(jobLevelScmIds, "hbjm_joblevelscmhr");

        // 应用查询到的动态对象数据到单据中
        for (DynamicObject bill : billDys) {
            // Uses the same skip rule as the other fill steps. Rows under evaluation control or
            // handled by clearAndBuildCommonJobInfo keep their scheme fields unchanged.
            if (getEvaluationJob(bill) || new JobPositionChangeSupport().clearAndBuildCommonJobInfo(bill)) {
                continue;
            }
            // For example, if ajobgrade lists one scheme with id 7, ajobgradescm becomes the
            // loaded scheme 7, or null if the query did not return it. With no schemes the field
            // is cleared, and with two or more it is left as imported.
            setScmByMulField(bill, "ajobgrade", "jobgradescm", "ajobgradescm", jobGradeScmMap);
            setScmByMulField(bill, "ajoblevel", "joblevelscm", "ajoblevelscm", jobLevelScmMap);
        }
    }
    // 通用方法：收集所有关联的 scm 值
    private void collectScmIds(DynamicObject bill, String entityKey, String scmField, Set<Long> scmIds) {
        // The field may be null. getMulDynamicObjectFieldIdList then returns an empty list, so
        // nothing is added.
        DynamicObject entity = bill.getDynamicObject(entityKey);
        List<Long> ids = getMulDynamicObjectFieldIdList(entity, scmField);
        scmIds.addAll(ids);
    }

    /**
     *
     * @param bill
     * @param entityKey 职等或职级字段
     * @param scmField 职等或职级上的方案字段
     * @param scmKey 单据上的方案字段
     * @param scmMap
     */
    private void setScmByMulField(DynamicObject bill, String entityKey, String scmField, String scmKey, Map<Long, DynamicObject> scmMap) {
        DynamicObject entity = bill.getDynamicObject(entityKey);
        // A missing grade or level, or one without the scheme property, leaves the bill's scheme
        // untouched. An empty multi-select clears it below.
        if (entity == null || !entity.containsProperty(scmField)) {
            return;
        }
        List<Long> scmIds = getMulDynamicObjectFieldIdList(entity, scmField);
        // 没有方案时清空，只有一个方案时自动填充
        if (scmIds.isEmpty()) {
            bill.set(scmKey, null);
        } else if (scmIds.size() == 1) {
            bill.set(scmKey, scmMap.get(scmIds.get(0)));
        }
    }

    // 批量查询动态对象的工具方法
    private Map<Long, DynamicObject> batchQueryDynamicObjectsByIds(Set<Long> ids, String entityName) {
        // Returns before the query so that no IN filter is built on an empty list.
        if (ids.isEmpty()) {
            return Collections.emptyMap();
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
        DynamicObject[] dys = helper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", new ArrayList<>(ids))});
        // If the result held the same id twice, the merge function keeps the first object.
        return Arrays.stream(dys).collect(Collectors.toMap(dyn -> dyn.getLong("id"),  dyn -> dyn, (k1, k2) -> k1));
    }
    /**
     * Fills ajobgrade and ajoblevel when exactly one candidate exists. Candidates from the
     * position's grade and level data take priority over the job's low and high range. The schemes
     * are taken from the job only when the bill has neither of them.
     */
    private void fillJobInfo(DynamicObject[] billDys, Map<Long, Map<String, Object>> jobRelationInfoMap, Map<Long, Object> jobInfoByPosMap) {
        for (DynamicObject bill : billDys) {
            // 如果职务评估启用，以导入值为准
            if (getEvaluationJob(bill) || new JobPositionChangeSupport().clearAndBuildCommonJobInfo(bill)) {
                continue;
            }
            long positionId = bill.getLong("ba_po_position.boid");
            long jobId = bill.getLong("ba_po_job.id");
            // A position id of 0 means no position, so levelGradeMap is null and only the job's
            // range can supply candidates.
            Map<String, Object> levelGradeMap = positionId != 0L ? (Map) jobInfoByPosMap.get(positionId) : null;
            Map<String, Object> jobInfoMap = jobRelationInfoMap.get(jobId);
            long joblevelscmId = bill.getLong("ajoblevelscm.id");
            long jobgradescmId = bill.getLong("ajobgradescm.id");
            // Both schemes must be blank before either is replaced. For example, a bill with only
            // ajoblevelscm set keeps both schemes as they are. The job's ids are used, and an id
            // is 0 when the job has no scheme.
            if (joblevelscmId == 0 && jobgradescmId == 0 && jobInfoMap != null) {
                // 从职务信息中取职级、职等方案
                joblevelscmId = getLongVal(jobInfoMap.get("joblevelScmid"));
                jobgradescmId = getLongVal(jobInfoMap.get("jobgradeScmid"));
                bill.set("ajoblevelscm_id", joblevelscmId);
                bill.set("ajobgradescm_id", jobgradescmId);
            }

            // 职等
            List<DynamicObject> jobGrades = HRObjectUtils.isEmpty(levelGradeMap) || levelGradeMap.get("jobGradeData") == null ? new ArrayList<>() : (List<DynamicObject>) levelGradeMap.get("jobGradeData");
            if (CollectionUtils.isEmpty(jobGrades) && jobInfoMap != null) {
                jobGrades = (List<DynamicObject>) jobInfoMap.get("jobgradeRanges");
            }
            // 如只有一个，则自动填充
            if (!CollectionUtils.isEmpty(jobGrades) && jobGrades.size() == 1) {
                bill.set("ajobgrade", jobGrades.get(0));
            }
            // 职级
            List<DynamicObject> jobLevels = HRObjectUtils.isEmpty(levelGradeMap) || levelGradeMap.get("jobLevelData") == null ? new ArrayList<>() : (List<DynamicObject>) levelGradeMap.get("jobLevelData");
            if (CollectionUtils.isEmpty(jobLevels) && jobInfoMap != null) {
                jobLevels = (List<DynamicObject>) jobInfoMap.get("joblevelRanges");
            }
            // 如只有一个，则自动填充
            if (!CollectionUtils.isEmpty(jobLevels) && jobLevels.size() == 1) {
                bill.set("ajoblevel", jobLevels.get(0));
            }
        }
    }

    /**
     * Edits bills in place from their imported after-values and returns the rows where none of
     * org, position, job, grade or level was imported. It also adds to positionBoIds the position
     * bo ids whose org was derived, and adds to jobIds the job ids that need range data.
     */
    private List<DynamicObject> fillOrgAndJobPostInfo(DynamicObject[] billDys,
                                                        Map<String, Object> adminOrgMaps,
                                                        Map<Long, DynamicObject> idToJobDynMap,
                                                        Set<Long> positionBoIds,
                                                        Set<Long> jobIds) {
        List<DynamicObject> loadBeforeDys = new ArrayList<>(billDys.length);
        // Views of the lookups made by batchQueryAdminOrg. All are keyed by admin org bo id.
        Map<Long, DynamicObject> adminOrgVidMap = (Map<Long, DynamicObject>) adminOrgMaps.get(KEY_ADMIN_ORG_VID_MAP);
        Map<Long, DynamicObject> adminOrgDetailMap = (Map<Long, DynamicObject>) adminOrgMaps.get(KEY_ADMIN_ORG_DETAIL_MAP);
        Map<Long, List<Map<String, Object>>> adminOrgChargeMap = (Map<Long, List<Map<String, Object>>>) adminOrgMaps.get(KEY_ADMIN_ORG_CHARGE_MAP);
        for (DynamicObject bill : billDys) {
            DynamicObject afterPositionDy = bill.getDynamicObject("ba_po_position");
            DynamicObject afterAdminOrgDy = bill.getDynamicObject("ba_po_adminorg");
            DynamicObject afterJobDy = bill.getDynamicObject("ba_po_job");
            DynamicObject afterJobGradeDy = bill.getDynamicObject("ajobgrade");
            DynamicObject afterJobLevelDy = bill.getDynamicObject("ajoblevel");

            // When this is true, the row is neither filled nor returned, so fillBeforeInfoToAfter
            // does not touch it either.
            boolean isEnableJobTransfer = new JobPositionChangeSupport().clearAndBuildCommonJobInfo(bill);
            if (isEnableJobTransfer) {
                // 不需要进行信息补全操作
                continue;
            }
            // No post-change field was imported, so the whole row takes its values from the
            // pre-change data later.
            if (afterAdminOrgDy == null
                    && afterPositionDy == null
                    && afterJobDy == null
                    && afterJobGradeDy == null
                    && afterJobLevelDy == null) {
                // 未导入变动后的信息，放在后面统一用变动前信息补齐
                DynamicObject afterWorkplaceDy = bill.getDynamicObject("ba_po_workplace");
                // The workplace is copied only when it was not imported, and before the row is
                // queued for the rest of the pre-change copy.
                if( afterWorkplaceDy == null ){
                    bill.set("ba_po_workplace",bill.get("bb_po_workplace"));
                }
                loadBeforeDys.add(bill);
            } else {
                // A job imported without a position needs its own range lookup. When a position is
                // present, its job id is added in the position branch instead.
                if(HRObjectUtils.isEmpty(afterPositionDy) && afterJobDy != null){
                    jobIds.add(afterJobDy.getLong("id"));
                }
                // Position without org: the org comes from the position's adminorg id, looked up
                // in adminOrgVidMap as a bo id. Charger info is filled only in the imported-org
                // branch below.
                if (afterPositionDy != null && afterAdminOrgDy == null) {
                    // 变动后的行政组织取所选岗位的行政组织
                    long adminOrgBoId = afterPositionDy.getLong("adminorg.id");
                    // This is null when no current version was found, and then ba_po_adminorg is
                    // set to null.
                    DynamicObject newAdminOrgDy = adminOrgVidMap.get(adminOrgBoId);
                    setCompany(adminOrgDetailMap, adminOrgBoId, bill);
                    bill.set("ba_po_adminorg", newAdminOrgDy);
                    bill.set("ba_po_adminorgbo", afterPositionDy.get("adminorg"));
                    bill.set("bb_a_manageadminorg", newAdminOrgDy);
                    bill.set("bb_a_manageadminorgbo", afterPositionDy.get("adminorg"));
                    // The position bo id is kept for the positionMap and for the per-position
                    // grade and level query in the caller.
                    positionBoIds.add(bill.getLong("ba_po_position.boid"));

                    // An imported job is replaced by the position's job. idToJobDynMap was built
                    // from the same ba_po_position.job.id path in batchLoadJobs.
                    if (!HRObjectUtils.isEmpty(afterPositionDy.getDynamicObject("job"))) {
                        long jobId = afterPositionDy.getLong("job.id");
                        // 职务取岗位关联的职务
                        bill.set("ba_po_job", idToJobDynMap.get(jobId));
                        jobIds.add(jobId);
                    }
                } else if (afterAdminOrgDy != null) {
                    long afterAdminOrgBoid = afterAdminOrgDy.getLong("boid");
                    bill.set("ba_po_adminorgbo_id", afterAdminOrgBoid);
                    bill.set("bb_a_manageadminorg", afterAdminOrgDy);
                    bill.set("bb_a_manageadminorgbo_id", afterAdminOrgBoid);
                    setCompany(adminOrgDetailMap, afterAdminOrgBoid, bill);
                    setChargerInfo(adminOrgChargeMap, bill, afterAdminOrgBoid);
                }
            }
        }
        return loadBeforeDys;
    }

    //设置行政组织负责人信息
    private void setChargerInfo(Map<Long, List<Map<String, Object>>> orgChargerMap,
                                DynamicObject billDy, long afterAdminOrgBoid) {
        // The charger list is keyed by the org bo id. When no list is found, aresponsible is
        // cleared. Otherwise new rows are appended to whatever the collection already holds.
        List<Map<String, Object>> orgChargerList = orgChargerMap.get(afterAdminOrgBoid);

        if (HRCollUtil.isEmpty(orgChargerList)) {
            billDy.set("aresponsible", null);
        } else {
            DynamicObjectCollection collection = billDy.getDynamicObjectCollection("aresponsible");

            // Gathers the non-null empposrel ids so that all of them are loaded in one query.
            Set<Long> empPosIds = orgChargerList.stream()
                    .filter(temp -> null != temp.get("empposrel"))
                    .map(temp -> (Long) temp.get("empposrel"))
                    .collect(Collectors.toSet());

            DynamicObject[] empPosDys = EmpposorgrelRepository.queryByIds(empPosIds);

            // Keyed by id, and the first object wins if an id repeats.
            Map<Long, DynamicObject> empPosMap = Arrays.stream(empPosDys)
                    .collect(Collectors.toMap(item -> item.getLong("id"), item -> item, (k1, k2) -> k1));

            for(Map<String, Object> temp: orgChargerList) {
                Object dataObj = temp.get("empposrel");
                // Entries without empposrel are skipped, matching the filter used for the query
                // above.
                if(dataObj == null) {
                    continue;
                }
                Long chargerEmpPosId = (Long) temp.get("empposrel");
                // Null if the query did not return this id. The row still gets the id through
                // fbasedataid_id.
                DynamicObject dy = empPosMap.get(chargerEmpPosId);
                DynamicObject chargerRow = collection.addNew();
                chargerRow.set("fbasedataid", dy);
                chargerRow.set("fbasedataid_id", chargerEmpPosId);
            }
        }
    }

    /**
     * Returns the non-zero base-data ids of a multi-select field. It returns an empty list when
     * the entity is null, lacks the property, holds null, or holds something other than a
     * DynamicObjectCollection.
     */
    private List<Long> getMulDynamicObjectFieldIdList(DynamicObject entity, String fieldName) {
        List<Long> result = new ArrayList<>();
        if (entity == null) {
            return result;
        }
        if (!entity.containsProperty(fieldName)) {
            return result;
        }
        Object fieldValue = entity.get(fieldName);
        if (fieldValue == null ) {
            // 该字段为多选，所以null直接返回空集合
            return result;
        }
        return fieldValue instanceof  DynamicObjectCollection ? ((DynamicObjectCollection) fieldValue).stream()
                .filter(dyn -> dyn.getLong("fbasedataid.id") != 0L)
                .map(dyn -> dyn.getLong("fbasedataid.id"))
                .collect(Collectors.toList())
                : result;
    }
    /** 导入数据时候，批量加载变动后岗位的职务数据。*/
    private Map<Long, DynamicObject> batchLoadJobs(DynamicObject[] billDys) {
        // Reads the job off the imported position, before fillOrgAndJobPostInfo changes the rows.
        // Rows without a position or job give 0, which is filtered out.
        List<Long> jobIdList = Arrays.stream(billDys)
                .map(dyn -> dyn.getLong("ba_po_position.job.id"))
                .filter(id -> id != 0L)
                .distinct()
                .collect(Collectors.toList());
        // With no job ids the query is skipped, and callers get an empty map from which lookups
        // return null.
        if (jobIdList.isEmpty()) {
            return Collections.emptyMap();
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hbjm_jobhr");
        DynamicObject[] jobs = hrBaseServiceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", jobIdList)});
        // No merge function is passed. The query ids are distinct, so each id is expected once.
        return Arrays.stream(jobs).collect(
                Collectors.toMap(
                        dyn -> dyn.getLong("id"),
                        dyn -> dyn
                )
        );
    }

    /** 补齐岗位、岗位的职务所属组织信息*/
    private void fillPositionAndJobOrg(DynamicObject[] billDys, Map<Long, DynamicObject> positionMap,
                                                    Map<Long, Map<String, Object>> jobRelationInfoMap) {
        // Sets the position bo from positionMap and ajoborg from the job's createOrg, using the
        // same skip rule as the other fill steps.
        for (DynamicObject bill : billDys) {
            if (getEvaluationJob(bill) || new JobPositionChangeSupport().clearAndBuildCommonJobInfo(bill)) {
                continue;
            }
            // 补全岗位bo信息
            DynamicObject positionDy = bill.getDynamicObject("ba_po_position");
            if (!HRObjectUtils.isEmpty(positionDy)) {
                // positionMap holds only the bo ids collected for positions whose org was derived,
                // so for other positions this lookup gives null.
                bill.set("ba_po_positionbo", positionMap.get(positionDy.getLong("boid")));
            }
            // 补全关联职务的所属组织信息
            long jobId = bill.getLong("ba_po_job.id");
            // A job id of 0 means no job is on the row, and ajoborg is left as is.
            if (jobId != 0) {
                Map<String, Object> jobMap = jobRelationInfoMap.get(jobId);
                if (jobMap != null) {
                    bill.set("ajoborg", jobMap.get("createOrg") );
                }
            }
        }
    }

    /**
     * 判断是否职务评估
     */
    private boolean getEvaluationJob(DynamicObject bill) {
        // Evaluation control is a per-org setting read for the bill's org id.
        long orgId = bill.getLong("org.id");
        return HdmAppConfigUtil.getHpfsEvaluationJobIsCtrByOrgId(orgId);
    }
    /** 补全导入信息*/
    private void fillBeforeInfoToAfter(List<DynamicObject> loadBeforeDys,
                                       Map<String, Object> adminOrgMaps) {
        // Returns when every row had some post-change data imported, so there is nothing to copy.
        if (CollectionUtils.isEmpty(loadBeforeDys)) {
            return;
        }
        Map<Long, DynamicObject> adminOrgDetailMap = (Map<Long, DynamicObject>) adminOrgMaps.get(KEY_ADMIN_ORG_DETAIL_MAP);
        // Copies the pre-change org, org bo, position, position bo and job into the post-change
        // fields. The company and charger are then derived from the pre-change org.
        for (DynamicObject billDy : loadBeforeDys) {
            DynamicObject beforeAdminOrgDy = billDy.getDynamicObject("bb_po_adminorg");
            DynamicObject beforeAdminOrgBoDy = billDy.getDynamicObject("bb_po_adminorgbo");
            billDy.set("ba_po_adminorg",  beforeAdminOrgDy);
            billDy.set("ba_po_adminorgbo",  beforeAdminOrgBoDy );
            // The company can be set only when the pre-change org bo exists. Its id is the key
            // into the detail map.
            if(beforeAdminOrgBoDy!= null){
                setCompany(adminOrgDetailMap, beforeAdminOrgBoDy.getLong("id"), billDy);
            }

            DynamicObject beforePostDy = billDy.getDynamicObject("bb_po_position");
            billDy.set("ba_po_position", beforePostDy);
            DynamicObject beforePostBoDy = billDy.getDynamicObject("bb_po_positionbo");
            billDy.set("ba_po_positionbo", beforePostBoDy);

            DynamicObject beforeJobDy = billDy.getDynamicObject("bb_po_job");
            billDy.set("ba_po_job", beforeJobDy);

            //变动后的负责人和变动前行政组织的负责人保持一致
            Map<Long, List<Map<String, Object>>> adminOrgChargeMap =
                    (Map<Long, List<Map<String, Object>>>) adminOrgMaps.get(KEY_ADMIN_ORG_CHARGE_MAP);
            // The charger list is keyed by the pre-change org's boid, as it is for imported orgs
            // in fillOrgAndJobPostInfo.
            if(beforeAdminOrgDy!= null){
                long beforeAdminOrgBoid = beforeAdminOrgDy.getLong("boid");
                setChargerInfo(adminOrgChargeMap, billDy, beforeAdminOrgBoid);
            }
        }

        // Runs after all rows are copied, so the job-info setup sees the pre-change values. The
        // "import_excel" marker tells the helper where the rows come from.
        JobPositionChangeSupport jobPositionChangeSupport = new JobPositionChangeSupport();
        jobPositionChangeSupport.setDataSource("import_excel");
        jobPositionChangeSupport.initImportJobInfo(loadBeforeDys);
    }

    /** 批量查询行政组织信息*/
    private Map<String, Object> batchQueryAdminOrg(DynamicObject[] billDys) {
        // Collects org bo ids for both the pre-change and post-change side of each row. A side
        // with an org uses the org's boid, and a side with only a position uses the position's
        // adminorg id.
        Set<Long> adminOrgBoIdSet = new HashSet<>(billDys.length);
        for (DynamicObject bill : billDys) {
            DynamicObject afterPositionDy = bill.getDynamicObject("ba_po_position");
            DynamicObject afterAdminOrgDy = bill.getDynamicObject("ba_po_adminorg");
            if (afterPositionDy != null && afterAdminOrgDy == null) {
                adminOrgBoIdSet.add(afterPositionDy.getLong("adminorg.id"));
            }
            if(afterAdminOrgDy != null){
                adminOrgBoIdSet.add(afterAdminOrgDy.getLong("boid"));
            }
            DynamicObject beforePositionDy = bill.getDynamicObject("bb_po_position");
            DynamicObject beforeAdminOrgDy = bill.getDynamicObject("bb_po_adminorg");
            if (beforePositionDy != null && beforeAdminOrgDy == null) {
                adminOrgBoIdSet.add(beforePositionDy.getLong("adminorg.id"));
            }
            if(beforeAdminOrgDy != null){
                adminOrgBoIdSet.add(beforeAdminOrgDy.getLong("boid"));
            }
        }

        // Current versions keyed by bo id, loaded with only id, boid and belongcompany.
        Map<Long, DynamicObject> adminOrgVidMap = AdminOrgHrRepository.getInstance()
                .getCurVIdByBoIds(adminOrgBoIdSet, "id,boid,belongcompany");
        // 查询行政组织详情，用于设置所属公司
        Map<Long, DynamicObject> adminOrgDetailMap = AdminOrgExternalService.getInstance().queryAdminOrgDetailInfoByBoidToMap(
                new ArrayList<>(adminOrgBoIdSet),null,null);
        // Charger lists per org bo id. setChargerInfo reads them for the post-change org or the
        // pre-change org.
        Map<Long, List<Map<String, Object>>> orgChargerEmployee = new JobPositionChangeSupport().getOrgChargerEmployee(new ArrayList<>(adminOrgBoIdSet));
        Map<String, Object> result = new HashMap<>(2);
        // A null service result is replaced by an empty map so that the casts and get calls in the
        // fill steps always have a map.
        result.put(KEY_ADMIN_ORG_CHARGE_MAP, orgChargerEmployee != null ? orgChargerEmployee : Collections.emptyMap());
        result.put(KEY_ADMIN_ORG_VID_MAP, adminOrgVidMap != null ? adminOrgVidMap : Collections.emptyMap());
        result.put(KEY_ADMIN_ORG_DETAIL_MAP, adminOrgDetailMap != null ? adminOrgDetailMap : Collections.emptyMap());
        return result;
    }

    /**
     * Writes the company that the org stored for the org bo id belongs to into acompany and its
     * boid into acompanybo_id. Nothing changes when there is no entry or no company.
     */
    private void setCompany(Map<Long, DynamicObject> adminOrgDetailMap, long adminOrgBoId, DynamicObject bill) {
        // Returns early when the detail map has no entries, which leaves the company fields as
        // imported.
        if(!HRMapUtils.isNotEmpty(adminOrgDetailMap)){
            return;
        }
        // 所属公司
        DynamicObject adminOrgDy = adminOrgDetailMap.get(adminOrgBoId);
        DynamicObject companyDy = adminOrgDy == null ? null : adminOrgDy.getDynamicObject("belongcompany");
        if(companyDy != null){
            bill.set("acompany", companyDy);
            bill.set("acompanybo_id", companyDy.getLong("boid"));
        }
    }

    /**
     * @param jobBoids 职务id
     * @return <pre>
     * {职务id:
     *      {
     *          jobNumber: 职务编号,
     *          jobName: 职务名称,
     *          createOrg: 创建组织,
     *          jobscm, jobscms, jobseq, jobfamily, jobclass: 接口返回值,
     *          joblevelScmid: 职级方案ID，不存在时为0,
     *          joblevelRanges: 职级范围的最低、最高职级,
     *          jobgradeScmid: 职等方案ID，不存在时为0,
     *          jobgradeRanges: 职等范围的最低、最高职等
     *      },
     *      ...
     * }
     * </pre>
     */
    private Map<Long, Map<String, Object>> queryJobLevelGradeRangeInfoByJobIds(List<Long> jobBoids) {
        // Returns without a remote call when there are no ids.
        if (CollectionUtils.isEmpty(jobBoids)) {
            return new HashMap<>();
        }
        LOGGER.info("reg_queryJobLevelGradeRangeInfoByJobIds_jobBoids.size():{}", jobBoids.size());
        Map<Long, Map<String, Object>> resultMap = Maps.newHashMapWithExpectedSize(jobBoids.size());
        // Each chunk is one remote call. The result map collects the entries of all chunks.
        List<List<Long>> partitionJobBoIds = Lists.partition(jobBoids, JOB_QUERY_PARTITION_SIZE);
        for (List<Long> partJobIds : partitionJobBoIds) {
            //调用服务端接口
            HrApiResponse response = (HrApiResponse) HRMServiceHelper.invokeHRMPService("hbjm", "IHBJMJobService", "queryJobLevelGradeRangeByIds", new Object[]{partJobIds});
            // A failed chunk is logged and skipped, so its jobs are missing from the result and
            // callers treat them as having no range or scheme.
            if (response == null) {
                LOGGER.error("reg_queryJobLevelGradeRangeInfoByJobIds_queryJobLevelGradeRangeByIds is null jobIds.size:{}", partJobIds.size());
                continue;
            }
            // Success is read from a string code, and any code other than "200" skips the chunk.
            if (!HRStringUtils.equals("200", response.getCode())) {
                LOGGER.error("reg_queryJobLevelGradeRangeInfoByJobIds_queryJobLevelGradeRangeByIds fail! {},getErrorMessage:{}", response.getCode(), response.getErrorMessage());
                continue;
            }
            List<Map<String, Object>> dataList = (List<Map<String, Object>>) response.getData();
            if (dataList == null || dataList.isEmpty()) {
                LOGGER.error("reg_queryJobLevelGradeRangeInfoByJobIds_queryJobLevelGradeRangeByIds data is empty! {}", response.getErrorMessage());
                continue;
            }
            //获取到返回结果
            for (Map<String, Object> data : dataList) {
                // Entries reported as unsuccessful or not existing are dropped one by one, and the
                // rest of the chunk is still used.
                if(!Boolean.parseBoolean(data.get("success").toString())
                        || !Boolean.parseBoolean(data.get("exist").toString())) {
                    LOGGER.error("reg_queryJobLevelGradeRangeInfoByJobIds_cannot find data success: {}", data.get("success"));
                    continue;
                }
                // The id is parsed from its string form, so numeric and string ids from the
                // service both work.
                long jobId = Long.parseLong(data.get("jobId").toString());
                Map<String, Object> jobinfoMap = Maps.newHashMapWithExpectedSize(12);
                // 职务编号
                jobinfoMap.put("jobNumber", data.get("jobNumber"));
                // 职务名称
                jobinfoMap.put("jobName", data.get("jobName"));
                // 创建组织
                jobinfoMap.put("createOrg", data.get("createOrg"));
                jobinfoMap.put("jobscm", data.get("jobscm"));
                jobinfoMap.put("jobscms", data.get("jobscms"));

                jobinfoMap.put("jobseq", data.get("jobseq"));
                jobinfoMap.put("jobfamily", data.get("jobfamily"));
                jobinfoMap.put("jobclass", data.get("jobclass"));
                // 职级、职等
                setJoblevelgradeRangesAndScmToMap(data, jobinfoMap);
                // If a jobId repeats across chunks, the later entry overwrites the earlier one.
                resultMap.put(jobId, jobinfoMap);
                LOGGER.info("reg_queryJobLevelGradeRangeInfoByJobIds_jobId:{}, simple jobinfoMap", jobId);
            }
        }
        return resultMap;
    }

    /**
     * 收集对应的职级或职等对象数据，以及对应的方案
     * @param rpcQueryDataMap RPC对应的返回结果
     * @param jobinfoMap 对应的职务信息
     */
    private void setJoblevelgradeRangesAndScmToMap(Map<String, Object> rpcQueryDataMap, Map<String, Object> jobinfoMap) {
        // 获取对应的职级、职等方案
        DynamicObject joblevelScm = (DynamicObject) rpcQueryDataMap.get("joblevelscm");
        // A missing scheme becomes 0L. fillJobInfo then writes 0 into the scheme id fields when it
        // uses this job.
        jobinfoMap.put("joblevelScmid", HRObjectUtils.isEmpty(joblevelScm) ? 0L : joblevelScm.getLong("id"));
        // Holds up to two levels, the lowest and highest of the job's range.
        jobinfoMap.put("joblevelRanges", collectRangeItems(rpcQueryDataMap, "joblowlevel", "jobhighlevel"));
        DynamicObject jobgradeScm = (DynamicObject) rpcQueryDataMap.get("jobgradescm");
        jobinfoMap.put("jobgradeScmid", HRObjectUtils.isEmpty(jobgradeScm) ? 0L : jobgradeScm.getLong("id"));
        jobinfoMap.put("jobgradeRanges", collectRangeItems(rpcQueryDataMap, "joblowgrade", "jobhighgrade"));

    }

    /**
     * Converts a service value to a long: null gives 0, a Long is unboxed, a DynamicObject gives
     * its id, and anything else is parsed from toString. For example, "42" gives 42, and
     * non-numeric text throws NumberFormatException.
     */
    private static long getLongVal(Object object) {
        if(object == null) {
            return 0;
        }
        if(object instanceof Long){
            return (Long) object;
        }
        if(object instanceof DynamicObject) {
            return ((DynamicObject) object).getLong("id");
        }
        return Long.parseLong(object.toString());
    }

    /** 汇总对应的职级或职等的值到一个集合*/
    private List<DynamicObject> collectRangeItems(Map<String, Object> rpcQueryDataMap, String lowKey, String highKey) {
        // A set is used so that a low and high value that are equal objects count once. That is
        // what lets fillJobInfo auto-fill a single-value range. The order of the returned list is
        // not defined.
        Set<DynamicObject> ranges = new HashSet<>(16);
        if (!HRObjectUtils.isEmpty(rpcQueryDataMap.get(lowKey))) {
            ranges.add((DynamicObject)rpcQueryDataMap.get(lowKey));
        }
        if (!HRObjectUtils.isEmpty(rpcQueryDataMap.get(highKey))) {
            ranges.add((DynamicObject) rpcQueryDataMap.get(highKey));
        }
        // Always returns a new list, which is empty when neither key has a value.
        return CollectionUtils.isEmpty(ranges) ? new ArrayList<>() : new ArrayList<>(ranges);
    }
}
