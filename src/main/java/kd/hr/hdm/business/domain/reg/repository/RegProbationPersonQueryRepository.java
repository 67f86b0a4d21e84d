/*
 * Builds filters and counts for trial-period records in hrpi_trialperiod. The sources are a base
 * filter on current data, the user's organization permission, workbench choices cached by the
 * parent page, inquiry status and due dates. The count methods add an optional extra filter to a
 * fresh base list and return the number of ids found. getOrgAndAffiliateAdminOrgFilter joins the
 * permission filter with the organization and affiliate choices from the parent page cache, adding
 * each choice only when it is present.
 */
package kd.hr.hdm.business.domain.reg.repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.filter.FilterColumn;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.DimValueResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.common.reg.util.RegCommonUtil;

/**
 * 试用期人员查询（hdm_probationquery：试用期信息关联试用期过程）
 */
public class RegProbationPersonQueryRepository {

    private static final RegProbationPersonQueryRepository INSTANCE = new RegProbationPersonQueryRepository();

    /**
     * 试用期人员查询的实体与查询权限项
     */
    private static final String ENTITY = "hdm_probationquery";

    private static final String PERM_ITEM = "47150e89000000ac";

    /**
     * One helper on hrpi_trialperiod, shared by the count methods here.
     */
    private static final HRBaseServiceHelper TRIAL_PERIOD = new HRBaseServiceHelper("hrpi_trialperiod");

    public static RegProbationPersonQueryRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 试用期人员列表的基础过滤：当前的试用期信息
     */
    public List<QFilter> getBaseListFilters() {
        // A new list is returned on each call, so callers can add filters without affecting each
        // other.
        List<QFilter> filters = new ArrayList<>(1);
        filters.add(new QFilter("iscurrentdata", "=", Boolean.TRUE));
        return filters;
    }

    /**
     * 有权限的人事管理组织：全部有权限时为空，否则字段在有权限的组织内
     */
    public QFilter getOrgPermissionFilter(String field, String appId) {
        DimValueResult result = (DimValueResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
            "getEntityDimValue", new Object[] {RequestContext.get().getCurrUserId(), appId, ENTITY, PERM_ITEM, "org"});
        // Returns null when every organization is permitted, meaning no restriction; otherwise an
        // in filter on the permitted ids.
        return result.isAll() ? null : new QFilter(field, "in", result.getDimValueIds());
    }

    /**
     * 工作台卡片的组织过滤：有权限的组织，以及工作台（卡片的父页面）缓存中选择的组织（borg）与附属管理组织（baffiliateadminorg）；都没有时为空
     */
    public QFilter getOrgAndAffiliateAdminOrgFilter(IFormView view, String adminOrgField, String orgField, String appId) {
        // The choices are read from the cache of the parent page, found by its page id.
        IPageCache workbench = new PageCache(view.getFormShowParameter().getParentPageId());
        QFilter filter = getOrgPermissionFilter(orgField, appId);
        // Filters apply in order: permission, then the chosen organizations on orgField, then the
        // chosen affiliates on adminOrgField, each ANDed onto what came before.
        filter = and(filter, orgField, workbench.get("borg"));
        return and(filter, adminOrgField, workbench.get("baffiliateadminorg"));
    }

    private static QFilter and(QFilter filter, String field, String chosenIds) {
        // Nothing chosen leaves the filter unchanged, and a null filter stays null.
        if (HRStringUtils.isEmpty(chosenIds)) {
            return filter;
        }
        // The cached value is JSON array text; e.g. [1,2] becomes the ids 1 and 2.
        QFilter chosen = new QFilter(field, "in", JSON.parseArray(chosenIds, Long.class));
        // With no earlier filter, the choice becomes the filter itself, so no and is called on
        // null.
        return filter == null ? chosen : filter.and(chosen);
    }

    /**
     * 转正问询中的人员：当前试用期且问询状态为问询中或已完成，加上给定的过滤（可为空）
     */
    public List<QFilter> getRegAskQFilters(QFilter filter) {
        // Starting from a fresh base list keeps the added status filter out of other callers'
        // lists.
        List<QFilter> filters = getBaseListFilters();
        // The inquiry status sits on the joined hdm_regprocess record.
        filters.add(new QFilter("hdm_regprocess.askstatus", "in", Arrays.asList("1020", "1030")));
        if (filter != null) {
            filters.add(filter);
        }
        return filters;
    }

    /**
     * 转正问询中的人数
     */
    public int regAskCount(QFilter filter) {
        return TRIAL_PERIOD.query("id", getRegAskQFilters(filter).toArray(new QFilter[0])).length;
    }

    /**
     * 到期转正人数：当前试用期中预计转正日期已到（不晚于今天）的人数
     */
    public int dueRgeCount(QFilter filter) {
        List<QFilter> filters = getBaseListFilters();
        // This bound includes today, the complement of the near count's strict lower bound, so a
        // record ending today counts as due.
        filters.add(new QFilter("preenddate", "<=", RegCommonUtil.getNowDate()));
        if (filter != null) {
            filters.add(filter);
        }
        return TRIAL_PERIOD.query("id", filters.toArray(new QFilter[0])).length;
    }

    /**
     * 列表通用过滤中多选基础资料字段的默认值：选择的id（JSON 数组文本），没有选择时不设置
     */
    public void setMulBaseDataDefaultFilter(FilterColumn filterColumn, String baseEntity, String chosenIds) {
        // Empty text leaves any existing default values untouched.
        if (HRStringUtils.isEmpty(chosenIds)) {
            return;
        }
        // The parsed ids are copied into an ArrayList and set as the column's default values.
        filterColumn.setDefaultValues(new ArrayList<>(JSON.parseArray(chosenIds, Long.class)));
    }
}
