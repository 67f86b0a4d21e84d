/*
 * Fills a batch change bill's entry rows from per-person single bills. The addemployee operation
 * opens a multi-select employee list, and the rows picked there come back through closedCallBack
 * as new entry rows. Editing affaction on an existing row reloads only that row. Both paths go
 * through loadBillDyToEntryDys, which builds single-bill objects, fills blank fields with
 * defaults, lets PerChgBillTplLoadUtils fill them from templates, and then copies each field whose
 * name or paramMap alias matches an entry field back onto the entry. The op_type_data value in the
 * descriptor's paramMap decides whether rows are created in bulk or existing cells are set one by
 * one.
 */
package kd.hr.hdm.formplugin.common.batch;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.business.datamodel.DynamicFormModelProxy;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.common.parttime.entity.BatchBillAttEntity;
import kd.sdk.hr.hbp.business.helper.permission.HRPermissionServiceHelper;
import kd.sdk.hr.hpfs.utils.PerChgBillTplLoadUtils;

/**
 * 适用于批量变动
 */
public class BaseBatchEntryEdit extends HRCoreBaseBillEdit implements BeforeF7SelectListener {
    private static final Log LOGGER = LogFactory.getLog(BaseBatchEntryEdit.class);

    /**
     * Action id that links the employee list opened in afterDoOperation to its handling in
     * closedCallBack, so both sides must use the same value.
     */
    protected static final String CALL_BACK_EMP_F7 = "call_back_emp";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The listener is attached only when the form has this control, so forms without it pass
        // through without error.
        BasedataEdit mulEmployee = this.getView().getControl("bb_em_tid.id");
        if (mulEmployee != null) {
            mulEmployee.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // A fresh descriptor is returned on every call, so the operateKey set below lasts only for
        // this event; with the default descriptor only addemployee passes the check that follows.
        BatchBillAttEntity batchBillAttEntity = getBatchBillAttEntity();
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if ("addemployee".equals(operateKey)) {
            batchBillAttEntity.setOperateKey(operateKey);
        }
        String mulEmployeeKey = batchBillAttEntity.getMulEmployeeKey();
        if (operateKey.equals(batchBillAttEntity.getOperateKey())) {
            // Collects the employee ids already on the rows so the list can exclude them; rows
            // with no employee read as 0 and are dropped, so ids [101, 0, 205] become [101, 205].
            List<Long> employeeIds =
                this.getModel().getDataEntity(true)
                    .getDynamicObjectCollection("entryentity").stream()
                    .map(dy -> dy.getLong(mulEmployeeKey + ".id"))
                    .filter(id -> id != 0L).collect(Collectors.toList());
            ListShowParameter listShowParameter =
                ShowFormHelper.createShowListForm("hrpi_empnewf7querylist", true);
            // Replaces the form id chosen by createShowListForm, so the list opens as
            // hrpi_employeorgquerlistf7 but keeps the multi-select setting from the helper call.
            listShowParameter.setFormId("hrpi_employeorgquerlistf7");
            listShowParameter.setCloseCallBack(new CloseCallBack(this, CALL_BACK_EMP_F7));
            listShowParameter.setLookUp(true);
            // 根据规则id构造q对象
            QFilter listPermQFilter =
                HRPermissionServiceHelper.getDataRuleForBdProp(RequestContext.get().getCurrUserId(),
                    this.getView().getFormShowParameter().getAppId(),
                    batchBillAttEntity.getBatchEntityName(),
                    batchBillAttEntity.getMulEmployeeKey(),
                    "47150e89000000ac", Maps.newHashMap());
            // Limits the list to the employees the current user may pick for the employee field of
            // the batch entity in this app.
            listShowParameter.getListFilterParameter().getQFilters().add(listPermQFilter);
            // The not-in filter is skipped when the entry has no employees yet, so the first
            // selection sees the whole permitted list.
            if (!CollectionUtils.isEmpty(employeeIds)) {
                listShowParameter.getListFilterParameter().getQFilters()
                    .add(new QFilter("id", "not in", employeeIds));
            }
            // Only current-version employee records are offered.
            listShowParameter.getListFilterParameter().getQFilters()
                .add(new QFilter("iscurrentversion", "=", "1"));
            listShowParameter.setCustomParam("hrShowFormPropKey", mulEmployeeKey);
            listShowParameter.setCustomParam("nameKey", "name");
            listShowParameter.setCustomParam("numberKey", "empnumber");
            // Subclasses can add filters or parameters here, after all defaults are set and just
            // before the list opens.
            beforeShowEmployeeF7(listShowParameter, batchBillAttEntity);
            this.getView().showForm(listShowParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Only the employee list opened by addemployee is handled here; all other callbacks are
        // left to the parent class.
        if (CALL_BACK_EMP_F7.equals(closedCallBackEvent.getActionId())) {
            BatchBillAttEntity batchBillAttEntity = getBatchBillAttEntity();
            Map<String, Object> existMap = batchBillAttEntity.getParamMap();
            // Marks this load as new, so afterLoadFillEntryFromBillDys creates rows in bulk
            // instead of setting existing cells.
            existMap.put("op_type_data", "new");
            // 员工的F7 选择员工，根据选择的员工，装载人员信息到业务单-人员信息下
            Object returnDataObj = closedCallBackEvent.getReturnData();
            // 接收员工返回数据
            if (returnDataObj instanceof ListSelectedRowCollection) {
                // 多选
                ListSelectedRowCollection returnData =
                    (ListSelectedRowCollection)returnDataObj;
                // Primary keys are cast to Long, so the list must return long ids, and the order
                // of dataIds sets the order of the new rows.
                List<Long> dataIds =
                    returnData.stream().map(row -> (Long)row.getPrimaryKeyValue())
                        .collect(Collectors.toList());
                loadBillDyToEntryDys(null, dataIds, batchBillAttEntity);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IDataEntityProperty property = e.getProperty();
        String name = property.getName();
        // Changing affaction reloads the current row: that row's data becomes the single bill, and
        // the results are written back into the same row.
        if ("affaction".equals(name)) {
            BatchBillAttEntity batchBillAttEntity = getBatchBillAttEntity();
            Map<String, Object> existMap = batchBillAttEntity.getParamMap();
            // 当前操作：新增还是修改
            existMap.put("op_type_data", "modify");
            // The row index is stored because the modify path in fullEntryFieldFromBillDys writes
            // to it, and afterLoadFillEntryFromBillDys leaves it unchanged when not in new mode.
            int currentRow = getModel().getEntryCurrentRowIndex(batchBillAttEntity.getBatchEntryName());
            batchBillAttEntity.setRowIndex(currentRow);
            DynamicObjectCollection entries = getModel().getDataEntity(true)
                .getDynamicObjectCollection(batchBillAttEntity.getBatchEntryName());
            // With no entry rows there is nothing to reload; the id list passed on is not used,
            // because the modify path builds the bill from the row itself.
            if (!CollectionUtils.isEmpty(entries)) {
                DynamicObject currentRowData = entries.get(currentRow);
                loadBillDyToEntryDys(currentRowData, Collections.singletonList(currentRowData.getLong("bb_em_tid.id")),
                    batchBillAttEntity);
            }
        }
    }

    /**
     * Describes the default batch setup: employee records come from hrpi_employee, the employee
     * field is bb_em_tid and the entry is entryentity. A new instance is built on every call, so
     * operateKey, row index and paramMap changes never carry from one event to the next. The
     * ebillno-to-billno pair is the alias used when an entry field has no bill property of the
     * same name.
     */
    protected BatchBillAttEntity getBatchBillAttEntity() {
        BatchBillAttEntity batchBillAttEntity = new BatchBillAttEntity("hrpi_employee", "bb_em_tid", "entryentity");
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("ebillno", "billno");
        batchBillAttEntity.setParamMap(paramMap);
        return batchBillAttEntity;
    }

    /**
     * Empty hook that receives the fully built list parameter just before it is shown.
     */
    protected void beforeShowEmployeeF7(ListShowParameter listShowParameter, BatchBillAttEntity batchBillAttEntity) {}

    /**
     * Runs before template loading; the default fills blank bill fields with their defaults, so an
     * override must call super to keep that step.
     */
    protected void beforeTplLoadData(BatchBillAttEntity batchBillAttEntity) {
        // 设置默认值
        setDefaultValue(batchBillAttEntity);
    }

    /**
     * Runs after template loading and before values are copied back to the entry; empty by
     * default.
     */
    protected void afterTplLoadData(BatchBillAttEntity batchBillAttEntity) {
    }

    /**
     * Writes one resolved bill value to the entry. In modify mode it sets the value on the stored
     * row directly and skips id, so the existing row keeps its own key. In new mode it adds the
     * value to the TableValueSetter at the row index, and that becomes a new row when the setter
     * is applied.
     */
    protected void fullEntryFieldFromBillDys(DynamicObject singleBillDy, String fieldName, Object fieldValue,
        TableValueSetter tableValueSetter, BatchBillAttEntity batchBillAttEntity) {
        Integer rowIndex = batchBillAttEntity.getRowIndex();
        Map<String, Object> paramMap = batchBillAttEntity.getParamMap();
        String opType = (String)paramMap.get("op_type_data");
        if ("modify".equals(opType)) {
            if ("id".equals(fieldName)) {
                return;
            }
            this.getModel().setValue(fieldName, fieldValue, rowIndex);
        } else {
            tableValueSetter.set(fieldName, fieldValue, rowIndex);
        }
    }

    /**
     * 选择人员后 传入人员信息 加载事项数据
     */
    private void loadBillDyToEntryDys(DynamicObject singleBillDy, List<Long> dataIds,
                                      BatchBillAttEntity batchBillAttEntity) {
        // Modify path: a single bill of singleEntityName is built from the entry row by copying
        // its properties.
        if (singleBillDy != null) {
            String singleEntityName = batchBillAttEntity.getSingleEntityName();
            DynamicObject billDy = BusinessDataServiceHelper.newDynamicObject(singleEntityName);
            HRDynamicObjectUtils.copy(singleBillDy, billDy);
            // 相同字段需要重新set
            billDy.set("id", singleBillDy.getLong("id"));
            billDy.set("billno", singleBillDy.getString("ebillno"));
            batchBillAttEntity.setBillDys(Collections.singletonList(billDy));

        } else {
            // New path: one bill is built per id that loads.
            buildSingleBillDys(batchBillAttEntity, dataIds);
        }
        // Stops when no bill could be built, for example when none of the selected ids load.
        if (CollectionUtils.isEmpty(batchBillAttEntity.getBillDys())) {
            return;
        }

        // 批量计算模板前
        beforeTplLoadData(batchBillAttEntity);

        // startTime is never reset, so each of the three logged times counts from the start of
        // template loading.
        long startTime = System.currentTimeMillis();
        // Template data is loaded into the bill objects in place, and the later steps read the
        // same objects back from the descriptor.
        PerChgBillTplLoadUtils.convertDynamicObjects(
            batchBillAttEntity.getBillDys().toArray(new DynamicObject[0]), new HashSet<>());
        LOGGER.info("批量获取数据耗时：" + (System.currentTimeMillis() - startTime) + "ms");

        // 批量计算模板后
        afterTplLoadData(batchBillAttEntity);
        LOGGER.info("批量重组装数据耗时：" + (System.currentTimeMillis() - startTime) + "ms");

        // 将bill对象上的字段值 反填到分录上
        afterLoadFillEntryFromBillDys(batchBillAttEntity);
        LOGGER.info("批量设置分录数据耗时：" + (System.currentTimeMillis() - startTime) + "ms");
    }

    /**
     * Loads all selected records of employeeType in one query and keys them by id; if an id
     * appears twice, the first record is kept.
     */
    private void buildSingleBillDys(BatchBillAttEntity batchBillAttEntity, List<Long> dataIds) {
        String singleEntityName = batchBillAttEntity.getSingleEntityName();
        String employeeType = batchBillAttEntity.getEmployeeType();
        Map<Long, DynamicObject> dataDyMap =
            Arrays.stream(new HRBaseServiceHelper(employeeType)
                    .loadDynamicObjectArray(dataIds.toArray()))
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (v1, v2) -> v1));
        List<DynamicObject> singleBillDys = new ArrayList<>(dataIds.size());
        // The loop walks dataIds rather than the map, so bill order matches selection order. Ids
        // with no record are logged and skipped, so the bill list can be shorter than dataIds.
        for (Long dataId : dataIds) {
            DynamicObject dataDy = dataDyMap.get(dataId);
            if (dataDy == null) {
                LOGGER.warn("buildBillDys: employeeType=" + employeeType + ", id=" + dataId + " 未查到数据，跳过");
                continue;
            }
            // Each bill comes from its own model proxy with a random page id, so it starts from
            // the new-data state of singleEntityName.
            DynamicFormModelProxy modelProxy =
                new DynamicFormModelProxy(singleEntityName, UUID.randomUUID().toString(),
                    new HashMap<>());
            DynamicObject billDy = (DynamicObject)modelProxy.createNewData();
            // The loaded record goes into bb_em_tid for hrpi_employee or into bb_po_tid for
            // hrpi_empposorgrel; any other type leaves both fields unset.
            if ("hrpi_employee".equals(employeeType)) {
                billDy.set("bb_em_tid", dataDy);
            } else if ("hrpi_empposorgrel".equals(employeeType)) {
                billDy.set("bb_po_tid", dataDy);
            }
            singleBillDys.add(billDy);
        }
        // Numbers are assigned before the list is stored, so the bills already carry a billno when
        // templates load.
        setBillNos(batchBillAttEntity, singleBillDys);
        batchBillAttEntity.setBillDys(singleBillDys);
    }

    private void setBillNos(BatchBillAttEntity batchBillAttEntity, List<DynamicObject> billDys) {
        // 先判断是否需要设置到billno字段
        List<DynamicObject> needBillNoDys =
            billDys.stream().filter(billDy -> HRStringUtils.isEmpty(billDy.getString("billno")))
                .collect(Collectors.toList());
        if (needBillNoDys.isEmpty()) {
            return;
        }
        // Requests all numbers in one call, using the coding rule of the batch entry entity and
        // the first bill as the sample object; for example, three bills without numbers ask for 3.
        String[] billNoArr =
            CodeRuleServiceHelper.getBatchNumber(batchBillAttEntity.getBatchEntryEntityName(), needBillNoDys.get(0),
                null, needBillNoDys.size());
        // If the rule yields no numbers, the bills stay without a billno and loading goes on.
        if (HRArrayUtils.isEmpty(billNoArr)) {
            return;
        }

        // Numbers are handed out by position, so the array must hold at least as many entries as
        // the number of bills requested.
        for (int idx = 0; idx < needBillNoDys.size(); idx++) {
            needBillNoDys.get(idx).set("billno", billNoArr[idx]);
        }
    }

    private void afterLoadFillEntryFromBillDys(BatchBillAttEntity batchBillAttEntity) {
        List<DynamicObject> singleBillDys = batchBillAttEntity.getBillDys();
        Map<String, Object> paramMap = batchBillAttEntity.getParamMap();
        String entryName = batchBillAttEntity.getBatchEntryName();
        DynamicObjectCollection batchBillEntry =
            this.getModel().getDataEntity(true).getDynamicObjectCollection(entryName);
        // The entry's property names are stored on the descriptor so that overrides of
        // fullEntryFieldFromBillDys can check which fields the entry has.
        DataEntityPropertyCollection batchBillEntryProps = batchBillEntry.getDynamicObjectType().getProperties();
        Set<String> batchBillEntryPropSet =
            batchBillEntryProps.stream().map(IMetadata::getName).collect(Collectors.toSet());
        batchBillAttEntity.setBatchBillEntryPropSet(batchBillEntryPropSet);
        String opType = (String)paramMap.get("op_type_data");
        boolean isNew = "new".equals(opType);
        AbstractFormDataModel model = null;
        TableValueSetter tableValueSetter = null;
        // New mode puts the model into init mode and collects values in a TableValueSetter, so all
        // rows are created in one call rather than one at a time.
        if (isNew) {
            model = (AbstractFormDataModel)this.getModel();
            // 开启批量加载模式
            model.beginInit();
            tableValueSetter = new TableValueSetter();
        }
        // In new mode the loop index becomes the row index inside the setter; in modify mode the
        // row index stays the one stored by propertyChanged.
        for (int rowIndex = 0; rowIndex < singleBillDys.size(); rowIndex++) {
            DynamicObject singleBillDy = singleBillDys.get(rowIndex);
            // 逐字段查找映射关系
            for (IDataEntityProperty batchBillEntryProp : batchBillEntryProps) {
                String targetFieldName = batchBillEntryProp.getName();
                // An entry field is filled only when the bill has a property of the same name or
                // one named by its paramMap alias; seq is never copied.
                String propName = resolveActualPropName(singleBillDy, batchBillEntryProp.getName(), paramMap);
                if (propName == null || "seq".equals(targetFieldName)) {
                    continue;
                }
                // The current source and target names are stored on the descriptor so that
                // overrides of fullEntryFieldFromBillDys can read them.
                batchBillAttEntity.setSinglePropName(propName);
                batchBillAttEntity.setEntryFieldPropName(targetFieldName);
                if (isNew) {
                    batchBillAttEntity.setRowIndex(rowIndex);
                }

                Object fieldValue = singleBillDy.get(propName);
                fullEntryFieldFromBillDys(singleBillDy, targetFieldName, fieldValue, tableValueSetter,
                    batchBillAttEntity);

            }
        }
        // batchCreateNewEntryRow runs before endInit, so the new rows are created while init mode
        // is still on.
        if (isNew) {
            // 批量创建行
            model.batchCreateNewEntryRow(entryName, tableValueSetter);
            // 结束批量加载模式
            model.endInit();
        }

        // 刷新单据体
        this.getView().updateView(entryName);
    }

    /**
     * Returns propName if the bill has it; otherwise returns the paramMap value for that key when
     * it is a String naming a bill property; otherwise returns null. For example, entry field
     * ebillno is absent on the bill, the map gives billno, which exists, so billno is read. A
     * missing key or any non-String value yields null.
     */
    private String resolveActualPropName(DynamicObject singleBillDy, String propName, Map<String, Object> paramMap) {
        if (singleBillDy.containsProperty(propName)) {
            return propName;
        }
        // 尝试使用映射发现单据字段
        if (HRMapUtils.isNotEmpty(paramMap)) {
            Object alias = paramMap.get(propName);
            if (!(alias instanceof String)) {
                return null;
            }
            if (singleBillDy.containsProperty((String)alias)) {
                return (String)alias;
            }
        }
        return null;
    }

    private void setDefaultValue(BatchBillAttEntity batchBillAttEntity) {
        List<DynamicObject> singleBillDys = batchBillAttEntity.getBillDys();
        if (CollectionUtils.isEmpty(singleBillDys)) {
            return;
        }
        // The field list is taken from the first bill's type and used for all bills, which holds
        // because every bill is built from the same singleEntityName.
        DataEntityPropertyCollection properties = singleBillDys.get(0).getDataEntityType().getProperties();
        for (DynamicObject singleBillDy : singleBillDys) {
            for (IDataEntityProperty prop : properties) {
                // Only FieldProp properties get defaults. A value counts as blank only when it is
                // null or an empty String, so values such as 0 or false are kept.
                if (prop instanceof FieldProp) {
                    String fieldName = prop.getName();
                    Object objValue = singleBillDy.get(fieldName);
                    if (objValue instanceof String) {
                        String objValueStr = (String)objValue;
                        if (HRStringUtils.isEmpty(objValueStr)) {
                            singleBillDy.set(fieldName, ((FieldProp)prop).getDefValue());
                        }
                    } else if (Objects.isNull(objValue)) {
                        singleBillDy.set(fieldName, ((FieldProp)prop).getDefValue());
                    }
                }
            }
        }

    }

    /**
     * Does nothing here, so the listener added in registerListener has an effect only when a
     * subclass overrides this method.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
    }
}
