/*
 * Supplies per-field filtering for F7 lookups on the entryentity rows of a batch transfer form. A
 * form plugin passes its model, view and event to beforeF7SelectEventHandler on the shared
 * singleton. That method looks up the field name in an unmodifiable dispatch map and runs the
 * matching handler, ignoring fields that have none. Handlers read the current entry row to add
 * query filters, restrict org ids through a remote permission service, or change the lookup
 * caption. The handler constants are declared before the map, so static initialisation order
 * guarantees they are non-null when the map is built.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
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

public class BatchTransferBeforeF7SelectService {
    /**
     * The class holds no per-form state, so this single instance serves every caller.
     */
    private static final BatchTransferBeforeF7SelectService instance = new BatchTransferBeforeF7SelectService();

    private static DynamicObject getEntryRow(IDataModel model) {
        final int rowIndex = model.getEntryCurrentRowIndex("entryentity");
        final DynamicObjectCollection entryColl = model.getDataEntity(true).getDynamicObjectCollection("entryentity");
        // With no current row (index -1) or an index past the collection end, null is returned,
        // and every row-based handler then adds no filter.
        if (rowIndex < 0 || rowIndex >= entryColl.size()) {
            return null;
        }
        return entryColl.get(rowIndex);
    }

    public static BatchTransferBeforeF7SelectService getInstance() {
        return instance;
    }

    public void beforeF7SelectEventHandler(IDataModel model,IFormView view,BeforeF7SelectEvent beforeF7SelectEvent){
        final String field = beforeF7SelectEvent.getProperty().getName();
        // A field without an entry in the map, such as bcompany, gets no extra filtering.
        final HdmConsumer<IDataModel, IFormView,BeforeF7SelectEvent> beforeF7SelectEventConsumer = SERVICE_DISPATCHER.get(field);
        if (beforeF7SelectEventConsumer != null) {
            beforeF7SelectEventConsumer.accept(model,view,beforeF7SelectEvent);
        }
    }

    private static void setOrgdesignRange( BeforeF7SelectEvent beforeF7SelectEvent) {
        final InvokeParam invokeParam = new InvokeParam( "hrmp", "hrcs", "IHRCSBizDataPermissionService", "getEntityDimValue");
        final DimValueResult result = (DimValueResult)InvokeHandler.getInstance().invokeService(invokeParam,
                new Object[] {  RequestContext.get().getCurrUserId(), "1WX49GDDDZ0V",
                    "hdm_transferinbill", "47150e89000000ac", "orgdesign" });
        // A null permission result adds an id = -1 filter instead of leaving the lookup
        // unrestricted.
        if (result == null) {
            beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id", "=", Integer.valueOf(-1)));
            return;
        }
        // When the result covers all values, nothing is restricted. Otherwise each returned dim
        // value is converted to a long and the list becomes the lookup's usable org ids, which
        // requires the show parameter to be a ListShowParameter.
        if (!result.isAll()) {
            List<Long> ids = Lists.newArrayListWithExpectedSize(result.getDimValueIds().size());
            result.getDimValueIds().forEach(item -> ids.add(HRJSONUtils.getLongValOfCustomParam(item)));
            ((ListShowParameter)beforeF7SelectEvent.getFormShowParameter()).setUseOrgIds(ids);
        }
    }
    // 异动人员任职经历任职岗位
    private static final HdmConsumer<IDataModel, IFormView, BeforeF7SelectEvent>  APOSITION_FILTEREVENT = (model, view, beforeF7SelectEvent) -> {
        final DynamicObject entryRow = getEntryRow(model);
        if (entryRow == null) {
            return;
        }
        DynamicObject aorg = entryRow.getDynamicObject("aorg");
        if (null != aorg) {
            // Positions are matched on adminorg against the row's aorg boid; with no aorg chosen,
            // every position stays selectable.
            QFilter qFilter = new QFilter("adminorg", "=", aorg.get("boid"));
            beforeF7SelectEvent.getCustomQFilters().add(qFilter);
        }
    };

    private static final HdmConsumer<IDataModel, IFormView, BeforeF7SelectEvent>  AORG_FILTEREVENT= (model, view, beforeF7SelectEvent) -> {
        final DynamicObject entryRow = getEntryRow(model);
        if (entryRow == null) {
            return;
        }
        long affActionId = entryRow.getLong("affaction.id");
        DynamicObject aCompany = entryRow.getDynamicObject("acompany");
        String originator = entryRow.getString("originator");
        // Without an acompany the org lookup is left unfiltered. An error notification is shown
        // only when the action id is 201050 and the originator is not MY, and even then the event
        // is not cancelled.
        if (HRObjectUtils.isEmpty(aCompany)) {
            if (affActionId == 201050 && !HRStringUtils.equals(originator, TransferOriginatorEnum.MY.getOriginator())) {
                view.showErrorNotification(ResManager.loadKDString("“调入公司”不能为空。",
                        "TransferBillPropChangedEdit_8", "hr-hdm-formplugin"));
            }
            return;
        }
        // Orgs are limited to those whose belongcompany id equals the chosen company's boid.
        beforeF7SelectEvent.getCustomQFilters()
                .add(new QFilter("belongcompany.id", "=", Long.valueOf(aCompany.getLong("boid"))));
    };

    private static final HdmConsumer<IDataModel, IFormView, BeforeF7SelectEvent>  ABASELOCATION_FILTEREVENT= (model, view, beforeF7SelectEvent) -> {
        QFilter qFilter = new QFilter("ispermanworkplace", "=", "1");
        // setCustomQFilters replaces any filters already on the event, unlike the add calls in the
        // other handlers, so only permanent workplaces remain.
        beforeF7SelectEvent.setCustomQFilters(Collections.singletonList(qFilter));
    };

    private static final HdmConsumer<IDataModel, IFormView, BeforeF7SelectEvent>  ACOMPANY_FILTEREVENT= (model, view, beforeF7SelectEvent) -> {
        DynamicObject entryRow = getEntryRow(model);
        if (entryRow == null) {
            return;
        }
        DynamicObject affaction = entryRow.getDynamicObject("affaction");
        if (affaction == null) {
            return;
        }
        long affactionId = affaction.getLong("id");
        DynamicObject bcompany = entryRow.getDynamicObject("bcompany");
        // Only for action id 201060 with a bcompany set is that company's id excluded from the
        // company lookup.
        if (null != bcompany && 201060 == affactionId) {
            beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "!=", bcompany.getLong("id")));
        }
    };
    private static final HdmConsumer<IDataModel, IFormView, BeforeF7SelectEvent>  AJOB_FILTEREVENT= (model, view, beforeF7SelectEvent) -> {
        // The job lookup is limited to the org ids that setOrgdesignRange obtains for orgdesign.
        setOrgdesignRange(beforeF7SelectEvent);
    };

    private static final HdmConsumer<IDataModel, IFormView, BeforeF7SelectEvent>  JOBORG_FILTEREVENT= (model, view, beforeF7SelectEvent) -> {
        FormShowParameter formShowParameter = beforeF7SelectEvent.getFormShowParameter();
        // Only the lookup's caption changes; no filter is added.
        formShowParameter.setCaption(ResManager.loadKDString("职位体系管理组织", "", "", new Object[0]));
    };

    private static final HdmConsumer<IDataModel, IFormView, BeforeF7SelectEvent>  CHGREASON_FILTEREVENT= (model, view, beforeF7SelectEvent) -> {
        // Reasons match when their chgcategory's event id is 1020 or their category is empty, so
        // reasons without a category always remain selectable.
        QFilter qFilter = new QFilter("chgcategory.fbasedataid.chgevent.id", "=", 1020L);
        qFilter.or("chgcategory.fbasedataid", "is null", null);
        beforeF7SelectEvent.addCustomQFilter(qFilter);
    };


    /**
     * Keys are property names taken from the F7 event; note that ajoborg maps to the caption-only
     * handler. Wrapping the map as unmodifiable means callers cannot add or replace handlers.
     */
    private static final Map<String, HdmConsumer<IDataModel, IFormView, BeforeF7SelectEvent>> SERVICE_DISPATCHER =
        Collections.unmodifiableMap(new HashMap<String, HdmConsumer<IDataModel, IFormView, BeforeF7SelectEvent>>(16) {
            {
                put("aposition", APOSITION_FILTEREVENT);
                put("aorg", AORG_FILTEREVENT);
                put("abaselocation", ABASELOCATION_FILTEREVENT);
                put("acompany", ACOMPANY_FILTEREVENT);
                put("ajob", AJOB_FILTEREVENT);
                put("ajoborg", JOBORG_FILTEREVENT);
                put("chgreason", CHGREASON_FILTEREVENT);
            }
        });
}
