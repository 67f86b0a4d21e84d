/*
 * Drives a list of probation-delay cases waiting to be handled: it presets organization filters
 * from the caller's custom parameters, uses ProDelayWaitHandleListDataProvider for the rows,
 * narrows two combo filters and opens bills from hyperlinks in a new tab. Reminding runs in two
 * passes over the same operation key, remindconfirmdelay. The first pass has no reason set and
 * opens a modal reason form listing the selected persons. When that form closes with data,
 * closedCallBack invokes the operation again carrying the reason, and afterDoOperation then
 * returns early so the modal is not reopened. Export file names get a timestamp suffix.
 */
package kd.hr.hdm.formplugin.reg.web.workbench;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.ExportFileEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.reg.repository.RegApplyRepository;
import kd.hr.hdm.business.domain.reg.repository.RegBaseBillRepository;
import kd.hr.hdm.business.domain.reg.repository.RegProbationPersonQueryRepository;
import kd.hr.hdm.common.reg.enums.PostponeAskResultEnum;
import kd.hr.hdm.formplugin.reg.web.workbench.provider.ProDelayWaitHandleListDataProvider;
import kd.sdk.hr.hdm.common.enums.reg.RegBillStatusEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegBillTypeEnum;

public class ProDelayWaitHandleListPlugin extends AbstractListPlugin {

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        // Both values come from custom parameters set by whoever opened this list, and they are
        // passed as they are to setMulBaseDataDefaultFilter for each matching common filter
        // column.
        String orgStr = (String) parameter.getCustomParam("borg");
        String affiliateAdminOrgStr = (String) parameter.getCustomParam("baffiliateadminorg");
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        for(FilterColumn filterColumn : commonFilterColumns) {
            String fieldName = filterColumn.getFieldName();
            // The affiliate admin-org column is preset against haos_adminorghrf7 base data and the
            // org column against bos_org; all other columns keep their defaults.
            if(HRStringUtils.equals(fieldName, "baffiliateadminorg.name")) {
                RegProbationPersonQueryRepository.getInstance().setMulBaseDataDefaultFilter(filterColumn, "haos_adminorghrf7", affiliateAdminOrgStr);
            }
            if(HRStringUtils.equals(fieldName, "hrpi_assignment.org.name")) {
                RegProbationPersonQueryRepository.getInstance().setMulBaseDataDefaultFilter(filterColumn, "bos_org", orgStr);
            }
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new ProDelayWaitHandleListDataProvider());
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        // Cancels the platform's default hyperlink handling so that only the form chosen below
        // opens.
        args.setCancel(true);
        BillList billList = (BillList)args.getHyperLinkClickEvent().getSource();
        BillShowParameter billShowParameter = new BillShowParameter();
        Object primaryKey = billList.getFocusRowPkId();
        // The bill type comes from the stored bill of the clicked row, reloaded by its
        // primary key, and decides which form shows the bill.
        DynamicObject currentBill = RegBaseBillRepository.getInstance().queryOne(primaryKey);
        String billType = currentBill.getString("regbilltype");
        // Bills whose regbilltype equals the EMP status open in hdm_regselfhelp_supply; every
        // other type opens in hdm_regbasebill.
        if(RegBillTypeEnum.EMP.getStatus().equals(billType)) {
            billShowParameter.setFormId("hdm_regselfhelp_supply");
        }else {
            billShowParameter.setFormId("hdm_regbasebill");
        }
        billShowParameter.setPkId(billList.getFocusRowPkId());
        // Marks the opened bill as launched from this list through the custom parameter list.
        billShowParameter.setCustomParam("list", "list");
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(billShowParameter);
    }

    @Override
    public void listColumnCompareTypesSet(ListColumnCompareTypesSetEvent args) {
        super.listColumnCompareTypesSet(args);
        String listFieldKey = args.getListFieldKey();
        if(HRStringUtils.equals(listFieldKey, "postponeaskresult")) {
            List<ValueMapItem> comboItems = args.getComboItems();
            // Walks from the end so that a removal does not shift the positions still to be
            // visited. Only the pending-feedback and disagree values remain as choices for
            // postponeaskresult.
            for(int i = comboItems.size() - 1; i >= 0; i--) {
                ValueMapItem valueMapItem = comboItems.get(i);
                String value = valueMapItem.getValue();
                if(!HRStringUtils.equals(value, PostponeAskResultEnum.PENDING_FEEDBACK.getCode())&&!HRStringUtils.equals(value, PostponeAskResultEnum.DISAGREE.getCode())) {
                    comboItems.remove(valueMapItem);
                }
            }
        }else if(HRStringUtils.equals(listFieldKey, "billstatus")) {
            List<ValueMapItem> comboItems = args.getComboItems();
            for(int i = comboItems.size() - 1; i >= 0; i--) {
                ValueMapItem valueMapItem = comboItems.get(i);
                String value = valueMapItem.getValue();
                // For billstatus, only the already-submitted, approving and waiting-resubmit codes
                // are kept as filter choices.
                if(!HRStringUtils.equals(value, RegBillStatusEnum.ALREADYSUBMIT.getCode())&&!HRStringUtils.equals(value, RegBillStatusEnum.APPROVING.getCode())&&!HRStringUtils.equals(value, RegBillStatusEnum.WAITRESUBMIT.getCode())) {
                    comboItems.remove(valueMapItem);
                }
            }
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IListView listView = (IListView)this.getView();
        EntityType entityType = listView.getListModel().getDataEntityType();
        // Uses the caption the list was opened with as the entity display name, so any title
        // derived from the entity follows the caller's caption.
        entityType.setDisplayName(new LocaleString(this.getView().getFormShowParameter().getCaption()));
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if(HRStringUtils.equals(operateKey, "remindconfirmdelay")) {
            FormOperate operate = (FormOperate)args.getSource();
            // getVariables方法能够获取到跟json模型交互的参数
            Map<String, String> variables = operate.getOption().getVariables();
            String remindReason = variables.get("remindreason");
            // A non-empty remindreason means this is the second pass, started from closedCallBack
            // after the reason was entered, so no form is shown again.
            if(!HRStringUtils.isEmpty(remindReason)) {
                return;
            }
            Object[] pkValues = this.getSelectedRows().getPrimaryKeyValues();
            // Primary keys are turned into Long through their string form; a key that is not
            // numeric throws NumberFormatException.
            List<Long> ids = Arrays.stream(pkValues).map(Object :: toString).map(Long :: valueOf).collect(Collectors.toList());
            Map<Long, DynamicObject> regBillMap = RegApplyRepository.getRepository().queryByIds(new String[] {
                    "person"
            }, ids);
            // Collects each selected bill's person name in the map's value order and sends the
            // names as a JSON array string under the custom parameter user.
            List<String> personNames = regBillMap.values().stream().map((regBill) -> {
                return regBill.getDynamicObject("person");
            }).map((person) -> {
                return person.getString("name");
            }).collect(Collectors.toList());
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("hdm_remindconfirmdelay");
            formShowParameter.setCustomParam("user", JSONObject.toJSONString(personNames));
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            // The callback id remindconfirmdelay routes the modal's close back to closedCallBack
            // below.
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "remindconfirmdelay"));
            this.getView().showForm(formShowParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        if(HRStringUtils.equals(actionId, "remindconfirmdelay")) {
            Object returnData = event.getReturnData();
            // An empty return skips the second operation run entirely.
            if(!HRObjectUtils.isEmpty(returnData)) {
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue("remindreason", returnData.toString());
                // Passes the list's app id to the operation as a variable alongside the reason.
                operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());
                OperationResult operationResult = this.getView().invokeOperation("remindconfirmdelay", operateOption);
                if(operationResult.isSuccess()) {
                    // 代表方法执行成功
                    this.getView().showSuccessNotification(ResManager.loadKDString("催办成功", "ProDelayWaitHandleListPlugin_0", "hr-hdm-formplugin", new Object[0]));
                }
                // Refreshes after every second-pass attempt, whether or not it succeeded; the
                // success notification appears only when the operation reports success.
                this.getView().invokeOperation("refresh");
            }
        }
    }

    @Override
    public void afterExportFile(ExportFileEvent evt) {
        // The %s takes the current time formatted as MMddHHmmss, which is ten digits running from
        // month to second.
        evt.setFileName(ResManager.loadKDString("导出列表_试用延期待处理人员_%s", "ProDelayWaitHandleListPlugin_1", "hr-hdm-formplugin", new Object[] {
                HRDateTimeUtils.format(new Date(), "MMddHHmmss")
        }));
    }

}
