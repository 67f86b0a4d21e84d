/*
 * Drives the edit form of a part-time application bill: it reacts to field changes, restricts and
 * checks lookups, guards save and submit, and keeps the status bar and person card in step with
 * the bill. Picking an employee fills the person card and the company and labor fields, then runs
 * certificate validation; picking a position or admin org fills in the other and the company, and
 * each such change is flagged as business-changed on the data entity. The page cache carries state
 * between calls: the employee's entry date for effective-date checks, and a pending
 * dispatch-number link plus a flag that cancels the next save until the user answers the
 * confirmation.
 */
package kd.hr.hdm.formplugin.parttime.web;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.TipsListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.NumberGenerater;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.application.parttime.service.IParttimeBillService;
import kd.hr.hdm.business.application.parttime.service.helper.ParttimeServiceHelper;
import kd.hr.hdm.business.application.transfer.service.ITransferBillApplicationService;
import kd.hr.hdm.business.domain.reg.service.bill.IPersonAboutService;
import kd.hr.hdm.business.domain.utils.SihcConfigUtil;
import kd.hr.hdm.business.infrastructure.client.haos.AdminOrgExternalService;
import kd.hr.hdm.common.parttime.service.ParttimeApplyBillHelper;
import kd.hr.hdm.common.parttime.service.ParttimeStatusHandler;
import kd.hr.hdm.common.parttime.util.ParttimeUtils;
import kd.hr.hpfs.business.application.service.cert.HRCertValidateServiceHelper;
import kd.hr.hpfs.business.infrastructure.client.hrpi.HRPIEmployeeRepository;
import kd.sdk.hr.haos.business.repository.AdminOrgHrRepository;

import org.apache.commons.lang3.StringUtils;

/**
 * Part-time application bill edit plugin.
 */
public final class ParttimeApplyBillEdit extends HRCoreBaseBillEdit implements BeforeF7SelectListener, TipsListener {

    /**
     * Key of the status container; setBillBarShow hides it whenever billstatus is empty.
     */
    private static final String FLEX_STATUS = "flexstatus";
    private static final Log LOGGER = LogFactory.getLog(ParttimeApplyBillEdit.class);
    /**
     * Page cache key under which effectDateChange stores the employee's entry date as epoch
     * milliseconds in a string, so the lookup runs only once per page.
     */
    private static final String CACHE_STARTDATE = "startdate";
    /**
     * Prefixes of the controls that show a business card tip
     */
    private static final String[] BUSINESS_CARD_ARR = new String[]{"superior", "charge"};

    /**
     * Initial value written to ba_po_posstatus by setPersonFieldsValue each time an employee is
     * picked.
     */
    private static final long POSSSTATUS = 1010L;

    /**
     * Initial value written to ba_po_postype by setPersonFieldsValue, alongside POSSSTATUS.
     */
    private static final long POSTYPE = 1020L;

    private static final Set<String> BILL_STATUS_SET = Collections.unmodifiableSet(Sets.newHashSet("B", "G", "D", "C"));

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        FormShowParameter formShowParameter = evt.getFormShowParameter();
        // Only a new bill gets the localized caption; edit and view keep the caption they were
        // opened with.
        if (OperationStatus.ADDNEW.equals(formShowParameter.getStatus())) {
            formShowParameter.setCaption(ResManager.loadKDString("\u65b0\u589e\u517c\u804c\u7533\u8bf7\u5355", "ParttimeApplyBillList_0", "hr-hdm-formplugin", new Object[0]));
        }
    }

    @Override
    public void registerListener(EventObject eventObject) {
        // The plugin listens to F7 selection on four fields, but beforeF7Select acts only on
        // bb_em_tid, so the position, job and change-reason lookups open unfiltered here.
        super.registerListener(eventObject);
        BasedataEdit positionF7 = this.getView().getControl("ba_po_position");
        positionF7.addBeforeF7SelectListener(this);
        BasedataEdit hisJob = this.getView().getControl("ba_po_job");
        hisJob.addBeforeF7SelectListener(this);
        // Each prefix becomes an image control key, so tips are attached to "superiorimage" and
        // "chargeimage" when those controls exist.
        Arrays.stream(BUSINESS_CARD_ARR).forEach(this::addTipsListener);

        BasedataEdit bbEmployee = this.getView().getControl("bb_em_tid");
        bbEmployee.addBeforeF7SelectListener(this);

        BasedataEdit chgreason = this.getView().getControl("chgreason");
        chgreason.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // showPersonInfo can write porgleader through setValue, which marks the model dirty, so
        // the dirty flag is reset right after the bind steps; otherwise a freshly opened bill
        // would count as modified.
        showPersonInfo();
        setBarCode();
        setBillBarShow();
        this.getModel().setDataChanged(false);
        Object value = this.getView().getModel().getValue("ba_po_position");
        // The job field is editable only while no position is chosen, the same rule
        // propertyChanged reapplies after every change.
        this.getView().setEnable(value == null, "ba_po_job");
    }

    @Override
    public void afterLoadData(EventObject event) {
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propertyName = args.getProperty().getName();
        // The cases that read changeDataArray[0] rely on the change set holding at least one entry
        // for that field.
        ChangeData[] changeDataArray = args.getChangeSet();
        switch (propertyName) {
            case "bb_em_tid":
                getPageCache().remove(CACHE_STARTDATE);
                Map<String, Object> personInfo = this.showPersonInfo();
                // setPersonFieldsValue runs even when no employee is set; it then receives an
                // empty map and writes null into the company and labor fields.
                this.setPersonFieldsValue(personInfo);

                // clear the employee when the certificate validation fails
                DynamicObject bbEmployee = (DynamicObject) this.getModel().getValue("bb_em_tid");
                if (!HRObjectUtils.isEmpty(bbEmployee) && !validateLicense(bbEmployee)) {
                    // Clearing the employee fires propertyChanged again for bb_em_tid; that pass
                    // sees an empty employee, skips validation and clears the dependent fields, so
                    // the recursion stops after one round.
                    this.getModel().setValue("bb_em_tid", null);
                }
                break;
            case "ba_po_position":
                this.positionChange();
                setBizChanged2True(propertyName);
                break;
            case "b_effectivedate":
                this.effectDateChange(changeDataArray, propertyName);
                setBizChanged2True(propertyName);
                break;
            case "appdispatchnum":
                appDispatchNumChange(changeDataArray[0]);
                setBizChanged2True(propertyName);
                break;
            case "ba_po_job":
            case "chgreason":
            case "ba_po_workplace":
                setBizChanged2True(propertyName);
                break;
            case "ba_po_adminorg":
                baPoadminChange(changeDataArray[0]);
                setBizChanged2True(propertyName);
                break;
            default:
                break;
        }
        // the job is editable only while no position is selected
        Object value = this.getView().getModel().getValue("ba_po_position");
        this.getView().setEnable(value == null, "ba_po_job");

    }

    private void setBizChanged2True(String feildName) {
        // Marks one field as business-changed on the bill's data entity state by the property's
        // ordinal; callers pass only field names that propertyChanged handles, all of which are
        // properties of the bill type.
        DynamicObject partTimeBillDy = this.getModel().getDataEntity(Boolean.TRUE);
        DynamicProperty property = partTimeBillDy.getDynamicObjectType().getProperty(feildName);
        partTimeBillDy.getDataEntityState().setBizChanged(property.getOrdinal(), Boolean.TRUE);

    }

    /**
     * Links the dispatch number to an appointment/removal relation record.
     * @param changeData
     */
    private void appDispatchNumChange(ChangeData changeData) {
        String newDispatchNum = (String)changeData.getNewValue();
        // The link is cleared first, so a blank number, a disabled switch or a number with no
        // matching record leaves no stale appremoverel behind.
        getModel().setValue("appremoverel",null);
        if (StringUtils.isNotBlank(newDispatchNum)){
            Boolean enableSihc = SihcConfigUtil.enableSihc();
            // With the SIHC switch off the number is kept but never linked.
            if(!enableSihc) {
                return;
            }
            DynamicObject dataEntity = getModel().getDataEntity();
            long employeeId = dataEntity.getLong("bb_em_tid_id");
            // Read back from the entity, which already holds the new value; it matches
            // newDispatchNum.
            String appDispatchNum = dataEntity.getString("appdispatchnum");
            DynamicObject appointRemoveRelObj = ITransferBillApplicationService.getInstance().getAppointRemoveRelObj(appDispatchNum, employeeId);
            if(!HRObjectUtils.isEmpty(appointRemoveRelObj)) {
                long appRemRelId = appointRemoveRelObj.getLong("id");
                if(ITransferBillApplicationService.getInstance().needConfirmAppointmentWritten()) {
                    // marks that the next save must be cancelled until the user confirms
                    getPageCache().put("prop_change_save","1");
                    // Stored as a string because the page cache holds strings; confirmCallBack
                    // parses it back once the user answers Yes.
                    getPageCache().put("appremoverel",String.valueOf(appRemRelId));
                    String tipContent = ParttimeServiceHelper.getAppDispatchNumChangeTip(appointRemoveRelObj, dataEntity);
                    ConfirmCallBackListener confirmCallBack = new ConfirmCallBackListener("appdispatchnum", this);
                    getView().showConfirm(tipContent, MessageBoxOptions.OKCancel, confirmCallBack);
                }else{
                    // No confirmation is needed, so the matching record's id is linked at once.
                    getModel().setValue("appremoverel",appRemRelId);
                }
            }
        }
    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String fieldKey = evt.getProperty().getName();
        // Only the employee lookup is restricted; the other registered F7 fields fall through with
        // no change.
        if ("bb_em_tid".equals(fieldKey)) {
            if (this.getModel().getValue("org") == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("\u8bf7\u5148\u5f55\u5165\u201c\u4eba\u4e8b\u7ba1\u7406\u7ec4\u7ec7\u201d\uff0c\u518d\u6dfb\u52a0\u4eba\u5458\u3002", "ParttimeApplyBillEdit_30", "hr-hdm-formplugin", new Object[0]));
                // Without an org there is nothing to filter employees by, so the lookup is
                // cancelled and a notification shown instead.
                evt.setCancel(true);
            } else {
                // only hired employees of the selected organization
                QFilter orgFilter = new QFilter("hrpi_assignment.org", "=",
                        ((DynamicObject) this.getModel().getValue("org")).getPkValue());
                // Second filter: the employee's current entry relation must be marked hired.
                QFilter isHireFilter = new QFilter("hrpi_empentrel.ishired", "=", "1");
                isHireFilter.and("hrpi_empentrel.iscurrentdata", "=", "1");
                ListShowParameter listShowParameter = (ListShowParameter) evt.getFormShowParameter();
                listShowParameter.getListFilterParameter().setFilter(orgFilter.and(isHireFilter));
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // The employee checks and the pending-confirmation guard apply only to these three
        // operations; every other operation goes straight to the terminate helper.
        if ("save".equals(operateKey) || "submit".equals(operateKey) || "submiteffect".equals(operateKey)) {
            long empId = getModel().getDataEntity().getLong("bb_em_tid.id");
            // An id of 0 means no employee is set, so both existence checks are skipped.
            if (empId != 0L) {
                // the employee data has been deleted
                boolean exists = new HRBaseServiceHelper("hrpi_employee").isExists(new QFilter[]{new QFilter("id", "=", empId), new QFilter("isdeleted", "=", "1")});
                if (exists) {
                    getView().showErrorNotification(ResManager.loadKDString("\u64cd\u4f5c\u5931\u8d25\uff0c\u4eba\u5458\u6570\u636e\u5df2\u88ab\u5220\u9664\uff0c\u53ef\u80fd\u662f\u5165\u804c\u64a4\u56de\u5bfc\u81f4\uff0c\u8bf7\u68c0\u67e5\u6570\u636e\u3002", "ComConstants_0", "hr-hpfs-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                // the employee has left
                boolean hasLeft = new HRBaseServiceHelper("hrpi_empentrel").isExists(new QFilter[]{new QFilter("employee", "=", empId), new QFilter("iscurrentdata", "=", "1"), new QFilter("ishired", "=", "0")});
                if (hasLeft) {
                    getView().showErrorNotification(ResManager.loadKDString("\u64cd\u4f5c\u5931\u8d25\uff0c\u8be5\u5458\u5de5\u5df2\u79bb\u804c\u3002", "ComConstants_1", "hr-hpfs-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
            }
            Object dispatchNum = this.getModel().getValue("appdispatchnum");
            LOGGER.info("appDispatchNum val: {}",dispatchNum);
            // The flag is set by appDispatchNumChange while its confirmation is open; the save is
            // cancelled once and the flag removed, so the next attempt goes ahead even if the
            // dialog is still unanswered.
            String appNumChange = getPageCache().get("prop_change_save");
            if (StringUtils.isNotBlank(appNumChange)){
                args.setCancel(true);
                getPageCache().remove("prop_change_save");
            }
        }
        // Runs for every operation key, including operations already cancelled above.
        ParttimeApplyBillHelper.beforeDoTerminate(args,this);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs event) {
        super.afterDoOperation(event);
        String operateKey = event.getOperateKey();
        OperationResult operationResult = event.getOperationResult();
        // Closing and viewing the flow chart change neither the bill nor the status bar, so they
        // skip all handling below.
        if (HRStringUtils.equals("close",operateKey)||HRStringUtils.equals("viewflowchart",operateKey)){
            return;
        }
        // A failed operation leaves the form status, references and status bar untouched; a null
        // result counts as success.
        if (null != operationResult && !operationResult.isSuccess()){
            return;
        }
        switch (operateKey) {
            case "save":
            case "unsubmit":
                // After a successful save or unsubmit the form is read-only; modify makes it
                // editable again.
                this.getView().setStatus(OperationStatus.VIEW);
                break;
            case "modify":
                this.getView().setStatus(OperationStatus.EDIT);
                break;
            default:
        }
        // switch the bill references to their boid when it takes effect today or later
        DynamicObject partBill = this.getModel().getDataEntity();
        Date effectDate = partBill.getDate("b_effectivedate");
        // Because && binds tighter than ||, the condition reads as (save or submit, dated today or
        // later) or (submiteffect, dated strictly after now); for example, an effective date of
        // today at midnight switches on save but not on submiteffect, since after(now) is false.
        boolean isSaveOrSubmit = "save".equals(operateKey) || "submit".equals(operateKey);
        if (isSaveOrSubmit && (effectDate.after(new Date()) || DateUtils.isSameDay(effectDate, new Date()))
                || ("submiteffect".equals(operateKey) && effectDate.after(new Date()))) {
            // The references are switched in memory first, then the bill is written back through
            // the same service.
            IParttimeBillService.getInstance().changeToBoId(partBill);
            IParttimeBillService.getInstance().update(partBill);
        }
        // billstatus may have changed with the operation, so the status label, discard button and
        // workflow panel are recomputed.
        setBillBarShow();
    }




    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // A Yes to a confirmation with callback id save, submit or submiteffect invokes that same
        // operation again, with an option variable of that name set to "true" and currbizappid set
        // to this form's app id.
        if ((HRStringUtils.equals("save", callBackId) ||
                HRStringUtils.equals("submit", callBackId) ||
                HRStringUtils.equals("submiteffect", callBackId)) && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {

            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue(callBackId, "true");
            operateOption.setVariableValue("currbizappid",getView().getFormShowParameter().getAppId());
            getView().invokeOperation(callBackId, operateOption);

        }

        // Answer to the dispatch-number confirmation opened by appDispatchNumChange, which always
        // caches the relation id before showing the dialog.
        if ("appdispatchnum".equals(callBackId)){
            MessageBoxResult result = messageBoxClosedEvent.getResult();
            if (MessageBoxResult.Yes == result){
                String appRemRelIdStr = getPageCache().get("appremoverel");
                long appRemRelId = Long.parseLong(appRemRelIdStr);
                this.getModel().setValue("appremoverel",appRemRelId);
            }
            // Whatever the answer, the save-cancel flag is dropped so later saves are not blocked.
            getPageCache().remove("prop_change_save");
        }
    }

    /**
     * Shows the person card.
     */
    private Map<String, Object> showPersonInfo() {
        Map<String, Object> personInfo = getPersonInfo();
        // getPersonInfo returns an immutable empty map when no employee is set, so returning here
        // also avoids the put calls below, which would fail on it.
        if (ObjectUtils.isEmpty(personInfo)) {
            this.getView().setVisible(Boolean.FALSE, "personcard", "businesspanelap");
            this.getView().setVisible(Boolean.TRUE, "placeholderflexpanelap");
            LOGGER.info("showPersonInfo personInfo is empty");
            return personInfo;
        } else {
            this.getView().setVisible(Boolean.TRUE, "businesspanelap");
            this.getView().setVisible(Boolean.FALSE, "placeholderflexpanelap");
        }
        // Takes the first superior entry's base data id, or 0 when there is none, stored as a
        // string for the card.
        Long superLong = getModel().getDataEntity().getDynamicObjectCollection("bb_su_superior").stream().findFirst()
                .map(temp -> temp.getLong("fbasedataid_id")).orElse(0L);
        personInfo.put("bb_su_superior", String.valueOf(superLong));

        long adminOrgId = getModel().getDataEntity().getLong("bb_po_adminorg.boid");
        // Chargers are looked up by the boid of bb_po_adminorg; all of them go into porgleader,
        // but only the first reaches the card, and "0" stands for none.
        List<Long> orgChargers = IParttimeBillService.getInstance().getOrgChargers(Lists.newArrayList(adminOrgId));
        if (!CollectionUtils.isEmpty(orgChargers)) {
            getModel().setValue("porgleader", orgChargers.toArray());
            personInfo.put("porgleader", String.valueOf(orgChargers.get(0)));

        } else {
            personInfo.put("porgleader", "0");
        }

        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // The person card is always filled in the view; in any status other than VIEW the
        // hdm_partpersoncard form is also opened inside the personcard container with the same
        // map.
        ParttimeUtils.showPersonCard(personInfo, getView());
        if (!HRStringUtils.equals(status.name(), OperationStatus.VIEW.name())) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"personcard"});
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("hdm_partpersoncard");
            showParameter.getOpenStyle().setShowType(ShowType.InContainer);
            showParameter.getOpenStyle().setTargetKey("personcard");
            showParameter.setCustomParam("personInfo", personInfo);
            this.getView().showForm(showParameter);
        }
        return personInfo;
    }

    /**
     * Gets the person card fields.
     */
    private Map getPersonInfo() {
        Object bbEmployee = getModel().getValue("bb_em_tid");
        // Without an employee, an immutable empty map is returned and callers must not add to it.
        if (null == bbEmployee) {
            LOGGER.info("getPersonInfo return emptyMap");
            return Collections.EMPTY_MAP;
        }
        IPersonAboutService personAboutService = IPersonAboutService.getInstance();
        Map<String, Object> personAboutMaps = personAboutService.getCardFields((DynamicObject) bbEmployee);
        // When the employee yields no card fields, they are looked up for bb_a_tid instead and
        // picked out by its id, with a new mutable map if that id has no entry.
        if (CollectionUtils.isEmpty(personAboutMaps)) {
            DynamicObject dy = this.getModel().getDataEntity().getDynamicObject("bb_a_tid");
            if (dy != null) {
                Map<Long, Map<String, Object>> cardFields = personAboutService.getCardFields(new DynamicObject[]{dy});
                personAboutMaps = cardFields.getOrDefault(dy.getLong("id"), Maps.newHashMap());
            }
        }
        return personAboutMaps;

    }

    /**
     * Sets the bar code.
     */
    private void setBarCode() {
        String barCode = (String) this.getModel().getValue("barcode");
        String billNo = (String) this.getModel().getValue("billno");
        // Generated only once: an existing barcode is kept, and a bill without a number gets none.
        if (HRStringUtils.isEmpty(barCode) && !HRStringUtils.isEmpty(billNo)) {
            // The prefix is the bill number up to its first hyphen; for a number such as
            // "ABC-0001" the prefix is "ABC", and the next number in that sequence becomes the
            // barcode.
            String prefix = billNo.substring(0, billNo.indexOf('-'));
            barCode = NumberGenerater.getInstance().generaterNextNumber(new Date(), prefix);
            this.getModel().setValue("barcode",barCode);
        }
    }

    private void setBillBarShow() {

        IFormView view = this.getView();
        IDataModel model = view.getModel();
        String billStatus = (String)model.getValue("billstatus");
        if (HRStringUtils.isEmpty(billStatus)) {
            view.setVisible(Boolean.FALSE, FLEX_STATUS);
            return;
        }
        view.setVisible(Boolean.TRUE, FLEX_STATUS);
        Label lblBillStatus = (Label)view.getControl("lblbillstatus");
        ParttimeStatusHandler statusHandler = ParttimeStatusHandler.getInstance(billStatus);
        // Unknown status codes keep the label's previous text.
        if (statusHandler != null) {
            lblBillStatus.setText(statusHandler.localString());
        }

        String partTimeStatus = (String) getModel().getValue("parttimestatus");
        // bill statuses that allow discarding
        Set<String> status = Arrays.stream(new String[]{"B", "C", "D", "G"}).collect(Collectors.toSet());
        // Discard is offered only when the bill status is one of B, C, D or G and parttimestatus
        // is "0".
        Boolean showBarDiscard = status.contains(billStatus) && HRStringUtils.equals(partTimeStatus, "0");
        view.setVisible(showBarDiscard, "bar_discard");
        // True for status C when the bill has no workflow; for example status C with
        // isexistsworkflow false hides the panel.
        boolean auditedWithoutWorkflow = HRStringUtils.equals(billStatus, "C")
                && !(Boolean) this.getModel().getValue("isexistsworkflow");
        // The workflow panel is hidden when the parent page is the wf_approvalpage_bac entity,
        // when the bill is in status A, or in the case above.
        boolean notShowWfPanel =
                HRStringUtils.equals(view.getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId())
                        .getEntityId(), "wf_approvalpage_bac")
                        || HRStringUtils.equals(billStatus, "A") || auditedWithoutWorkflow;
        view.setVisible(!notShowWfPanel, "rightmainpanel");

    }


    private void baPoadminChange(ChangeData changeData) {
        DynamicObject adminObject = (DynamicObject) getModel().getValue("ba_po_adminorg");
        DynamicObject positionObject = (DynamicObject) getModel().getValue("ba_po_position");
        // True only when a position is selected and it is not standard (isstandardpos other than
        // "1"); only such a position is cleared when the admin org changes.
        boolean isNonStandardPosition = Boolean.FALSE;
        if (!HRObjectUtils.isEmpty(positionObject)) {
            String isStandardPos = Optional.ofNullable(positionObject).map(dyn -> dyn.getString("isstandardpos")).orElse("");
            isNonStandardPosition = !"1".equals(isStandardPos);
        }
        // Clearing the admin org clears the company fields and drops a non-standard position,
        // while a standard position is kept.
        if (HRObjectUtils.isEmpty(adminObject)) {
            getModel().setValue("acompany", null);
            getModel().setValue("acompanybo", null);
            if (isNonStandardPosition) {
                getModel().setValue("ba_po_position", null);
            }
            return;
        }
        DynamicObject companyDy = adminObject.getDynamicObject("belongcompany");
        if (!HRObjectUtils.isEmpty(companyDy)) {
            long companyId = companyDy.getLong("id");
            Map<Long, DynamicObject> adminOrgIdToBoIdMap = AdminOrgExternalService.getInstance().queryAdminBoIdById(Lists.newArrayList(companyId));
            DynamicObject companyBoQuery = adminOrgIdToBoIdMap.get(companyId);
            // acompany gets the company's sourcevid and acompanybo its boid; when the query
            // returns nothing for the company, both fall back to the company id itself.
            getModel().setValue("acompany", companyBoQuery == null ? companyId : companyBoQuery.getLong("sourcevid"));
            getModel().setValue("acompanybo", companyBoQuery == null ? companyId : companyBoQuery.getLong("boid"));
        }
        if (HRObjectUtils.isEmpty(positionObject)) {
            return;
        }
        // The position is cleared only when an earlier admin org existed, so filling an empty
        // admin org from positionChange does not wipe the very position that triggered it.
        if (!ObjectUtils.isEmpty(changeData.getOldValue()) && isNonStandardPosition){
            getModel().setValue("ba_po_position", null);
        }


    }

    private void positionChange() {
        DynamicObject positionObject = (DynamicObject) getModel().getValue("ba_po_position");
        DynamicObject adminObject = (DynamicObject) getModel().getValue("ba_po_adminorg");
        // Removing the position clears the job and makes it editable again.
        if (ObjectUtils.isEmpty(positionObject)) {
            this.getModel().setValue("ba_po_job", null);
            this.getView().setEnable(Boolean.TRUE, "ba_po_job");
            return;
        }
        this.getView().setEnable(Boolean.FALSE, "ba_po_job");
        // Any new position clears the previous job and locks the field.
        this.getModel().setValue("ba_po_job", null);
        String isStandardPos = Optional.ofNullable(positionObject).map(dyn -> dyn.getString("isstandardpos")).orElse("");
        // A standard position stops here; the admin org is not filled from it.
        if ("1".equals(isStandardPos)) {
            return;
        }
        DynamicObject adminorgDy = positionObject.getDynamicObject("adminorg");
        // The admin org is taken from the position only when the bill has none yet, so a user's
        // own choice is never overwritten.
        if (!HRObjectUtils.isEmpty(adminorgDy) && HRObjectUtils.isEmpty(adminObject)) {
            // fill the admin org from the position, preferring its source version id
            long adminOrgId = adminorgDy.getLong("id");
            Map<Long, DynamicObject> dynByIds = AdminOrgHrRepository.getInstance().getDynByIds(Sets.newHashSet(adminOrgId));
            DynamicObject adminOrgQueried = dynByIds.get(adminOrgId);

            Optional.ofNullable(adminOrgQueried).ifPresent(dyn -> {
                long sourcevid = adminOrgQueried.getLong("sourcevid");
                // A sourcevid of 0 means the record has none, and the queried id is used; this
                // setValue in turn fires baPoadminChange with an empty old value.
                if (sourcevid != 0L){
                    this.getModel().setValue("ba_po_adminorg", sourcevid);
                }else{
                    this.getModel().setValue("ba_po_adminorg", adminOrgId);
                }
            });
        }
    }


    /**
     * Checks that the part-time effective date is not before the entry date.
     */
    private void effectDateChange(ChangeData[] changeDataArray, String propertyName) {
        // A cleared date needs no check.
        if (changeDataArray[0].getNewValue() == null) {
            return;
        }
        Date effectDate = (Date) this.getModel().getValue(propertyName);
        HRDateTimeUtils.truncateDate(new Date());

        // The entry date is fetched once from the employee's entry relation, the first record's
        // entrydate, then cached; if no relation is found nothing is cached and the check is
        // skipped.
        String startDateTime = getPageCache().get(CACHE_STARTDATE);
        if (HRStringUtils.isEmpty(startDateTime)) {
            long employeeId = getModel().getDataEntity().getLong("bb_em_tid.id");
            List<DynamicObject> empEntrelDyList = HRPIEmployeeRepository.listBatchEmpEntrelAttachs("id ,employee.id,entrydate ", Collections.singletonList(employeeId));
            if (!CollectionUtils.isEmpty(empEntrelDyList)) {
                Date startDate = (Date) empEntrelDyList.get(0).get("entrydate");
                startDateTime = String.valueOf(startDate.getTime());
                getPageCache().put(CACHE_STARTDATE, startDateTime);
            }
        }
        // The check only notifies: the entered date stays in the field, and the message shows the
        // entry date as yyyy-MM-dd.
        if (!HRStringUtils.isEmpty(startDateTime) && HRDateTimeUtils.dayAfter(new Date(Long.parseLong(startDateTime)), effectDate)) {
            String startDate = HRDateTimeUtils.format(new Date(Long.parseLong(startDateTime)), "yyyy-MM-dd");
            this.getView().showErrorNotification(ResManager.loadKDString("\u517c\u804c\u5f00\u59cb\u65e5\u671f\u5e94\u665a\u4e8e\u6216\u7b49\u4e8e\u5165\u804c\u65e5\u671f\u201c{0}\u201d\u3002", "ParttimeApplyBillEdit_0", "hr-hdm-formplugin", startDate));
        }

    }


    /**
     * Sets the person related field values.
     *
     * @param personAboutMaps person card fields
     */
    private void setPersonFieldsValue(Map<String, Object> personAboutMaps) {
        // Only null returns early; an empty map writes null into every field below.
        if (personAboutMaps == null) {
            return;
        }
        IDataModel model = getModel();
        Object companyId = personAboutMaps.get("company_id");
        model.setValue("company", companyId);
        // company is first set to the raw id, then replaced by the queried company's sourcevid
        // when that is non-zero; companybo always gets the queried boid.
        Optional.ofNullable(companyId).ifPresent(id -> {
            Map<Long, DynamicObject> adminOrgIdToBoIdMap = AdminOrgExternalService.getInstance().queryAdminBoIdById(Lists.newArrayList(Long.parseLong(id.toString())));
            DynamicObject companyDyn = adminOrgIdToBoIdMap.get(id);
            long sourcevid = companyDyn.getLong("sourcevid");
            if (sourcevid != 0L){
                model.setValue("company", sourcevid);
            }
            model.setValue("companybo", companyDyn.getLong("boid"));
        });
        // The same labor relation type and status go to both the b and ba_e_ field pairs.
        model.initValue("blaborreltype",personAboutMaps.get("laborreltype_id"));
        model.initValue("blaborrelstatus",personAboutMaps.get("laborrelstatus_id"));

        model.initValue("ba_e_laborreltype",personAboutMaps.get("laborreltype_id"));
        model.initValue("ba_e_laborrelstatus",personAboutMaps.get("laborrelstatus_id"));
        model.initValue("ba_po_posstatus", POSSSTATUS);
        model.initValue("ba_po_postype", POSTYPE);

    }



    /**
     * Validates the certificates of the person.
     *
     * @param bbEmployee
     * @return
     */
    private boolean validateLicense(DynamicObject bbEmployee) {
        // The business type passed to the certificate check is a localized label; the result
        // decides whether propertyChanged keeps the employee.
        String businessType = ResManager.loadKDString("\u517c\u804c", "ParttimeApplyBillEdit_10", "hr-hdm-formplugin", new Object[0]);
        boolean validate = HRCertValidateServiceHelper.validateLicense(this.getView(), (Long) bbEmployee.get("id"), businessType, null);
        return validate;
    }

    /**
     * Sets the card to show in the tip.
     *
     * @param evt BeforeShowTipsEvent
     */
    @Override
    public void beforeShowTips(BeforeShowTipsEvent evt) {
        Control source = (Control) evt.getSource();
        FormShowParameter formshowParameter = evt.getFormshowParameter();
        // A fresh parameter is used when the event supplies none, so setCustomParam below has
        // something to write to.
        if (formshowParameter == null) {
            formshowParameter = new FormShowParameter();
        }
        String controlKey = source.getKey();
        Map<String, Object> personInfo = getPersonInfo();
        // The superior and chargers are recomputed as in showPersonInfo, so the tip follows the
        // current bill, and porgleader is rewritten along the way.
        Long superLong = getModel().getDataEntity().getDynamicObjectCollection("bb_su_superior").stream().findFirst()
                .map(temp -> temp.getLong("fbasedataid_id")).orElse(0L);
        personInfo.put("bb_su_superior", String.valueOf(superLong));
        long adminOrgId = getModel().getDataEntity().getLong("bb_po_adminorg.boid");
        List<Long> orgChargers = IParttimeBillService.getInstance().getOrgChargers(Lists.newArrayList(adminOrgId));
        if (!CollectionUtils.isEmpty(orgChargers)) {
            getModel().setValue("porgleader", orgChargers.toArray());
            personInfo.put("porgleader", String.valueOf(orgChargers.get(0)));
        } else {
            personInfo.put("porgleader", "0");
        }
        // Matched by key prefix: "superiorimage" starts with "superior" and gets the superior's
        // id, while a "charge" key gets the first org leader's id, "0" when none.
        for (String bus : BUSINESS_CARD_ARR) {
            if (controlKey.startsWith(bus)) {
                formshowParameter.setCustomParam("id", HRStringUtils.equals(bus, "superior") ? personInfo.get("bb_su_superior") : personInfo.get("porgleader"));
                evt.setFormshowParameter(formshowParameter);
            }
        }
    }



    /**
     * Called after the tip is shown.
     *
     * @param afterShowTipsEvent AfterShowTipsEvent
     */
    @Override
    public void afterShowTips(AfterShowTipsEvent afterShowTipsEvent) {
    }

    /**
     * Registers the tip listener on the image control of the key.
     *
     * @param key control key prefix
     */
    private void addTipsListener(String key) {
        IFormView formView = this.getView();
        // For the prefix "superior" this looks up "superiorimage"; a missing control is skipped
        // without error.
        Image image = formView.getControl(String.format("%simage", key));
        if (image != null) {
            image.addTipsListener(this);
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // The base close handling runs first, then the helper handles terminate confirmations.
        ParttimeApplyBillHelper.terminateConfirmedClosedCallBack(closedCallBackEvent, this);
    }
}
