/*
 * Configures the probation workbench grid container and keeps the user's org choices in the page
 * cache. Before the form opens, it passes the entity, the affiliated admin org field and the
 * permission item to the container as custom params. The F7 fields "borg" and "baffiliateadminorg"
 * both use this plugin as their before-select listener, which narrows their pick lists to orgs the
 * user may see for the checked app. When either field changes, the chosen ids are stored as a JSON
 * array under the field's own name, and then the cards are refreshed. The store must come first,
 * so the refresh sees the new choice.
 */
package kd.hr.hdm.formplugin.reg.web.workbench;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.pluginnew.GridContainerPlugin;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hdm.business.domain.reg.repository.RegProbationPersonQueryRepository;
import kd.hr.hdm.business.infrastructure.client.hcrs.IHRCSService;

/**
 * 转正工作台卡片的设置
 *
 */
public final class RegWorkBenchPlugin extends GridContainerPlugin implements BeforeF7SelectListener {

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // The permission item id set here is the same one later passed to
        // getAuthorizedAdminOrgsF7, so the container and the admin org picker check the same
        // grant.
        FormShowParameter formShowParameter = args.getFormShowParameter();
        // 实体名称
        formShowParameter.setCustomParam("customHREntityNumber", "hdm_probationquery");
        // 附属管理组织字段属性名
        formShowParameter.setCustomParam("custom_parent_f7_prop", "affiliateadminorg");
        // 权限项的id
        formShowParameter.setCustomParam("customHRPermItemId", "47150e89000000ac");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propertyName = args.getProperty().getName();

        // Only the first change row is read. For these multi-select basedata fields the new value
        // is a collection of rows, each holding its picked item under fbasedataid.
        DynamicObjectCollection newOrgObjects = (DynamicObjectCollection) args.getChangeSet()[0].getNewValue();
        switch (propertyName) {
            case "borg":
                // The cache is written before refreshGridContainer, so the refreshed cards read
                // the new org selection rather than the old one.
                changeOrg(newOrgObjects);
                // 重新刷新卡片数据
                super.refreshGridContainer();
                break;
            case "baffiliateadminorg":
                changeAdminOrg(newOrgObjects);
                super.refreshGridContainer();
                break;
            default:
                break;
        }
    }

    /**
     * 注册F7选择框的监听器
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        BasedataEdit orgEdit = this.getControl("borg");
        // One listener serves both fields, and beforeF7Select tells them apart by property name.
        orgEdit.addBeforeF7SelectListener(this);

        BasedataEdit adminOrgEdit = this.getControl("baffiliateadminorg");
        adminOrgEdit.addBeforeF7SelectListener(this);

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String propertyName = evt.getProperty().getName();
        RegProbationPersonQueryRepository instance = RegProbationPersonQueryRepository.getInstance();

        List<QFilter> customQFilters = evt.getCustomQFilters();
        String appId = this.getView().getFormShowParameter().getCheckRightAppId();
        switch (propertyName) {
            case "borg":
                QFilter orgFilter = instance.getOrgPermissionFilter("id", appId);
                // A null permission filter is not added, so the org list is then left without a
                // restriction from this plugin.
                if (orgFilter != null) {
                    customQFilters.add(orgFilter);
                }
                break;
            case "baffiliateadminorg":
                // 分配
                AuthorizedOrgResult result = IHRCSService.getInstance()
                        .getAuthorizedAdminOrgsF7("hdm_probationquery", "47150e89000000ac",
                                "hrpi_assignment.adminorg", appId);
                // With no authorization result, an "in" filter over an empty list is serialized
                // into bizQFilterKey, so the picker matches no admin org at all.
                if (result == null) {//无授权
                    ListShowParameter listShowParameter = (ListShowParameter) evt.getFormShowParameter();
                    QFilter qFilter = new QFilter("adminorg", "in", new ArrayList<String>());
                    listShowParameter.setCustomParam("bizQFilterKey", qFilter.toSerializedString());
                    return;
                }
                // A user with all-org permission gets no filter here. Otherwise the picker is
                // limited to the orgs listed in getHasPermOrgs.
                if (!result.isHasAllOrgPerm()) {
                    ListShowParameter listShowParameter = (ListShowParameter) evt.getFormShowParameter();
                    QFilter qFilter = new QFilter("adminorg", "in", result.getHasPermOrgs());
                    listShowParameter.setCustomParam("bizQFilterKey", qFilter.toSerializedString());
                }
                break;
        }
    }

    /**
     * 处理附属管理组织变化
     *
     * @param newAdminOrgObjects  之后的附属管理组织组织
     */
    private void changeAdminOrg(DynamicObjectCollection newAdminOrgObjects) {
        IPageCache pageCache = getView().getPageCache();
        // An empty or cleared selection stores null, so nothing from an earlier choice stays in
        // the cache.
        if (newAdminOrgObjects == null || newAdminOrgObjects.size() == 0) {
            pageCache.put("baffiliateadminorg", null);
            return;
        }
        // Example: picking admin orgs with ids 1001 and 1002 stores the text ["1001","1002"] under
        // baffiliateadminorg.
        List<String> adminOrgIds = newAdminOrgObjects.stream()
                .map(dy -> dy.getString("fbasedataid.id"))
                .collect(Collectors.toList());
        pageCache.put("baffiliateadminorg", JSONObject.toJSONString(adminOrgIds));
    }

    /**
     * 处理组织变化
     *
     * @param newOrgObjects 更改后的组织
     */
    private void changeOrg(DynamicObjectCollection newOrgObjects) {
        // Same rules as changeAdminOrg, stored under the key borg.
        IPageCache pageCache = getView().getPageCache();
        if (newOrgObjects == null || newOrgObjects.size() == 0) {
            pageCache.put("borg", null);
            return;
        }
        // 选择的数据不为空时放入缓存
        List<String> orgIds = newOrgObjects.stream()
                .map(dy -> dy.getString("fbasedataid.id"))
                .collect(Collectors.toList());
        pageCache.put("borg", JSONObject.toJSONString(orgIds));
    }

}
