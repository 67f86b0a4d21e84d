/*
 * Drives the probation staff list: it shapes the query, checks or redirects the regularization
 * operations, opens follow-up forms and formats row values. Status filters and row defaults share
 * one rule: an empty or null regstatus or askstatus counts as pending (1010). So setFilter widens
 * a pending filter to also match blanks and nulls, while beforePackageData writes 1010 into blank
 * rows. beforeDoOperation checks the selection before regask and regapply run, and
 * afterDoOperation then opens the inquiry form or starts the apply flow. closedCallBack reacts
 * when those forms return. beforePackageData must register askresult and probationtext on the row
 * type before packageData formats those columns.
 */
package kd.hr.hdm.formplugin.reg.web;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.ExportFileEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.query.QueryListPlugin;
import kd.hr.hdm.business.domain.reg.repository.RegApplyRepository;
import kd.hr.hdm.business.domain.reg.repository.RegProbationPersonQueryRepository;
import kd.hr.hdm.common.reg.constants.ProbationKeyEventConstants;
import kd.hr.hdm.common.reg.util.RegDirectUtil;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;
import kd.hr.hdm.formplugin.reg.web.applybill.RegularBaseUtils;
import kd.hr.hpfs.business.domain.utils.RepositoryUtils;
import kd.sdk.hr.hdm.common.enums.reg.RegBillTypeEnum;

/**
 * @Description:试用期人员转正  -列表插件
 */
public class RegProbationList extends QueryListPlugin {
    private static final Log logger = LogFactory.getLog(RegProbationList.class);
    /** 默认状态-待申请 */
    private static final String DEFAULT_STATUS = "1010";

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // Existing filters are rewritten in place, one by one through wrapStatusQFilter.
        List<QFilter> filters = e.getQFilters();
        // 调整qfilter
        for (int i = 0; i < filters.size(); i++) {
            QFilter filter = filters.get(i);
            wrapStatusQFilter(filter);
        }
        // The repository's base filters are appended only after the rewrite loop, so they are
        // never passed through wrapStatusQFilter; rows are then sorted by registration status,
        // then preenddate, then id.
        List<QFilter> regProbFilters = RegProbationPersonQueryRepository.getInstance().getBaseListFilters();
        filters.addAll(regProbFilters);
        // 排序
        e.setOrderBy("hdm_regprocess.regstatus,preenddate,id asc");
    }

    /**
     * 对有关注册状态过滤的做处理
     */
    private void wrapStatusQFilter(QFilter filter) {
        // Only filters on regstatus or askstatus are changed; a filter on any other property
        // passes through untouched.
        String prop = filter.getProperty();
        // 此处为过滤所得的数据集合进行调整，添加了注册状态或转正申请状态为待申请的qfilter
        if (StringUtils.equals(prop, "hdm_regprocess.regstatus")
                || StringUtils.equals(prop, "hdm_regprocess.askstatus")) {
            Object value = filter.getValue();
            if (value instanceof List) {
                // 多选时，待申请状态同时匹配空值
                List<String> valueList = new ArrayList<>((List) value);
                boolean first = true;
                for (int k = 0; k < valueList.size(); k++) {
                    if (HRObjectUtils.equals(DEFAULT_STATUS, valueList.get(k))) {
                        // 增加容错
                        valueList.add("");
                        valueList.add(" ");
                        if (first) {
                            filter.or(prop, "is null", null);
                            first = false;
                        }
                    }
                }
                // The copy replaces the filter's value, and this method does not modify the
                // original list object.
                filter.__setValue(valueList);
            } else if (value instanceof String) {
                String status = (String) value;
                // A single pending value becomes an in-condition on 1010, empty and space, plus an
                // is-null alternative; any other single value keeps its original comparison.
                if (StringUtils.equals(DEFAULT_STATUS, status)) {
                    List<String> valueList = Arrays.asList(status, "", " ");
                    filter.__setCP("in");
                    filter.__setValue(valueList);
                    filter.or(prop, "is null", null);
                }
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only regask and regapply are checked here; every other operation goes ahead untouched.
        AbstractOperate source = (AbstractOperate) args.getSource();
        String operateKey = source.getOperateKey();
        if (operateKey.equals("regask")) {
            IListView listview = (IListView) this.getView();
            ListSelectedRowCollection selectedRows = listview.getSelectedRows();
            Object[] selectedRowIds = selectedRows.getPrimaryKeyValues();
            // The two size checks are independent: both no rows and several rows cancel the
            // inquiry, which handles exactly one person.
            if (selectedRowIds.length == 0) {
                String meaasge = ResManager.loadKDString("请选择要执行的数据。", "RegProbationList_2",
                    "hr-hdm-formplugin");
                this.getView().showErrorNotification(meaasge);
                args.setCancel(true);
            }
            if (selectedRowIds.length > 1) {
                String message = ResManager.loadKDString("仅能为单个试用人员发起转正问询。", "RegProbationList_4",
                    "hr-hdm-formplugin");
                this.getView().showErrorNotification(message);
                args.setCancel(true);
            }
        } else if (operateKey.equals("regapply")) {
            // 查询已有申请单的人员信息
            IListView listView = (IListView)this.getView();
            ListSelectedRowCollection listSelectedData = listView.getSelectedRows();
            // A single selected row is looked up by its trial-period id to get its assignment. If
            // that assignment already has a bill in process, the operation is cancelled and that
            // bill is opened instead.
            if (listSelectedData.size() == 1) {
                Map<String, Object> empInfo = RegularBaseUtils.getEmpInfoByTrialPeriod((Long) listSelectedData.get(0).getPrimaryKeyValue());
                DynamicObject regBill = RegApplyRepository.getRepository().queryProcessingBillByAssignmentId((Long) empInfo.get("assignment_id"));
                logger.info("RegProbationList-regBill:{}", regBill);
                if (regBill != null) {
                    // 已有处理中的转正单，直接跳转
                    args.setCancel(true);
                    // 打开转正单详情页面
                    BillShowParameter billShowParameter = new BillShowParameter();
                    String billType = regBill.getString("regbilltype");
                    long mid = regBill.getLong("mid");
                    // A nonzero mid opens the batch form on mid. Otherwise an EMP bill type opens
                    // the self-help supply form, and any other type opens the base bill form, both
                    // on the bill's own key.
                    if(mid!=0) {
                        billShowParameter.setFormId("hdm_batchregbill");
                        billShowParameter.setPkId(mid);
                    } else if(RegBillTypeEnum.EMP.getStatus().equals(billType)){
                        billShowParameter.setFormId("hdm_regselfhelp_supply");
                        billShowParameter.setPkId(regBill.getPkValue());
                    }
                    else {
                        billShowParameter.setFormId("hdm_regbasebill");
                        billShowParameter.setPkId(regBill.getPkValue());
                    }
                    logger.info("RegProbationList-billShowParameter.setFormId:{}", billShowParameter.getFormId());
                    // The bill opens read-only in a new main tab, with custom parameters marking
                    // that it was launched from this list.
                    billShowParameter.setCustomParam("isvisible", ProbationKeyEventConstants.INVISIBLE);
                    billShowParameter.setCustomParam("list", "list");
                    billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                    billShowParameter.setStatus(OperationStatus.VIEW);
                    this.getView().showForm(billShowParameter);
                    String pageId = billShowParameter.getPageId();
                    // 在打开的页面提示已自动跳转
                    IFormView viewNoPlugin = this.getView().getViewNoPlugin(pageId);
                    if (viewNoPlugin != null) {
                        viewNoPlugin.showTipNotification(ResManager.loadKDString("该员工已有转正申请单，已自动为您跳转。", "RegProbationList_5", "hr-hdm-formplugin"));
                        this.getView().sendFormAction(viewNoPlugin);
                    }
                    logger.info("RegProbationList-billShowParameter.pageId:{}", pageId);
                }
            } else if (listSelectedData.size() > 500) {
                String message = ResManager.loadKDString("一次最多只能操作500条数据。", "RegProbationList_14",
                        "hr-hdm-formplugin");
                this.getView().showTipNotification(message);
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult result = afterDoOperationEventArgs.getOperationResult();
        // Nothing runs when the operation returned no result; regexam and any other key do nothing
        // here.
        if (result != null) {
            switch (operateKey) {
                case "regask":
                    regAsk(result);
                    break;
                case "regapply":
                    // Any exception from the batch apply is logged and shown to the user as the
                    // trial-period message, and the list stays open.
                    try {
                        RegularBaseUtils.batchRegApply(this, result);
                    } catch (Exception ex) {
                        String errorMsg = ResManager.loadKDString("员工试用期信息为空，请前往“人员信息>人员列表”维护试用期信息。", "RegProbationList_15", "hr-hdm-formplugin");
                        logger.error("转正异常：" + ex.getMessage(), ex);
                        this.getView().showErrorNotification(errorMsg);
                    }
                    break;
                case "regexam":
                    break;
                default:
                    break;
            }
        }
    }


    private void regAsk(OperationResult result) {
        // The inquiry form opens only after the operation succeeded. beforeDoOperation has already
        // limited regask to one row, so only the first employee record is used.
        if (!result.isSuccess()) {
            return;
        }
        IListView listview = (IListView)this.getView();
        ListSelectedRowCollection selectedRows = listview.getSelectedRows();
        Object[] selectedRowIds = selectedRows.getPrimaryKeyValues();
        // 获取试用期人员人职信息
        List<Map<String, Object>> empInfos = RegularBaseUtils.buildEmployeeAndTrialInfo(selectedRowIds);
        if (HRCollUtil.isEmpty(empInfos)) {
            return;
        }
        Map<String, Object> empInfo = empInfos.get(0);
        Long employee = (Long)empInfo.get("employee_id");
        Long assignmentId = (Long)empInfo.get("assignment");
        Date trialStartDate = (Date)empInfo.get("trialstartdate");
        // 弹出界面
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hdm_askperson");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("employee", employee);
        showParameter.setCustomParam("assignment", assignmentId);
        // The trial start date is passed as epoch milliseconds written as text.
        showParameter.setCustomParam("trialstartdate", String.valueOf(trialStartDate.getTime()));
        showParameter.setCustomParam("superior", empInfo.get("superiorinfo"));

        // Tutors of this employee are read and reduced to maps with name, photo and id; entries
        // whose tutor_id is 0 carry no tutor and are dropped before being passed on.
        QFilter filter = new QFilter("employee", "in", Collections.singletonList(employee));
        DynamicObject[] tutorDys = RepositoryUtils.queryDynamicObjects("hrpi_emptutor",
            "tutor.name,tutor.headsculpture,tutor_id", new QFilter[] {filter});
        List<Map<String, Object>> tutorList =
            Arrays.stream(tutorDys).map(dy -> {
                Map<String, Object> tutor = new HashMap<String, Object>(16);
                tutor.put("tutor.name", dy.get("tutor.name"));
                tutor.put("tutor.headsculpture", dy.get("tutor.headsculpture"));
                tutor.put("tutor_id", dy.get("tutor_id"));
                return tutor;
            }).collect(Collectors.toList());
        List<Map<String, Object>> filterTutor =
            tutorList.stream().filter(item -> ((Long)item.get("tutor_id")) != 0L).collect(Collectors.toList());
        showParameter.setCustomParam("tutor", filterTutor);
        // 设置关闭回调
        showParameter.setCloseCallBack(new CloseCallBack(this, "hdm_askperson"));
        showParameter.setHasRight(true);
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        switch (closedCallBackEvent.getActionId()) {
            case "hdm_askperson":
                Boolean isSuccess = (Boolean)closedCallBackEvent.getReturnData();
                if (isSuccess != null && isSuccess) {
                    this.getView()
                        .showSuccessNotification(
                            ResManager.loadKDString("发送成功", "RegProbationList_13", "hr-hdm-formplugin"));
                }
                break;
            case "hdm_batchregmulconfirm":
                // A null result or a success count of zero ends here with no message.
                Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
                if(returnData ==null){
                    return ;
                }
                int successNum = (int)returnData.get("successNum");
                if(successNum ==0){
                    return ;
                }
                // Two or more successes open a new batch bill with the returned data. Exactly one
                // success reads employee_id from data[0].data.ermanfileMap and starts the single
                // apply for that employee.
                if(successNum>1) {
                    String caption = ResManager.loadKDString("新增批量转正申请", "BatchRegList_4", "hr-hdm-formplugin");
                    TransferPageUtil.showBillPage(this.getView(), "hdm_batchregbill", returnData,"", caption);
                } else {
                    JSONArray data = (JSONArray)returnData.get("data");
                    JSONObject jsonObject = (JSONObject)data.get(0);
                    JSONObject regInfo = (JSONObject) jsonObject.get("data");
                    JSONObject ermanfileMap = (JSONObject) regInfo.get("ermanfileMap");
                    long employeeId = (long)ermanfileMap.get("employee_id");
                    RegularBaseUtils.btnRegApply(this, employeeId);
                }
                break;
            default:
                break;
        }
    }

    public void packageData(PackageDataEvent e) {
        // Runs once per cell. Only the probationtext and askresult columns get a display value,
        // and those properties exist only because beforePackageData registered them.
        AbstractColumnDesc columnDesc = (AbstractColumnDesc)e.getSource();
        String key = columnDesc.getKey();
        switch (key) {
            case "probationtext":
                String periodUnit = e.getRowData().getString("probationunit");
                String periodUnitName = RegDirectUtil.getProbationUnit(periodUnit);
                String probation = e.getRowData().getString("probation");
                // The shown text joins the period number with the unit name from RegDirectUtil;
                // for example, probation 6 with unit name M is shown as 6M.
                e.setFormatValue(probation + periodUnitName);
                break;
            case "askresult":
                String askResult = e.getRowData().getString("askresult");
                e.setFormatValue(askResult);
                break;
            default:
                break;
        }
    }

    public void afterExportFile(ExportFileEvent e) {
        // The current date in MMdd form fills the file name placeholder; for example, 5 March
        // gives 0305.
        String formatTime = HRDateTimeUtils.format(new Date(),"MMdd");
        e.setFileName(ResManager.loadKDString("导出列表_试用期人员_%s", "RegProbationList_9", "hr-hdm-formplugin",new Object[]{formatTime}));
    }

    public void beforePackageData(BeforePackageDataEvent e) {
        // Runs before packageData for the page. The two display properties are registered first,
        // then blank statuses are set to 1010 so the rows agree with how setFilter treats blanks.
        DynamicObjectCollection collection = e.getPageData();
        List<Long> employeeIdList = Lists.newArrayListWithExpectedSize(collection.size());
        collection.forEach(object -> {
            employeeIdList.add(object.getLong("id"));
        });
        registerCommonProp(collection);
        collection.forEach(this::setDefaultValue);
    }

    /**
     * 设置默认字段为 待申请，
     */
    private void setDefaultValue(DynamicObject object) {
        // Empty or null statuses are set to 1010 on the loaded row only, so the list shows them as
        // pending.
        String regStatus = object.getString("hdm_regprocess.regstatus");
        if(StringUtils.isEmpty(regStatus)) {
            object.set("hdm_regprocess.regstatus", DEFAULT_STATUS);
        }
        String askStatus = object.getString("hdm_regprocess.askstatus");
        if(StringUtils.isEmpty(askStatus)) {
            object.set("hdm_regprocess.askstatus", DEFAULT_STATUS);
        }
    }

    private void registerCommonProp(DynamicObjectCollection collection) {
        DynamicObjectType type = collection.getDynamicObjectType();
        // Each property is registered only if the type lacks it, so a type reused across page
        // loads is not registered twice; new values default to empty text.
        if (Objects.isNull(type.getProperty("askresult"))) {
            DynamicSimpleProperty ask = new DynamicSimpleProperty("askresult", String.class, "");
            type.registerSimpleProperty(ask);
        }
        if (Objects.isNull(type.getProperty("probationtext"))) {
            DynamicSimpleProperty probation = new DynamicSimpleProperty("probationtext", String.class, "");
            type.registerSimpleProperty(probation);
        }
    }
}
