/*
 * Narrows the choices offered by basedata pickers (F7) on transfer bill forms.
 * beforeF7SelectEventHandler takes the name of the field whose picker is opening and runs the
 * matching handler from SERVICE_DISPATCHER; a field with no entry opens unfiltered. Each handler
 * reads current model values, such as the target org, company, action or org, and either adds
 * QFilters to the event or changes its show parameter. The class keeps no mutable state, so the
 * single shared instance serves every caller.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.DimValueResult;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.application.common.dto.InvokeParam;
import kd.hr.hdm.business.application.transfer.service.handler.HdmConsumer;
import kd.hr.hdm.business.application.transfer.service.handler.invoke.InvokeHandler;
import kd.sdk.hr.hdm.common.enums.transfer.TransferOriginatorEnum;

public class TransferBeforeF7SelectService {
    private static final TransferBeforeF7SelectService instance = new TransferBeforeF7SelectService();
    /**
     * Limits positions to those whose adminorg equals the boid of the chosen "aorg". When aorg is
     * empty, no filter is added.
     */
    private static final HdmConsumer<IDataModel,IFormView,BeforeF7SelectEvent> APOSITION_FILTEREVENT = (model, view, beforeF7SelectEvent) -> {
        Object value = model.getValue("aorg");
        if (null!=value){
            DynamicObject aorg = (DynamicObject)value;
            QFilter qFilter = new QFilter("adminorg","=",aorg.get("boid"));
            beforeF7SelectEvent.getCustomQFilters().add(qFilter);
        }
    };
    private static final HdmConsumer<IDataModel,IFormView,BeforeF7SelectEvent> AORG_FILTEREVENT = (model, view, beforeF7SelectEvent) -> {
        DynamicObject dataEntity = model.getDataEntity();
        long affActionId = dataEntity.getLong("affaction.id"); //事务类型
        DynamicObject aCompany = dataEntity.getDynamicObject("acompany"); // 实调公司
        String originator = dataEntity.getString("originator"); //单据来源（调入/调出/我的）
        // 实调公司为空时不加过滤
        if (HRObjectUtils.isEmpty(aCompany)) {
            // Even when the error is shown, the method returns without a filter, so the picker
            // still opens unrestricted. Bills whose originator is MY never get the message.
            if (affActionId == 201050L && !HRStringUtils.equals(originator, TransferOriginatorEnum.MY.getOriginator())) {
                view.showErrorNotification(ResManager.loadKDString("“调入公司”不能为空。",
                        "TransferBillPropChangedEdit_8", "hr-hdm-formplugin"));
            }
            return;
        }
        // Matches on the company's boid, not its id, against belongcompany.id.
        beforeF7SelectEvent.getCustomQFilters().add(new QFilter("belongcompany.id", "=", aCompany.getLong("boid")));
    };
    private static final HdmConsumer<IDataModel,IFormView,BeforeF7SelectEvent> ABASELOCATION_FILTEREVENT = (model, view, beforeF7SelectEvent) -> {
        QFilter qFilter = new QFilter("ispermanworkplace","=","1");
        // Uses setCustomQFilters rather than add, so any filters already on the event are replaced
        // by this single one.
        beforeF7SelectEvent.setCustomQFilters(Collections.singletonList(qFilter));
    };
    private static final HdmConsumer<IDataModel,IFormView,BeforeF7SelectEvent> ACOMPANY_FILTEREVENT = (model, view, beforeF7SelectEvent) -> {
        DynamicObject affaction = (DynamicObject)model.getValue("affaction");
        if(affaction == null){
            return;
        }
        long affactionId = affaction.getLong("id");
        DynamicObject bcompany = (DynamicObject)model.getValue("bcompany");
        // Only for action id 201060 with a source company set: the source company's id is
        // excluded, so the picked company can never equal "bcompany".
        if(null != bcompany && 201060L == affactionId){
            beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "!=", bcompany.getLong("id")));
        }
    };
    private static final HdmConsumer<IDataModel,IFormView,BeforeF7SelectEvent> AJOB_FILTEREVENT = (model, view, beforeF7SelectEvent) -> {
        setOrgdesignRange(beforeF7SelectEvent);
    };

    private static final HdmConsumer<IDataModel,IFormView,BeforeF7SelectEvent> BB_EM_TID_FILTER_EVENT = (model, view, beforeF7SelectEvent) -> {
        // With no org chosen the employee picker is unfiltered. Otherwise only people whose
        // hrpi_assignment.org equals the org id are offered.
        DynamicObject org = (DynamicObject)model.getValue("org");
        if(org == null){
            return;
        }
        long orgId = org.getLong("id");
        QFilter qFilter = new QFilter("hrpi_assignment.org","=", orgId);
        beforeF7SelectEvent.addCustomQFilter(qFilter);
    };

    private static final HdmConsumer<IDataModel,IFormView,BeforeF7SelectEvent> JOBORG_FILTEREVENT = (model, view, beforeF7SelectEvent) -> {
        FormShowParameter formShowParameter = beforeF7SelectEvent.getFormShowParameter();
        // Changes only the picker's caption and adds no filter.
        formShowParameter.setCaption(ResManager.loadKDString("职位体系管理组织","",""));
    };

    /**
     * @description 调动原因过滤事件
     */
    private static final HdmConsumer<IDataModel,IFormView,BeforeF7SelectEvent> CHGREASON_FILTEREVENT = (model, view, beforeF7SelectEvent) -> {
        // Keeps reasons whose category points at change event id 1020, plus reasons with no
        // category at all. The two conditions are OR'ed into one filter.
        QFilter qFilter = new QFilter("chgcategory.fbasedataid.chgevent.id","=", 1020L);
        qFilter.or("chgcategory.fbasedataid", "is null", null);
        beforeF7SelectEvent.addCustomQFilter(qFilter);
    };

    /**
     * Keys must equal the property names returned by getProperty().getName(), so filtering a new
     * field means adding a put here. The map is wrapped as unmodifiable once the anonymous
     * initializer has filled it.
     */
    private static Map<String,HdmConsumer<IDataModel,IFormView,BeforeF7SelectEvent>>
            SERVICE_DISPATCHER = Collections.unmodifiableMap(new HashMap<String,HdmConsumer<IDataModel,IFormView,BeforeF7SelectEvent>>(16){
        {
            put("aposition",APOSITION_FILTEREVENT);
            put("aorg",AORG_FILTEREVENT);
            put("abaselocation",ABASELOCATION_FILTEREVENT);
            put("acompany",ACOMPANY_FILTEREVENT);
            put("ajob",AJOB_FILTEREVENT);
            put("bb_em_tid", BB_EM_TID_FILTER_EVENT);
            put("ajoborg", JOBORG_FILTEREVENT);
            put("chgreason", CHGREASON_FILTEREVENT);
        }
    });

    public static TransferBeforeF7SelectService getInstance(){
        return instance;
    }
    public void beforeF7SelectEventHandler(IDataModel model, IFormView view, BeforeF7SelectEvent beforeF7SelectEvent) {
        String field = beforeF7SelectEvent.getProperty().getName();
        // The lookup is by exact field name, and an unknown name yields null, which is simply
        // skipped.
        HdmConsumer<IDataModel, IFormView, BeforeF7SelectEvent> beforeF7SelectEventConsumer = SERVICE_DISPATCHER.get(field);
        if (beforeF7SelectEventConsumer != null)
        {
            beforeF7SelectEventConsumer.accept(model,view,beforeF7SelectEvent);
        }
    }

    /**
     * 按当前用户的数据权限设置可选组织范围
     * @param beforeF7SelectEvent
     */
    private static void setOrgdesignRange(BeforeF7SelectEvent beforeF7SelectEvent){
        // Asks the hrcs permission service for the current user's "orgdesign" dimension values,
        // using the fixed arguments passed here.
        DimValueResult result = (DimValueResult) InvokeHandler.getInstance().invokeService(new InvokeParam("hrmp", "hrcs",
                "IHRCSBizDataPermissionService","getEntityDimValue"), new Object[]{RequestContext.get().getCurrUserId(), "1WX49GDDDZ0V", "hdm_transferinbill", "47150e89000000ac", "orgdesign"});
        if(result == null){
            // No permission result means an impossible id = -1 filter, so the picker shows no rows
            // at all.
            beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id", "=", -1));
            return;
        }
        // When isAll is true the org range is left open. Otherwise each returned value is
        // converted to a long id and set as the allowed orgs. The cast assumes the picker was
        // opened with a ListShowParameter.
        if(!result.isAll()) {
            List<Long> ids = Lists.newArrayListWithExpectedSize(result.getDimValueIds().size());
            result.getDimValueIds().forEach(item -> ids.add(HRJSONUtils.getLongValOfCustomParam(item)));
            ((ListShowParameter)beforeF7SelectEvent.getFormShowParameter()).setUseOrgIds(ids);
        }
    }
}
