/*
 * Routes field-change events from a transfer form to one handler per field and gives those
 * handlers shared steps for updating a row. propertyChange(e) returns a BiConsumer that reads the
 * first ChangeData only when it is run. The employee field goes to EmployeeHRF7Handler with both
 * old and new values. Any other field name is looked up in getHandLer. The chosen subclass
 * singleton then turns the change into an HdmConsumer through handlePropertyChanged and its
 * overridden propertyChange, and that consumer runs with the row index. The protected helpers
 * (company sync, enabling fields, menu flag, clearing values) return deferred consumers or
 * functions that subclasses combine; the isEntry overloads apply the same logic to one entry row.
 */
package kd.hr.hdm.formplugin.transfer.web.common.propertychange;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hdm.business.application.transfer.service.handler.HdmConsumer;
import kd.hr.hdm.business.application.transfer.service.handler.HdmFunction;
import kd.hr.hdm.business.domain.transfer.service.ITransferPropertyChangeValidatorService;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferPropertyChangeValidatorServiceImpl;
import kd.hr.hdm.business.infrastructure.client.hbjm.JobExternalService;
import kd.hr.hdm.business.infrastructure.client.hbpm.PositionExternalService;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.hr.hdm.common.util.HdmAppConfigUtil;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler.AEvaluationJobHandler;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler.AJobHandler;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler.AbaseLocationHandler;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler.AcompanyHandler;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler.AcounytryHandler;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler.AffactionHandler;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler.AorgHandler;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler.ApoistionHandler;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler.AppDispatchNumHandler;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler.EmployeeHRF7Handler;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler.PlandateHandler;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler.TransferdateHandler;

/**
 * Base class and dispatcher at once: the field handlers returned by getInstance() are assigned to
 * this type, so they extend it and override the propertyChange overload that matches how they are
 * reached.
 */
public class EntryPropertyChangedHandler {
    /**
     * Shared dispatcher used by callers through getInstance(); each subclass keeps its own
     * singleton for the routed calls.
     */
    private final static EntryPropertyChangedHandler entryPropertyChangedHandler = new EntryPropertyChangedHandler();
    private final static Log LOGGER = LogFactory.getLog(EntryPropertyChangedHandler.class);
    /**
     * Fields that setEnable reopens every time it runs, at header level or for a single row; the
     * job-grade and job-level fields are handled separately there.
     */
    private final static String[] enableFields = {"acompany", "aposition", "aorg", "abaselocation", "ajob", "chgreason", "description","ajoborg"};

    public static EntryPropertyChangedHandler getInstance() {
        return entryPropertyChangedHandler;
    }

    /**
     * 进入入口的switch，与步骤：入参->内容<br>
     * 1.获取当前行号和改变字段的值(新值)<br>
     * 2.获取改变字段名称<br>
     * 3.根据字段名称调用对应的handler进行处理<br>
     * @param e 入参
     * @return 具体执行的逻辑(含入参)
     */
    public BiConsumer<IFormView, IDataModel> propertyChange(PropertyChangedArgs e) {
        // Nothing is read until the returned consumer is accepted, so the event must still hold
        // its change set at that point.
        return (view, model) -> {
            // Only the first change is handled; if the set holds several changed rows, only the
            // row of element 0 is processed.
            ChangeData changeData = e.getChangeSet()[0];
            int rowIndex = changeData.getRowIndex();
            Object newValue = changeData.getNewValue();
            Object oldValue = changeData.getOldValue();
            String propertyName = e.getProperty().getName();
            //员工
            if ("bb_em_tid".equals(propertyName)) {
                EntryPropertyChangedHandler instance = EmployeeHRF7Handler.getInstance();
                instance.propertyChange(oldValue, newValue, propertyName).accept(view, model, rowIndex);
                return;
            }
            // A null result means the field has no handler; the change is ignored without error.
            EntryPropertyChangedHandler handler = getHandLer.apply(propertyName);
            if (handler == null) {
                return;
            }
            // The returned consumer is called directly, so a routed subclass must override the
            // two-argument propertyChange; the base version returns null and accept would then
            // throw a NullPointerException.
            handler.handlePropertyChanged(e).accept(view, model, rowIndex);
        };
    }

    /**
     * 分录行的字段变更处理
     *
     * @param e 入参
     * @param isEntry 是否按分录行处理
     * @return 具体执行的逻辑(含入参)
     */
    public BiConsumer<IFormView, IDataModel> propertyChange(PropertyChangedArgs e, boolean isEntry) {
        // Same routing as the single-argument form, but non-employee handlers get isEntry so they
        // can act on one row rather than the header; the employee branch ignores the flag.
        return (view, model) -> {
            ChangeData changeData = e.getChangeSet()[0];
            int rowIndex = changeData.getRowIndex();
            Object newValue = changeData.getNewValue();
            Object oldValue = changeData.getOldValue();
            String propertyName = e.getProperty().getName();
            //员工
            if ("bb_em_tid".equals(propertyName)) {
                EntryPropertyChangedHandler instance = EmployeeHRF7Handler.getInstance();
                instance.propertyChange(oldValue, newValue, propertyName).accept(view, model, rowIndex);
                return;
            }
            EntryPropertyChangedHandler handler = getHandLer.apply(propertyName);
            if (handler == null) {
                return;
            }
            // This resolves to the (Object, Object, boolean) overload via handlePropertyChanged(e,
            // isEntry), which a row-aware handler must override to avoid a null consumer.
            handler.handlePropertyChanged(e, isEntry).accept(view, model, rowIndex);
        };
    }

    /**
     * 根据字段名，找到相关的handler<br>
     */
    private final Function<String, EntryPropertyChangedHandler> getHandLer = (propertyName) -> {
        // Maps a changed field name to its handler singleton; "bb_em_tid" never reaches this
        // switch because both dispatch methods handle it first.
        switch (propertyName) {
            case "abaselocation":
                // 调入工作地点
                return AbaseLocationHandler.getInstance();
            case "acountry":
                // 调入国家/地区
                return AcounytryHandler.getInstance();
            case "acompany":
                // 调入公司名称
                return AcompanyHandler.getInstance();
            case "aposition":
                // 调入岗位
                return ApoistionHandler.getInstance();
            case "aorg":
                // 调入工作组织
                return AorgHandler.getInstance();
            case "plandate":
                // 计划日期
                return PlandateHandler.getInstance();
            case "transferdate":
                // 调动生效日期
                return TransferdateHandler.getInstance();
            case "affaction":
                // 调动事由
                return AffactionHandler.getInstance();
            case "aevaluationjob":
                // 调入测评职务
                return AEvaluationJobHandler.getInstance();
            case "ajob":
                // 调入职位
                return AJobHandler.getInstance();
            case "appdispatchnum":
                // 调动批文号
                return AppDispatchNumHandler.getInstance();
            // Any other field name, for example "description", returns null and the callers stop
            // without doing anything.
            default:
                return null;
        }
    };

    /**
     * 由子类重写，默认无处理
     */
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, String propertyName) {
        // Called by handlePropertyChanged(e) with the new value only; returning null here makes
        // the caller's accept fail, so every handler in the switch depends on an override.
        return null;
    }

    /**
     * Entry-row variant reached through handlePropertyChanged(e, isEntry); the property name is
     * typed Object, so a String argument binds here when the boolean is given.
     */
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, Object propertyName, boolean isEntry) {
        return null;
    }

    /**
     * 变更属性前后值<br>
     * @param oldValue 老值
     * @param newValue 新值
     * @param propertyName 字段名
     */
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object oldValue, Object newValue,
                                                                         String propertyName) {
        // Used only for the employee field, whose handler needs the previous value as well as the
        // new one.
        return null;
    }

    /**
     * 对变更的第一个值进行处理<br>
     * @param e 入参
     * @return 执行的逻辑(入参view,model)
     */
    protected HdmConsumer<IFormView, IDataModel, Integer> handlePropertyChanged(PropertyChangedArgs e) {
        // Reads the first change again, independently of the dispatcher, and hands its new value
        // and the property name to the overridable method.
        ChangeData changeData = e.getChangeSet()[0];
        return propertyChange(changeData.getNewValue(), e.getProperty().getName());
    }

    protected HdmConsumer<IFormView, IDataModel, Integer> handlePropertyChanged(PropertyChangedArgs e, boolean isEntry) {
        // The name is passed as a String into the Object parameter, which selects the
        // three-argument boolean overload.
        ChangeData changeData = e.getChangeSet()[0];
        return propertyChange(changeData.getNewValue(), e.getProperty().getName(), isEntry);
    }

    /**
     * Keeps the incoming company and the actual incoming company identical, stores their boid
     * keys, then checks the result against the change category of the row's transfer reason.
     */
    protected HdmConsumer<IFormView, IDataModel, Integer> setAcompany(Object aCompany) {
        return (view, model, rowIndex) -> {
            // 调入公司联动调入实际公司
            model.setValue("acompany", aCompany, rowIndex);
            // The value must be a DynamicObject or null; any other type fails this cast.
            DynamicObject aCompanyDy = (DynamicObject) aCompany;

            // The actual company always follows the chosen incoming company; there is no separate
            // choice at this point.
            model.setValue("arealitycompany", aCompany, rowIndex);


            // 处理bo
            if (HRObjectUtils.isEmpty(aCompanyDy)) {
                model.setValue("acompanybo", null, rowIndex);
                model.setValue("arealitycompanybo", null, rowIndex);
            } else {
                model.setValue("acompanybo", aCompanyDy.getLong("boid"), rowIndex);
                model.setValue("arealitycompanybo", aCompanyDy.getLong("boid"), rowIndex);
            }

            // 校验公司是否保持不变
            DynamicObject affactionDy = (DynamicObject) model.getValue("affaction", rowIndex);
            // With no transfer reason on the row, the category id passed to the check is 0.
            long chgcategoryId = affactionDy == null ? 0L : affactionDy.getLong("chgcategory.id");
            // The cast requires the service instance to be this implementation class; another
            // implementation would raise a ClassCastException here.
            TransferPropertyChangeValidatorServiceImpl transferValidatorService = (TransferPropertyChangeValidatorServiceImpl) ITransferPropertyChangeValidatorService.getInstance();
            // The bo fields are written before this call, so the row already holds the new
            // acompanybo when the validator is given that field name to compare with bcompanybo.
            transferValidatorService.isCompanyRemained("bcompanybo", "acompanybo", chgcategoryId).apply(view, model, rowIndex);


            // 刷新调出编辑面板
            view.updateView("transferouteditpanel");

            // Sends the queued view actions to the client after the panel refresh.
            view.sendFormAction(view);


        };
    }

    /**
     * Same company sync as above; the only difference is that isEntry is passed on to the company
     * check so it can apply to one row.
     */
    protected HdmConsumer<IFormView, IDataModel, Integer> setAcompany(Object aCompany, boolean isEntry) {
        return (view, model, rowIndex) -> {
            // 调入公司联动调入实际公司
            model.setValue("acompany", aCompany, rowIndex);
            DynamicObject aCompanyDy = (DynamicObject) aCompany;

            model.setValue("arealitycompany", aCompany, rowIndex);


            // 处理bo
            if (HRObjectUtils.isEmpty(aCompanyDy)) {
                model.setValue("acompanybo", null, rowIndex);
                model.setValue("arealitycompanybo", null, rowIndex);
            } else {
                model.setValue("acompanybo", aCompanyDy.getLong("boid"), rowIndex);
                model.setValue("arealitycompanybo", aCompanyDy.getLong("boid"), rowIndex);
            }

            // 校验公司是否保持不变
            DynamicObject affactionDy = (DynamicObject) model.getValue("affaction", rowIndex);
            long chgcategoryId = affactionDy == null ? 0L : affactionDy.getLong("chgcategory.id");
            TransferPropertyChangeValidatorServiceImpl transferValidatorService = (TransferPropertyChangeValidatorServiceImpl) ITransferPropertyChangeValidatorService.getInstance();
            // The entry-aware check receives the same field names and category id, worked out the
            // same way (0 when the row has no reason).
            transferValidatorService.isCompanyRemained(isEntry, "bcompanybo", "acompanybo", chgcategoryId).apply(view, model, rowIndex);


            // 刷新调出编辑面板
            view.updateView("transferouteditpanel");

            view.sendFormAction(view);


        };
    }



    /**
     * 获取菜单标识，页面参数中没有时从视图获取
     */
    protected HdmFunction<IFormView, IDataModel, Integer, String> getMenuFlag() {
        // Prefers the "menuflag" custom parameter given when the form opened; model and rowIndex
        // are not used.
        return (view, model, rowIndex) -> {
            FormShowParameter param = view.getFormShowParameter();
            Map<String, Object> customParams = param.getCustomParams();

            String menuflag = (String) customParams.get("menuflag");
            // An empty or missing parameter falls back to the flag derived from the view, so a
            // form opened without the parameter still gets a value.
            if (ObjectUtils.isEmpty(menuflag)) {
                menuflag = TransferCommonUtil.getMenuflagStr(view);
            }
            return menuflag;
        };
    }

    /**
     * Header-level enabling: rowIndex -1 or 0 is treated as the header, any other row only has
     * enableFields reopened for that row.
     */
    protected HdmConsumer<IFormView, IDataModel, Integer> setEnable() {
        return (view, model, rowIndex) -> {
            // For example, rowIndex 3 reopens the enableFields on row 3 and leaves the job-grade
            // and job-level fields as they are.
            if (rowIndex != -1 && rowIndex != 0) {
                view.setEnable(true, rowIndex, enableFields);
            } else {
                view.setEnable(true, enableFields);
                //调入职务组织有值时开放职务组织和测评职务
                if (null != model.getValue("ajoborg")){
                    view.setEnable(true,new String[]{"ajoborg","aevaluationjob"});
                }
                // The transfer reason and the job organization are read once here and reused by
                // the grade and level conditions below.
                Object value = model.getValue("affaction", rowIndex);
                Object ajobOrg = model.getValue("ajoborg", rowIndex);
                if (null != model.getValue("aevaluationjob")){
                    DynamicObject evaluationJob = (DynamicObject) model.getValue("aevaluationjob");
                    long jobId = evaluationJob.getLong("id");
                    List<Long> jobIds = Collections.singletonList(jobId);
                    JobExternalService jobExternalService = JobExternalService.getInstance();
                    // 查询职务-职等维度和scm
                    Map<Long, Map<String, Object>> gradeResult = jobExternalService.queryJobGradeRangeByJobBoIds(jobIds, new Date());
                    // The result must contain the job id; a missing entry makes the get on
                    // gradeInfoMap throw a NullPointerException.
                    Map<String, Object> gradeInfoMap = gradeResult.get(jobId);
                    Object gradeScmId = gradeInfoMap.get("jobGradeScmId");
                    // 查询职务-职级维度和scm
                    Map<Long, Map<String, Object>> levelResult = jobExternalService.queryJobLevelRangeByJobBoIds(jobIds, new Date());
                    Map<String, Object> levelInfoMap = levelResult.get(jobId);
                    Object levelScmId = levelInfoMap.get("jobLevelScmId");
                    //职务有职等方案时锁定方案、开放职等
                    if (gradeScmId != null && (long)gradeScmId != 0) {
                        view.setEnable(false,new String[]{"ajobgradescm"});
                        view.setEnable(true,new String[]{"ajobgrade"});
                    }else {
                        view.setEnable(false,new String[]{"ajobgradescm","ajobgrade"});
                    }
                    //职务有职级方案时锁定方案、开放职级
                    if (levelScmId != null && (long)levelScmId != 0) {
                        view.setEnable(false,new String[]{"ajoblevelscm"});
                        view.setEnable(true,new String[]{"ajoblevel"});
                    }else {
                        view.setEnable(false,new String[]{"ajoblevelscm","ajoblevel"});
                    }
                }else {
                    //职务组织有值时开放职等、职级方案
                    if (null != ajobOrg){
                        view.setEnable(true,new String[]{"ajobgradescm","ajoblevelscm"});
                    }
                    //职等方案、调动事由、职务组织都有值时开放职等
                    if (null != model.getValue("ajobgradescm")&& null != value&& null != ajobOrg){
                        view.setEnable(true,new String[]{"ajobgrade"});
                    }
                    //职级方案、调动事由、职务组织都有值时开放职级
                    if (null != model.getValue("ajoblevelscm")&& null != value && null != ajobOrg){
                        view.setEnable(true,new String[]{"ajoblevel"});
                    }

                }
            }
        };
    }

    /**
     * 动态设置行字段级别可编辑
     */
    protected HdmConsumer<IFormView, IDataModel, Integer> setEnable(boolean isEntry) {
        // Row-level version of setEnable: when isEntry is false it does nothing at all, and when
        // true every value is read and enabled on rowIndex, with no header special case.
        return (view, model, rowIndex) -> {
            if (isEntry) {
                view.setEnable(true, rowIndex, enableFields);
                //调入职务组织有值时开放职务组织和测评职务
                if (null != model.getValue("ajoborg", rowIndex)){
                    view.setEnable(true, rowIndex, new String[]{"ajoborg","aevaluationjob"});
                }
                Object value = model.getValue("affaction", rowIndex);
                Object ajobOrg = model.getValue("ajoborg", rowIndex);
                if (null != model.getValue("aevaluationjob", rowIndex)){
                    DynamicObject evaluationJob = (DynamicObject) model.getValue("aevaluationjob", rowIndex);
                    long jobId = evaluationJob.getLong("id");
                    List<Long> jobIds = Collections.singletonList(jobId);
                    JobExternalService jobExternalService = JobExternalService.getInstance();
                    // 查询职务-职等维度和scm
                    Map<Long, Map<String, Object>> gradeResult = jobExternalService.queryJobGradeRangeByJobBoIds(jobIds, new Date());
                    Map<String, Object> gradeInfoMap = gradeResult.get(jobId);
                    Object gradeScmId = gradeInfoMap.get("jobGradeScmId");
                    // 查询职务-职级维度和scm
                    Map<Long, Map<String, Object>> levelResult = jobExternalService.queryJobLevelRangeByJobBoIds(jobIds, new Date());
                    Map<String, Object> levelInfoMap = levelResult.get(jobId);
                    Object levelScmId = levelInfoMap.get("jobLevelScmId");
                    //职务有职等方案时锁定方案、开放职等
                    if (gradeScmId != null && (long)gradeScmId != 0) {
                        view.setEnable(false, rowIndex, new String[]{"ajobgradescm"});
                        view.setEnable(true, rowIndex, new String[]{"ajobgrade"});
                    }else {
                        view.setEnable(false, rowIndex, new String[]{"ajobgradescm", "ajobgrade"});
                    }
                    //职务有职级方案时锁定方案、开放职级
                    if (levelScmId != null && (long)levelScmId != 0) {
                        view.setEnable(false, rowIndex, new String[]{"ajoblevelscm"});
                        view.setEnable(true, rowIndex, new String[]{"ajoblevel"});
                    }else {
                        view.setEnable(false, rowIndex, new String[]{"ajoblevelscm", "ajoblevel"});
                    }
                }else {
                    //职务组织有值时开放职等、职级方案
                    if (null != ajobOrg){
                        view.setEnable(true, rowIndex, new String[]{"ajobgradescm", "ajoblevelscm"});
                    }
                    //职等方案、调动事由、职务组织都有值时开放职等
                    if (null != model.getValue("ajobgradescm", rowIndex)&& null != value && null != ajobOrg){
                        view.setEnable(true, rowIndex, new String[]{"ajobgrade"});
                    }
                    //职级方案、调动事由、职务组织都有值时开放职级
                    if (null != model.getValue("ajoblevelscm",rowIndex)&& null != value && null != ajobOrg){
                        view.setEnable(true,rowIndex, new String[]{"ajoblevel"});
                    }
                }
            }
        };
    }

    /**
     * Returns true only when every condition holds, and any exception raised while reading is
     * rethrown as a KDException with systemError.
     */
    protected HdmFunction<IFormView, IDataModel, Integer, Boolean> whetherWriterPlan() {
        return (view, model, rowIndex) -> {
            try {
                String menuFlag = getMenuFlag().apply(view, model, rowIndex);
                String originator = (String) model.getValue("originator", rowIndex);
                String transferStatus = (String) model.getValue("transferstatus", rowIndex);
                // For example, rowIndex 2 always gives false, and at rowIndex 0 the menu flag must
                // be "out", the originator "1" and the transfer status anything but "4".
                return !"4".equals(transferStatus)
                        && (-1 == rowIndex || 0 == rowIndex)
                        && "out".equals(menuFlag)
                        && "1".equals(originator);
            } catch (Exception e) {
                throw new KDException(e, BosErrorCode.systemError, new Object[] {});
            }
        };
    }

    /**
     * A chosen position locks the incoming job at header level; clearing the position makes the
     * job editable again.
     */
    protected HdmConsumer<IFormView, IDataModel, Integer> positionChangeJob(DynamicObject newPositionDy) {
        return (view, model, rowIndex) -> {
            if (newPositionDy == null) {
                view.setEnable(true, new String[] {"ajob"});
            } else {
                view.setEnable(false, new String[] {"ajob"});
            }
        };
    }

    /**
     * Same rule as above, applied to the job field of the given row only.
     */
    protected HdmConsumer<IFormView, IDataModel, Integer> positionChangeJob(DynamicObject newPositionDy,boolean isEntry) {
        return (view, model, rowIndex) -> {
            if (newPositionDy == null) {
                view.setEnable(true, rowIndex, new String[] {"ajob"});
            } else {
                view.setEnable(false, rowIndex, new String[] {"ajob"});
            }
        };
    }

    /**
     * 根据岗位是否有职务，设置职务及职等职级相关字段
     * 待作废
     */
    @Deprecated
    private void jobEmptyHandle(IFormView view, IDataModel model, DynamicObject positionDy, DynamicObject jobDy,Integer rowIndex) {
        // The position's boid is the key later used to read the position service result.
        long dyId = positionDy.getLong("boid");
        //岗位有职务直接带出值
        if (null != jobDy && 0L != jobDy.getLong("boid")) {
            model.setValue("ajob", jobDy.getLong("boid"), rowIndex);
        }else{
            model.setValue("ajob",null,rowIndex);
            //岗位无职务，获取工作组织是否控制开关
            boolean evaluationJobIsCtr = HdmAppConfigUtil.getEvaluationJobIsCtr();
            if (evaluationJobIsCtr){
                //开关打开，清空并开放调入职务组织
                model.setValue("ajoborg",null);
                view.setEnable(true,new String[]{"ajoborg"});
                //从岗位带出职务组织、职等职级方案，并按管控要求设为只读
                DynamicObject aPosition = model.getDataEntity().getDynamicObject("aposition");
                if (aPosition == null) {
                    return;
                }
                // The query is keyed by the incoming position's boid at the current date, and the
                // result is looked up with dyId, the boid of positionDy.
                Map<Long, Object> data = PositionExternalService.getInstance().queryJobLevelGradeRangeAndScmOfPositionVersion(Lists.newArrayList(aPosition.getLong("boid")), new Date());
                if (data != null) {
                    // The entry is expected to be a map holding jobGradeData, jobgradescm,
                    // jobLevelData and joblevelscm; a missing entry leaves the fields as cleared.
                    Map<String, Object> map = (Map<String, Object>)data.get(dyId);
                    if (map != null) {
                        List<DynamicObject> jobGradeData = (List<DynamicObject>) map.get("jobGradeData");
                        Long jobgradescm = (Long) map.get("jobgradescm");
                        model.setValue("ajoborg",positionDy.get("org"),rowIndex);
                        model.setValue("ajobgradescm",jobgradescm,rowIndex);
                        List<DynamicObject> jobLevelData = (List<DynamicObject>) map.get("jobLevelData");
                        Long joblevelscm = (Long) map.get("joblevelscm");
                        model.setValue("ajoborg",positionDy.get("org"),rowIndex);
                        model.setValue("ajoblevelscm",joblevelscm,rowIndex);
                        // 任一维度有范围限制的才视为该调出岗位存在职等职级的管控要求
                        if (!CollectionUtils.isEmpty(jobGradeData) || !CollectionUtils.isEmpty(jobLevelData)) {
                            view.setEnable(false,new String[]{"ajoborg","aevaluationjob","ajobgradescm","ajoblevelscm"});
                        }
                    }
                }
            }
        }
    }

    /**
     * 根据岗位是否有职务，设置分录行的职务及职等职级相关字段
     * 待作废
     */
    @Deprecated
    private void jobEmptyHandle(IFormView view, IDataModel model, DynamicObject positionDy, DynamicObject jobDy,Integer rowIndex,boolean isEntry) {
        // Row variant of the method above: every read and write, including clearing ajoborg and
        // reading aposition, uses rowIndex.
        long dyId = positionDy.getLong("boid");
        //岗位有职务直接带出值
        if (null != jobDy && 0L != jobDy.getLong("boid")) {
            model.setValue("ajob", jobDy.getLong("boid"), rowIndex);
        }else{
            model.setValue("ajob",null,rowIndex);
            //岗位无职务，获取工作组织是否控制开关
            boolean evaluationJobIsCtr = HdmAppConfigUtil.getEvaluationJobIsCtr();
            if (evaluationJobIsCtr){
                //开关打开，清空并开放调入职务组织
                model.setValue("ajoborg",null,rowIndex);
                view.setEnable(true,rowIndex,new String[]{"ajoborg"});
                //从岗位带出职务组织、职等职级方案，并按管控要求设为只读
                DynamicObject aPosition = (DynamicObject) model.getValue("aposition", rowIndex);
                if (aPosition == null) {
                    return;
                }
                Map<Long, Object> data = PositionExternalService.getInstance().queryJobLevelGradeRangeAndScmOfPositionVersion(Lists.newArrayList(aPosition.getLong("boid")), new Date());
                if (data != null) {
                    Map<String, Object> map = (Map<String, Object>)data.get(dyId);
                    if (map != null) {
                        List<DynamicObject> jobGradeData = (List<DynamicObject>) map.get("jobGradeData");
                        Long jobgradescm = (Long) map.get("jobgradescm");
                        model.setValue("ajoborg",positionDy.get("org"),rowIndex);
                        model.setValue("ajobgradescm",jobgradescm,rowIndex);
                        List<DynamicObject> jobLevelData = (List<DynamicObject>) map.get("jobLevelData");
                        Long joblevelscm = (Long) map.get("joblevelscm");
                        model.setValue("ajoborg",positionDy.get("org"),rowIndex);
                        model.setValue("ajoblevelscm",joblevelscm,rowIndex);
                        // 任一维度有范围限制的才视为该调出岗位存在职等职级的管控要求
                        if (!CollectionUtils.isEmpty(jobGradeData) || !CollectionUtils.isEmpty(jobLevelData)) {
                            // Locks the same four fields as the header version, on this row only,
                            // when either range list has entries.
                            view.setEnable(false,rowIndex,new String[]{"ajoborg","aevaluationjob","ajobgradescm","ajoblevelscm"});
                        }
                    }
                }
            }
        }
    }

    /**
     * 清除人员信息
     * @param isClearBeforeData true：同时清除调动前和调动后信息<br>
     *                       false：只清除调动后信息
     * @return HdmConsumer<IFormView, IDataModel, java.lang.Integer>
     */
    protected HdmConsumer<IFormView, IDataModel, Integer> clearPersonInfo(boolean isClearBeforeData) {
        // All writes go to rowIndex; the flag only decides whether the before-transfer fields and
        // both job class texts are cleared too.
        return (view, model, rowIndex) -> {
            // True also clears the outgoing company, leader, job organization, evaluation job,
            // grade and level, along with both job class text fields.
            if (isClearBeforeData) {
                model.setValue("bcompany", null, rowIndex);
                model.setValue("borgleader", null, rowIndex);
                model.setValue("bjoborg", null, rowIndex);
                model.setValue("bevaluationjob", null, rowIndex);
                model.setValue("bjobgradescm", null, rowIndex);
                model.setValue("bjobgrade", null, rowIndex);
                model.setValue("bjoblevelscm", null, rowIndex);
                model.setValue("bjoblevel", null, rowIndex);
                model.setValue("ajobclasstext", null, rowIndex);
                model.setValue("bjobclasstext", null, rowIndex);
            }
            // Incoming assignment, reason, dates, approval data and every job field are always
            // cleared, whatever the flag.
            model.setValue("acompany", null, rowIndex);
            model.setValue("aorg", null, rowIndex);
            model.setValue("ba_po_adminorg", null, rowIndex);
            model.setValue("aposition", null, rowIndex);
            model.setValue("ba_po_position", null, rowIndex);
            model.setValue("ajob", null, rowIndex);
            model.setValue("abaselocation", null, rowIndex);
            model.setValue("ba_po_workplace", null, rowIndex);
            model.setValue("arealityorgleader", null, rowIndex);
            model.setValue("transclassify", null, rowIndex);
            model.setValue("chgreason", null, rowIndex);
            model.setValue("transferdate", null, rowIndex);
            model.setValue("b_effectivedate", null, rowIndex);
            model.setValue("plandate", null, rowIndex);
            model.setValue("transferoutlastdate", null, rowIndex);
            model.setValue("appdispatchnum", null, rowIndex);
            model.setValue("appremoverel", null, rowIndex);
            model.setValue("description", null, rowIndex);
            model.setValue("ajoborg", null, rowIndex);
            model.setValue("aevaluationjob", null, rowIndex);
            model.setValue("ajobgradescm", null, rowIndex);
            model.setValue("ajobgrade", null, rowIndex);
            model.setValue("ajoblevelscm", null, rowIndex);
            model.setValue("ajoblevel", null, rowIndex);
            model.setValue("ajobscm", null, rowIndex);
            model.setValue("ajobfamily", null, rowIndex);
            model.setValue("ajobclass", null, rowIndex);
            model.setValue("ajobseq", null, rowIndex);
        };
    }
}
