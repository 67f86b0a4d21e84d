/*
 * Turns the batch transfer bill's "newentry" operation into an employee picker and then fills the
 * "entryentity" grid with one prefilled transfer row per picked employee. beforeDoOperation
 * cancels the default new row and opens a lookup list. closedCallBack passes the selection to
 * fillEmployeesToEntry, which builds blank hdm_transferapply objects, enriches them in
 * buildEntryBillData through several batched lookups, and copies the fields shared with the grid
 * into new rows. A later change of "affaction" on a row re-runs the template conversion for that
 * row alone. F7 selection on several base data fields is handed to a shared service.
 */
package kd.hr.hdm.formplugin.transfer.web.batch;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.domain.transfer.repository.BatchTransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.infrastructure.client.hbjm.JobExternalService;
import kd.hr.hdm.common.transfer.enums.TransferInStatusEnum;
import kd.hr.hdm.common.transfer.enums.TransferOutStatusEnum;
import kd.hr.hdm.formplugin.transfer.web.common.BatchTransferBeforeF7SelectService;
import kd.hr.hpfs.business.infrastructure.client.hrpi.EmployeeRepository;
import kd.hrmp.hrpi.business.application.service.IAssignmentApplicationService;
import kd.sdk.hr.haos.business.repository.AdminOrgHrRepository;
import kd.sdk.hr.hbp.business.helper.permission.HRPermissionServiceHelper;
import kd.sdk.hr.hpfs.utils.PerChgBillTplLoadUtils;

public final class TransferEntryAddEmployeeEdit extends HRCoreBaseBillEdit implements BeforeF7SelectListener {
    /**
     * Logger for picker failures, missing card data and the org leaders that were found.
     */
    private static final Log LOGGER = LogFactory.getLog(TransferEntryAddEmployeeEdit.class);
    /**
     * Toolbar item key registered for click events in registerListener.
     */
    private static final String ADD_EMPLOYEE = "add_employee";
    /**
     * Operation key that beforeDoOperation intercepts; every other operation passes through
     * untouched.
     */
    private static final String NEWENTRY = "newentry";
    /**
     * Action id tying the employee picker to closedCallBack, so callbacks from other forms are
     * ignored.
     */
    private static final String CALLBACK_EMP_F7 = "add_employee_f7_callback";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners(ADD_EMPLOYEE);
        IFormView formView = this.getView();
        List<String> baseDataFields = Lists.newArrayList("aposition", "aorg","abaselocation", "ajoblevel", "ajobgrade",
                "ajob", "acompany", "affaction", "chgreason", "ajobscm");
        baseDataFields.forEach(baseDataField -> {
            BasedataEdit baseData = formView.getControl(baseDataField);
            baseData.addBeforeF7SelectListener(this);
        });
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
       BatchTransferBeforeF7SelectService.getInstance().beforeF7SelectEventHandler(this.getModel(), this.getView(), beforeF7SelectEvent);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String fieldName = args.getProperty().getName();
        ChangeData[] changeSet = args.getChangeSet();
        if(changeSet == null || changeSet.length == 0){
            return;
        }
        if(Objects.nonNull(changeSet[0].getNewValue()) && changeSet[0].getNewValue().equals(changeSet[0].getOldValue())){
            return;
        }
        // Only the first change is used, so a batch change touching several rows refreshes just
        // the first of them.
        int rowIndex = changeSet[0].getRowIndex();
        switch (fieldName) {
            case "affaction":
                changeAffaction(rowIndex);
                break;
            default:
                break;
        }

    }




    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if (!NEWENTRY.equals(operateKey)) {
            return;
        }

        Object org = getModel().getValue("org");
        if (HRObjectUtils.isEmpty(org)) {
            this.getView().showErrorNotification(ResManager.loadKDString("请先录入“人事管理组织”，再添加人员。", "TransferEntryAddEmployeeEdit_0", "hr-hdm-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }

        // 取消默认的新建行为
        args.setCancel(true);
        // 弹出人员F7
        openEmployeeF7(org);
    }

    /**
     * Opens the employee list as a lookup whose close result goes to closedCallBack under
     * CALLBACK_EMP_F7. The list uses a data permission rule computed for the current user, app and
     * entity on the "bb_em_tid" property. The custom params name the property and the name and
     * number keys the list form reads. Any failure is logged and rethrown as KDBizException,
     * keeping only the message.
     */
    private void openEmployeeF7(Object org) {
        try {
            ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("hrpi_employeenewf7query", true);
            listShowParameter.setFormId("hrpi_employeorgquerlistf7");
            listShowParameter.setLookUp(true);
            listShowParameter.setCloseCallBack(new CloseCallBack(this, CALLBACK_EMP_F7));
            QFilter listPermQfilter = HRPermissionServiceHelper.getDataRuleForBdProp(RequestContext.get().getCurrUserId(),
                    this.getView().getFormShowParameter().getAppId(), this.getView().getEntityId(), "bb_em_tid",
                    "47150e89000000ac",
                    Maps.newHashMap());
            listShowParameter.getListFilterParameter().getQFilters().add(listPermQfilter);
            listShowParameter.setCustomParam("hrShowFormPropKey", "bb_em_tid");
            listShowParameter.setCustomParam("nameKey", "name");
            listShowParameter.setCustomParam("numberKey", "empnumber");

            // Only a loaded org object has a primary key to filter by. The filters keep employees
            // assigned to that org whose current employment relation record is hired; both flags
            // must be "1".
            if (org instanceof DynamicObject) {
                Object orgPk = ((DynamicObject) org).getPkValue();
                List<QFilter> filters = new ArrayList<>();
                filters.add(new QFilter("hrpi_assignment.org", "=", orgPk));
                QFilter isHireFilter = new QFilter("hrpi_empentrel.ishired", "=", "1");
                isHireFilter.and("hrpi_empentrel.iscurrentdata", "=", "1");
                filters.add(isHireFilter);
                listShowParameter.getListFilterParameter().getQFilters().addAll(filters);
            }

            this.getView().showForm(listShowParameter);
        } catch (Exception ex) {
            LOGGER.error("TransferEntryAddEmployeeEdit#openEmployeeF7 error", ex);
            throw new KDBizException(ex.getMessage());
        }
    }

    /**
     * F7回调
     *
     * @param closedCallBackEvent
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if (!CALLBACK_EMP_F7.equals(closedCallBackEvent.getActionId())) {
            return;
        }
        Object returnData = closedCallBackEvent.getReturnData();
        if (returnData == null) {
            return;
        }
        if (!(returnData instanceof ListSelectedRowCollection)) {
            return;
        }
        // 回填数据
        fillEmployeesToEntry((ListSelectedRowCollection) returnData);
    }

    /**
     * Selected employee ids become hdm_transferapply objects, which buildEntryBillData enriches in
     * place. Each grid field that also exists by name on hdm_transferapply is copied into a
     * TableValueSetter row, and all rows are then created in one batchCreateNewEntryRow call.
     * Example: picking three employees appends rows 0 to 2 of the setter, each with its own entry
     * number.
     */
    private void fillEmployeesToEntry(ListSelectedRowCollection selectedEmps) {
        AbstractFormDataModel model = (AbstractFormDataModel) getModel();
        List<DynamicObject> entryBillDys = this.loadEmployeeBillData(selectedEmps);
        this.buildEntryBillData(entryBillDys);
        DynamicObjectType dynamicObjectType = model.getDataEntity().getDynamicObjectCollection("entryentity").getDynamicObjectType();
        model.beginInit();
        TableValueSetter tableValueSetter = new TableValueSetter();
        DynamicObjectType type = EntityMetadataCache.getDataEntityType("hdm_transferapply");
        DataEntityPropertyCollection transferApplyProperties = type.getProperties();
        DataEntityPropertyCollection properties = dynamicObjectType.getProperties();
        // Reserves exactly one entry bill number per built row, so eBillNos[index] stays in step
        // with the loop below.
        String[] eBillNos= CodeRuleServiceHelper.getBatchNumber("hdm_transferbatchentry", BatchTransferBillRepository.getServiceHelper().generateEmptyDynamicObject(), "", entryBillDys.size());
        int index = 0;
        for (DynamicObject entryBillDy : entryBillDys) {
            for (IDataEntityProperty property : properties) {
                String field = property.getName();
                if (transferApplyProperties.containsKey(field)) {
                    tableValueSetter.set(field, entryBillDy.get(field), index);
                }
            }
            //originator：0，transferstage：0，transferstatus：0
            tableValueSetter.set("originator","0",index);
            tableValueSetter.set("transferstage","0",index);
            tableValueSetter.set("transferstatus","0",index);
            tableValueSetter.set("transferinstatus", TransferInStatusEnum.transferInInit.getApproveStatus(),index);
            tableValueSetter.set("transferoutstatus", TransferOutStatusEnum.transferOutInit.getApproveStatus(),index);
            tableValueSetter.set("ebillno",eBillNos[index],index);
            index++;
        }
        // Rows are appended between beginInit and endInit, and the grid is refreshed once
        // afterwards rather than once per cell.
        model.batchCreateNewEntryRow("entryentity", tableValueSetter);
        model.endInit();
        getView().updateView("entryentity");
    }

    /**
     * Re-derives one grid row after its "affaction" changes. The row is copied into a fresh
     * hdm_transferapply object, run through the same template conversion used for new rows, and
     * the fields both types share are written back into the row. The rest of the row stays as it
     * was.
     */
    private void changeAffaction(int rowIndex) {
        AbstractFormDataModel model = (AbstractFormDataModel) getModel();
        DynamicObject entryBillDy = model.getDataEntity(true).getDynamicObjectCollection("entryentity").get(rowIndex);
        DynamicObject[] billDys = new DynamicObject[1];
        DynamicObject transferBill = BusinessDataServiceHelper.newDynamicObject("hdm_transferapply");
        HRDynamicObjectUtils.copy(entryBillDy, transferBill);
        billDys[0] = transferBill;
        PerChgBillTplLoadUtils.convertDynamicObjects(billDys, new HashSet<>());
        // The row's own id is put back on the converted object, so copying back a shared "id"
        // field keeps the row's id.
        transferBill.set("id", entryBillDy.getLong("id"));
        DynamicObjectType dynamicObjectType = model.getDataEntity().getDynamicObjectCollection("entryentity").getDynamicObjectType();
        DynamicObjectType type = EntityMetadataCache.getDataEntityType("hdm_transferapply");
        DataEntityPropertyCollection transferApplyProperties = type.getProperties();
        DataEntityPropertyCollection properties = dynamicObjectType.getProperties();
        for (IDataEntityProperty property : properties) {
            String field = property.getName();
            if (transferApplyProperties.containsKey(field)) {
                entryBillDy.set(field, transferBill.get(field));
            }
        }
        // Only the changed row is redrawn.
        getView().updateView("entryentity",rowIndex);
    }

    /**
     * Fills each new bill object in place and returns the same list. Template conversion runs
     * first; then all remote data is fetched in batches before the per-row loop: card fields, org
     * leaders, company versions, job relations and job class names. The loop only reads these
     * maps.
     */
    private List<DynamicObject> buildEntryBillData(List<DynamicObject> entryBillDys){
        PerChgBillTplLoadUtils.convertDynamicObjects(entryBillDys.toArray(new DynamicObject[0]), new HashSet<>());
        Map<Long,Map<String,Object>> perInfoMap = this.batchQueryCardFields(entryBillDys);
        Map<Long,List<Long>> orgChargersMap = this.batchQueryOrgChargers(perInfoMap);
        Map<Long,DynamicObject> companyAorgMap = this.batchQueryCompanyAorg(perInfoMap);
        List<Long> employeeIds = new ArrayList<>(entryBillDys.size());
        for (DynamicObject dy : entryBillDys) {
            employeeIds.add(dy.getLong("bb_em_tid" + ".id"));
        }
        Map<Long,DynamicObject> empJobRelMap = this.batchQueryEmpJobRel(employeeIds);
        List<Long> jobIds = new ArrayList<>();
        empJobRelMap.values().forEach(jobInfo1 -> jobIds.add(jobInfo1.getLong("job.id")));
        // Job class long names are looked up as of the current date, keyed by job id; a job
        // missing from the result gets an empty text below.
        Map<Long,String> jobClassInfoMap = JobExternalService.getInstance().invokeQueryJobClassLongNameByJobAndBsedToMap(jobIds, new Date());
        for (DynamicObject entryBillDy : entryBillDys) {
            DynamicObject emppoDy = entryBillDy.getDynamicObject(KEY_BB_PO_TID);
            DynamicObject assignment = entryBillDy.getDynamicObject(KEY_BB_A_TID);
            Map<String, Object> perInfo = null;
            // The same precedence as batchQueryCardFields: the "bb_po_tid" id picks the card when
            // non-zero, otherwise the "bb_a_tid" id. A row with neither stops the whole batch, so
            // no rows are added. Example: bb_po_tid id 0 and bb_a_tid id 55 read perInfoMap entry
            // 55.
            if (null == emppoDy || 0L == emppoDy.getLong("id")) {
                if (null == assignment || 0L == assignment.getLong("id")) {
                    LOGGER.info("bb_em_tid = {} " + DYNAMIC_PLACEHOLDER_STRING
                            , entryBillDy.get("bb_em_tid"));
                    throw new KDBizException(ResManager.loadKDString("无法获取到人员卡片信息，请联系管理员。"
                            , "EmployeeHRF7Handler_0", "hr-hdm-formplugin", new Object[0]));
                }
                perInfo = perInfoMap.get(assignment.getLong("id"));
            } else {
                perInfo = perInfoMap.get(emppoDy.getLong("id"));
            }

            if (perInfo == null) {
                LOGGER.info("card fields not found, bb_em_tid = {}", entryBillDy.get("bb_em_tid"));
                perInfo = Collections.emptyMap();
            }

            // 当前任职经历 公司
            Long companyId = (Long) perInfo.get("company_id");
            // A missing or zero company clears "bcompanybo". Otherwise the id goes to both the
            // field and its "_id" key, and "bcompany" gets the object mapped for that company.
            // That object is null when the lookup returned nothing for the id.
            if (null == companyId || 0 == companyId){
                entryBillDy.set(KEY_BCOMPANYBO, null);
            } else {
                entryBillDy.set(KEY_BCOMPANYBO, companyId);
                entryBillDy.set(KEY_BCOMPANYBO + "_id", companyId);
                DynamicObject companyDy = companyAorgMap.get(companyId);
                entryBillDy.set(KEY_BCOMPANY, companyDy);
            }

            // 当前任职经历 行政组织领导
            Long orgId = (Long)perInfo.get("adminorg_id");
            // Leaders are appended to the "borgleader" multi-value collection as new items holding
            // only the base data id. Rows for the same org get the same list.
            if (null != orgId){
                List<Long> orgChargers = orgChargersMap.get(orgId);
                if(!CollectionUtils.isEmpty(orgChargers)){
                    DynamicObjectCollection leaderCollection = entryBillDy.getDynamicObjectCollection(KEY_BORGLEADER);
                    for (Long chargerId : orgChargers) {
                        DynamicObject leaderObj = leaderCollection.addNew();
                        leaderObj.set("fbasedataid_id", chargerId);
                    }
                    LOGGER.info("KEY_BORGLEADER##orgChargers###set-success, orgChargers ={}"
                            , orgChargers);
                }
            }

            // 任职经历 据人员获取当前任职信息然后在数据库中获取职位族与职等值，然后设置进去
            Long employeeId = entryBillDy.getLong("bb_em_tid" + VALUE_ID);
            DynamicObject jobInfo = empJobRelMap.get(employeeId);
            if (jobInfo != null) {
                this.setJobInfo(entryBillDy, jobInfo, jobClassInfoMap.getOrDefault(jobInfo.getLong("job.id"),""));
            }

            // The "after" company follows affaction: AFFACTION_IMPOTEMP_VALUE copies the current
            // company into "acompany", AFFACTION_LEFTCOMPANY_VALUE clears it, and any other action
            // leaves it unchanged.
            DynamicObject affAction = entryBillDy.getDynamicObject(KEY_AFFACTION);
            if(affAction != null && AFFACTION_IMPOTEMP_VALUE == affAction.getLong("id")){
                entryBillDy.set(KEY_ACOMPANY, entryBillDy.get(KEY_BCOMPANY));
            } else if(affAction != null && AFFACTION_LEFTCOMPANY_VALUE == affAction.getLong("id")){
                entryBillDy.set(KEY_ACOMPANY, null);
            }

            PerChgBillTplLoadUtils.handleEmpposorOfHdm(entryBillDy,null);
        }
        return entryBillDys;
    }

    /**
     * Empty selections are skipped, and each primary key is cast to Long, so the picker must
     * return Long keys. Employees are loaded in one call, and each gets a new hdm_transferapply
     * object with only "bb_em_tid" set. The result can be shorter than the selection if some ids
     * do not load.
     */
    private List<DynamicObject> loadEmployeeBillData(ListSelectedRowCollection selectedEmps) {
        List<Long> employeeIds = new ArrayList<>(selectedEmps.size());
        for (ListSelectedRow emp : selectedEmps) {
            if (HRObjectUtils.isEmpty(emp)) {
                continue;
            }
            employeeIds.add((Long) emp.getPrimaryKeyValue());
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_employee");
        DynamicObject[] employeeDys = helper.loadDynamicObjectArray(employeeIds.toArray(new Long[0]));
        List<DynamicObject> entryBillDys = new ArrayList<>(employeeDys.length);

        for (DynamicObject employeeDy : employeeDys) {
            DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("hdm_transferapply", true, null);
            dynamicObject.set(KEY_BB_EM_TID, employeeDy);
            entryBillDys.add(dynamicObject);
        }
        return entryBillDys;
    }


    /**
     * Indexes job relation records by "employee.id". If an employee has several records, the one
     * returned last wins.
     */
    private Map<Long, DynamicObject> batchQueryEmpJobRel(List<Long> employeeIds) {
        DynamicObject[] empJobRelArr = EmployeeRepository.getEmpJobRel("", employeeIds);
        Map<Long, DynamicObject> empJobRelMap = Maps.newHashMapWithExpectedSize(empJobRelArr.length);
        for(DynamicObject jobRel : empJobRelArr){
            Long empId = jobRel.getLong("employee.id");
            empJobRelMap.put(empId, jobRel);
        }
        return empJobRelMap;
    }

    /**
     * Gathers the distinct non-zero company ids from the card data and resolves them in one
     * repository call, asking for "id" and "boid". A null result becomes an empty map, so callers
     * can look ids up directly.
     */
    private Map<Long,DynamicObject> batchQueryCompanyAorg(Map<Long,Map<String,Object>> perInfoMap){
        Set<Long> companyIdSet = new HashSet<>();
        for(Map<String, Object> perInfo : perInfoMap.values()){
            Long companyId = (Long) perInfo.get("company_id");
            if (null != companyId && 0 != companyId) {
                companyIdSet.add(companyId);
            }
        }
        Map<Long, DynamicObject> companyAorgMap = AdminOrgHrRepository.getInstance().getCurVIdByBoIds(companyIdSet, "id, boid");
        return companyAorgMap != null ? companyAorgMap : Collections.emptyMap();
    }

    /**
     * Makes one getOrgChargers call per distinct admin org, not per row. The result is stored even
     * when it is empty or null; the caller checks it before use.
     */
    private Map<Long,List<Long>> batchQueryOrgChargers(Map<Long,Map<String,Object>> perInfoMap){
        Set<Long> orgIdSet = new HashSet<>();
        for(Map<String, Object> perInfo : perInfoMap.values()){
            Long orgId = (Long) perInfo.get("adminorg_id");
            if (null != orgId) {
                orgIdSet.add(orgId);
            }
        }
        Map<Long,List<Long>> orgChargersMap = Maps.newHashMapWithExpectedSize(orgIdSet.size());
        for(Long orgId : orgIdSet){
            List<Long> chargers = ITransferBillService.getInstance().getOrgChargers(
                    Collections.singletonList(orgId));
            LOGGER.info("batchQueryOrgChargers##orgId：{}orgChargers###{}"
                    , orgId, chargers);
            orgChargersMap.put(orgId, chargers);
        }
        return orgChargersMap;
    }

    /**
     * Sorts each row into one of two id lists and makes at most two service calls, one per list,
     * merging both results into one map keyed by the id that was sent. A row with neither id
     * throws before any query runs. Example: two rows with position ids and one with only an
     * assignment id give one call with two ids and one call with one id.
     */
    private Map<Long,Map<String,Object>> batchQueryCardFields(List<DynamicObject> entryBillDys){
        List<Long> emppoIds = new ArrayList<>();
        List<Long> assignmentIds = new ArrayList<>();
        for (DynamicObject entryBillDy : entryBillDys) {
            //本人身份信息的组织信息；多模型，任职信息的组织信息；单模型
            DynamicObject emppoDy = entryBillDy.getDynamicObject(KEY_BB_PO_TID);
            DynamicObject assignment = entryBillDy.getDynamicObject(KEY_BB_A_TID);
            if (null != emppoDy && 0L != emppoDy.getLong("id")) {
                emppoIds.add(emppoDy.getLong("id"));
            } else if (null != assignment && 0L != assignment.getLong("id")) {
                assignmentIds.add(assignment.getLong("id"));
            } else {
                LOGGER.info("bb_em_tid = {} " + DYNAMIC_PLACEHOLDER_STRING
                        , entryBillDy.get("bb_em_tid"));
                throw new KDBizException(ResManager.loadKDString("无法获取到人员卡片信息，请联系管理员。"
                        , "EmployeeHRF7Handler_0", "hr-hdm-formplugin", new Object[0]));
            }
        }

        Map<Long,Map<String,Object>> perInfoMap = Maps.newHashMapWithExpectedSize(entryBillDys.size());

        if(!emppoIds.isEmpty()){
            Map<Long, Map<String, Object>> emppoResult = IAssignmentApplicationService.getInstance().
                    queryCardFieldsByEmpPosOrgRel(emppoIds);
            if (!CollectionUtils.isEmpty(emppoResult)) {
                perInfoMap.putAll(emppoResult);
            }
        }

        if(!assignmentIds.isEmpty()){
            Map<Long, Map<String, Object>> assignmentResult = IAssignmentApplicationService.getInstance().
                    queryCardFields(assignmentIds);
            if (!CollectionUtils.isEmpty(assignmentResult)) {
                perInfoMap.putAll(assignmentResult);
            }
        }

        return perInfoMap;
    }

    /**
     * Starts both the "before" (b*) and "after" (a*) job fields from the same current job
     * relation, so the after side equals the current job until edited. "jobclass" is set only on
     * the after side, while the class name text fills both.
     */
    private void setJobInfo(DynamicObject entryDy, DynamicObject jobInfo, String jobAllClass) {
        entryDy.set(KEY_BJOBORG, jobInfo.get("hrbu"));
        entryDy.set(KEY_BEVALUATIONJOB, jobInfo.get("job"));
        entryDy.set(KEY_BJOBSCM, jobInfo.get("jobscm"));
        entryDy.set(KEY_BJOBSEQ, jobInfo.get("jobseq"));
        entryDy.set(KEY_BJOBFAMILY, jobInfo.get("jobfamily"));
        entryDy.set(KEY_BJOBGRADESCM, jobInfo.get("jobgradescm"));
        entryDy.set(KEY_BJOBGRADE, jobInfo.get("jobgrade"));
        entryDy.set(KEY_BJOBLEVELSCM, jobInfo.get("joblevelscm"));
        entryDy.set(KEY_BJOBLEVEL, jobInfo.get("joblevel"));
        entryDy.set(KEY_AJOBORG, jobInfo.get("hrbu"));
        entryDy.set(KEY_AEVALUATIONJOB, jobInfo.get("job"));
        entryDy.set(KEY_AJOBGRADESCM, jobInfo.get("jobgradescm"));
        entryDy.set(KEY_AJOBGRADE, jobInfo.get("jobgrade"));
        entryDy.set(KEY_AJOBLEVELSCM, jobInfo.get("joblevelscm"));
        entryDy.set(KEY_AJOBLEVEL, jobInfo.get("joblevel"));
        entryDy.set(KEY_AJOBSCM, jobInfo.get("jobscm"));
        entryDy.set(KEY_AJOBFAMILY, jobInfo.get("jobfamily"));
        entryDy.set(KEY_AJOBCLASS, jobInfo.get("jobclass"));
        entryDy.set(KEY_AJOBSEQ, jobInfo.get("jobseq"));
        entryDy.set(KEY_BJOBCLASSTEXT, jobAllClass);
        entryDy.set(KEY_AJOBCLASSTEXT, jobAllClass);
    }

    private static final String KEY_BB_PO_TID = "bb_po_tid";
    private static final String KEY_BB_A_TID = "bb_a_tid";
    private static final String KEY_ACOMPANY = "acompany";
    private static final String KEY_BCOMPANYBO = "bcompanybo";
    private static final String KEY_BCOMPANY = "bcompany";
    private static final String KEY_BORGLEADER = "borgleader";
    private static final String KEY_AJOBGRADESCM = "ajobgradescm";
    private static final String KEY_AJOBGRADE = "ajobgrade";
    private static final String KEY_AJOBLEVELSCM = "ajoblevelscm";
    private static final String KEY_AJOBLEVEL = "ajoblevel";
    private static final String KEY_AJOBSCM = "ajobscm";
    private static final String KEY_AJOBFAMILY = "ajobfamily";
    private static final String KEY_AJOBCLASS = "ajobclass";
    private static final String KEY_AJOBSEQ = "ajobseq";
    private static final String KEY_BJOBORG = "bjoborg";
    private static final String KEY_BEVALUATIONJOB = "bevaluationjob";
    private static final String KEY_BJOBSCM = "bjobscm";
    private static final String KEY_BJOBSEQ = "bjobseq";
    private static final String KEY_BJOBFAMILY = "bjobfamily";
    private static final String KEY_BJOBGRADESCM = "bjobgradescm";
    private static final String KEY_BJOBGRADE = "bjobgrade";
    private static final String KEY_BJOBLEVELSCM = "bjoblevelscm";
    private static final String KEY_BJOBLEVEL = "bjoblevel";
    private static final String KEY_AJOBORG = "ajoborg";
    private static final String KEY_AEVALUATIONJOB = "aevaluationjob";
    private static final String KEY_AFFACTION = "affaction";
    private static final String VALUE_ID = ".id";
    private static final String KEY_BB_EM_TID = "bb_em_tid";
    private static final String KEY_BJOBCLASSTEXT = "bjobclasstext";
    private static final String KEY_AJOBCLASSTEXT = "ajobclasstext";

    /**
     * Suffix added to the log line when a row has neither a "bb_po_tid" nor a "bb_a_tid" id.
     */
    private static final String DYNAMIC_PLACEHOLDER_STRING = "KEY_BB_PO_TID##KEY_BB_A_TID###IS-NULL";

    /**
     * Base data ids compared with the row's affaction id to choose how "acompany" is set.
     */
    private static final long AFFACTION_IMPOTEMP_VALUE = 201050L;
    private static final long AFFACTION_LEFTCOMPANY_VALUE = 201060L;
}
