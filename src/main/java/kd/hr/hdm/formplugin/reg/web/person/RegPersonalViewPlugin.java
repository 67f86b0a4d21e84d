/*
 * Drives a read-only view of one employee's probation information form. Before binding, it fills
 * the employee, tutor, assessment-request and trace panels. It also caches the regularization
 * status, a quit flag and JSON lists of superiors and charge persons in the page cache. After
 * binding, it reads those cached values to hide toolbar buttons and to redraw a colored status
 * label. Successful toolbar operations either refresh the request panel, open an existing or new
 * application bill in a new tab, or open a modal request form whose close callback refreshes this
 * page.
 */
package kd.hr.hdm.formplugin.reg.web.person;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.form.control.embedform.BeforeShowEmbedFormEvent;
import kd.bos.form.control.embedform.EmbedFormListener;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.TipsListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.mvc.base.BaseView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hdm.business.application.reg.service.helper.RegAskServiceHelper;
import kd.hr.hdm.business.application.reg.service.helper.RegPeronalBillHelper;
import kd.hr.hdm.business.application.reg.service.helper.RegProcessServiceHelper;
import kd.hr.hdm.business.application.reg.service.helper.RegTraceHelper;
import kd.hr.hdm.business.application.reg.service.helper.RegTraceServiceHelper;
import kd.hr.hdm.business.application.reg.service.helper.validator.RegCommonValidatorHelper;
import kd.hr.hdm.business.domain.reg.repository.RegApplyRepository;
import kd.hr.hdm.business.domain.reg.service.bill.IPersonAboutService;
import kd.hr.hdm.common.reg.constants.ProbationKeyEventConstants;
import kd.hr.hdm.common.reg.util.RegStatusUtil;
import kd.hr.hdm.formplugin.reg.web.applybill.RegPageUtils;
import kd.hr.hpfs.business.domain.utils.RepositoryUtils;
import kd.sdk.hr.hdm.common.enums.reg.RegBillTypeEnum;

import org.apache.commons.lang.StringUtils;

/**
 * 转正信息单：查看
 */
public final class RegPersonalViewPlugin extends HRDynamicFormBasePlugin implements TipsListener, EmbedFormListener {

    private static final String CURRENT_SELECT_ROW_ID = "CURRENT_SELECT_ROW_ID";
    private static final String TOOLBARAP = "toolbarap";
    private static final String TOOLBARAP_KEYEVENT = "toolbarap_keyevent";
    private static final String BAR_REGASK = "bar_regask";
    private static final String ADVCONTOOLBARAP_1 = "advcontoolbarap1";
    private static final String BAR_REGAPPLY = "bar_regapply";
    private static final String BAR_MODIFY = "bar_modify";
    private static final String BAR_EXTENDED = "bar_extended";
    /**
     * Page-cache key for the status string computed once in beforeBindData and read back in
     * afterBindData and setRegStatusLabel.
     */
    private static final String REGULAR_STATUS = "regularStatus";
    private static final String LBL_NEW = "newlabel";
    private static final String ADV_CONTROLAP = "advcontoolbarap";
    private static final String BTN_URGE = "btn_urge";
    private static final String BTN_RETRACT = "btn_retract";
    private static final String ASK_PANEL = "advconchildpanelap1";
    private static final String FLEXNODATA = "flexnodata";
    private static final String FLEXCONTENT = "flexcontent";
    private static final String OP_REGASK = "regask";
    private static final String OP_REGAPPLY = "regapply";
    /**
     * Each entry is both a page-cache key for a JSON list and the prefix of an image control that
     * gets a tip listener, e.g. "superior" gives the control "superiorimage1".
     */
    private static final String[] BUSINESS_CARD_ARR = new String[]{"superior","charge"};

    /**
     * Listens for item clicks on the three toolbars and clicks on the new label and the urge and
     * retract buttons. It also adds tip listeners on the superior and charge images;
     * addTipsListener skips a prefix whose image control is not on the form.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners(TOOLBARAP);
        this.addItemClickListeners(TOOLBARAP_KEYEVENT);
        this.addItemClickListeners(ADV_CONTROLAP, ADVCONTOOLBARAP_1);
        this.addClickListeners(LBL_NEW, BTN_URGE, BTN_RETRACT);
        Arrays.stream(BUSINESS_CARD_ARR).forEach(this::addTipsListener);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        BaseView source = (BaseView) e.getSource();
        DynamicObject entity = this.getModel().getDataEntity(true);
        String caption = ResManager.loadKDString("试用期信息单 - %s", "RegProbationList_0", "hr-hdm-formplugin",
                entity.getString("employee.name"));
        source.getFormShowParameter().setCaption(caption);
        // The employee and assignment ids read here feed every loader below; the tutor and request
        // loaders write fields back into this same entity before binding shows them.
        Long employeeId = entity.getLong("employee.id");
        Long assignmentId = entity.getLong("assignment.id");
        Date trialStartDate = this.getModel().getDataEntity().getDate("trialstartdate");
        // Computed once from employee and trial start date and cached, so afterBindData and the
        // status label reuse it without querying again.
        String regularStatus = RegProcessServiceHelper.getRegStatusByEmployee(employeeId, trialStartDate);
        this.getView().getPageCache().put(REGULAR_STATUS, regularStatus);
        // Forces view status so the form is read-only however it was opened.
        this.getView().setStatus(OperationStatus.VIEW);
        Map<String, Object> empInfo = IPersonAboutService.getInstance().getCardFields(employeeId);
        // With an empty card map, the person info, the org labels and the charge and superior
        // blocks are all skipped, and no superior or charge cache entries are written.
        if(!ObjectUtils.isEmpty(empInfo)){
            List<Map<String,Object>> superiorList = (List<Map<String,Object>>) empInfo.get("superiorinfo");
            List<Map<String,Object>> chargeList = ( List<Map<String,Object>>) empInfo.get("chargeinfo");
            if(!CollectionUtils.isEmpty(superiorList)){
                // Stored as JSON because the page cache holds strings; buildSupAndTutorParameter
                // parses the superior entry back into a list of maps. Empty lists are never
                // stored, so a reader sees a blank entry.
                getPageCache().put("superior", JSONObject.toJSONString(superiorList));
            }
            if(!CollectionUtils.isEmpty(chargeList)){
                getPageCache().put("charge", JSONObject.toJSONString(chargeList));
            }
            RegPeronalBillHelper.getInstance().loadCommonPersonInfo(empInfo, this.getView());
            this.loadEmpInfoPanel(empInfo);
        }
        // Runs whether or not card info was found, since it depends only on the assignment, status
        // and entity.
        RegPeronalBillHelper.getInstance().loadRegularBaseInfo(assignmentId,regularStatus,entity,this.getView());
        this.loadEmptutorInfo(employeeId, entity);
        this.loadRegularAskPage(this.getModel().getDataEntity());
        this.refreshRegTrace(employeeId);
        if(!ObjectUtils.isEmpty(empInfo)){
            RegPeronalBillHelper.getInstance().loadChargeInfoAndSup(empInfo, this.getView());
        }
        //有离职则跳不能操作
        boolean isQuit = isQuit(employeeId);
        getPageCache().put("isQuit",String.valueOf(isQuit));
    }

    /**
     * Fetches the employment relation map for this single employee and asks the service whether
     * that employee's entry marks them as having left.
     */
    private boolean isQuit(Long employeeId) {
        Map<Long, DynamicObject> labStatusByEmpId = IPersonAboutService.getInstance().getEmpEntRelByEmpId(Collections.singletonList(employeeId));
        return IPersonAboutService.getInstance().isQuit(labStatusByEmpId.get(employeeId));
    }

    @Override
    public void afterBindData(EventObject e) {
        // Both steps rely on values that beforeBindData put in the page cache, so they only work
        // after it has run.
        super.afterBindData(e);
        String regStatus = this.getView().getPageCache().get(REGULAR_STATUS);
        this.hideViewByBillStatus(regStatus);
        this.setRegStatusLabel();
    }

    /**
     * Builds a label control in code and replaces the "regstatus" control's metadata with it, so
     * its text and colors follow the cached status. Each listed status group sets its own
     * foreground, background and border color. A status outside the listed codes keeps the default
     * colors and an empty border color.
     */
    private void setRegStatusLabel() {
        String regStatus = this.getView().getPageCache().get(REGULAR_STATUS);
        IFormView formView = this.getView();
        String content = RegStatusUtil.getRegStatusDesc(regStatus);
        LabelAp statusLabel = new LabelAp();
        statusLabel.setKey("regstatus");
        statusLabel.setName(new LocaleString(content));
        Style style = new Style();
        Border border = new Border();
        String borderColor = "";
        style.setBorder(border);
        switch (regStatus == null ? "" : regStatus) {
            case "1020":
            case "1030":
                statusLabel.setForeColor("#276FF5");
                statusLabel.setBackColor("#F2F9FF");
                borderColor = "#85B8FF";
                break;
            case "1040":
                statusLabel.setForeColor("#1BA854");
                statusLabel.setBackColor("#F2FFF5");
                borderColor = "#6DD18E";
                break;
            case "1050":
            case "1035":
                statusLabel.setForeColor("#666666");
                statusLabel.setBackColor("#F5F5F5");
                borderColor = " #CCCCCC";
                break;
            case "1010":
                statusLabel.setForeColor("#FF991C");
                statusLabel.setBackColor("#FFFBF2");
                borderColor = "#FFCB78";
                break;
            default:
                break;
        }
        // The same border string goes on all four sides; for example, status "1010" yields
        // "1px_solid_#FFCB78" on top, bottom, left and right.
        String borderType = "1px_solid_" + borderColor;
        border.setTop(borderType);
        border.setBottom(borderType);
        border.setLeft(borderType);
        border.setRight(borderType);
        style.setBorder(border);
        Padding padding = new Padding();
        padding.setTop("2px");
        padding.setBottom("2px");
        padding.setLeft("8px");
        padding.setRight("8px");
        style.setPadding(padding);
        statusLabel.setStyle(style);
        // Replacing the control metadata redraws the label on the client; no model field is
        // changed.
        formView.updateControlMetadata(statusLabel.getKey(), statusLabel.createControl());
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        Long employeeId = this.getEmployeeId();
        if (afterDoOperationEventArgs.getOperationResult() != null && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            switch (operateKey) {
                case "refreshaskinfo":
                    this.refreshAskInfo(employeeId);
                    break;
                case OP_REGAPPLY:
                    // Stops here when RegPageUtils.haveLicence returns false for this employee and
                    // view.
                    if (!RegPageUtils.haveLicence(employeeId, getView())) {
                        return;
                    }
                    long assignmentId = this.getModel().getDataEntity().getLong("assignment.id");
                    // A bill already in process for the same assignment is opened instead of
                    // starting another one from this button.
                    DynamicObject regBill = RegApplyRepository.getRepository().queryProcessingBillByAssignmentId(assignmentId);
                    if (regBill != null) {
                        BillShowParameter billShowParameter = new BillShowParameter();
                        String billType = regBill.getString("regbilltype");
                        // A bill whose type equals the EMP status opens in the self-help supply
                        // form; any other type opens in the base bill form.
                        if (RegBillTypeEnum.EMP.getStatus().equals(billType)) {
                            billShowParameter.setFormId("hdm_regselfhelp_supply");
                        } else {
                            billShowParameter.setFormId("hdm_regbasebill");
                        }
                        billShowParameter.setCustomParam("isvisible", ProbationKeyEventConstants.INVISIBLE);
                        billShowParameter.setPkId(regBill.getPkValue());
                        billShowParameter.setCustomParam("list", "list");
                        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                        this.getView().showForm(billShowParameter);
                        // The page id is read after showForm so the new tab's view can be fetched;
                        // the tip is shown on that view, and sendFormAction pushes it to the
                        // client.
                        String pageId = billShowParameter.getPageId();
                        IFormView viewNoPlugin = this.getView().getViewNoPlugin(pageId);
                        if (viewNoPlugin != null) {
                            viewNoPlugin.showTipNotification(ResManager.loadKDString("该员工已有转正申请单，已自动为您跳转。", "RegProbationList_5", "hr-hdm-formplugin"));
                            this.getView().sendFormAction(viewNoPlugin);
                        }
                        // Returning here skips the new-bill path below.
                        return;
                    }
                    // With no bill in process, a new HR-type bill is opened; regularApply appends
                    // the employee name to this caption.
                    this.regularApply("hdm_regbasebill", ResManager.loadKDString("转正申请单", "RegPersonalBillViewPlugin_2", "hr-hdm-formplugin"), RegBillTypeEnum.HR.getStatus());
                    break;
                case OP_REGASK:
                    this.addRegAsk();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reloads the ask result and its visibility, rebuilds the trace panel, and then updates the
     * "advconchildpanelap1" container so the client shows both changes.
     */
    private void refreshAskInfo(Long employeeId) {
        this.loadRegularAskPage(this.getModel().getDataEntity());
        this.refreshRegTrace(employeeId);
        this.getView().updateView("advconchildpanelap1");
    }

    /**
     * The validator returns a string map. Its "validateResult" value is parsed with parseBoolean,
     * so a missing value or anything other than "true" counts as failure. On failure, the message
     * under "msg" is shown and the panel is refreshed. On success, hdm_askperson opens modally
     * with the close-callback action id that closedCallBack matches.
     */
    private void addRegAsk() {
        DynamicObject entity = this.getModel().getDataEntity();
        Long employeeId = entity.getLong("employee.id");
        Long assignmentId = entity.getLong("assignment.id");
        Date trialStartDate = entity.getDate("trialstartdate");
        Map<String, String> validate = RegCommonValidatorHelper.getInstance().validateAskRegStatus(employeeId);
        Boolean flag = Boolean.parseBoolean(validate.get("validateResult"));
        if (!flag) {
            String msg = validate.get("msg");
            this.getView().showErrorNotification(msg);
            this.refreshAskInfo(employeeId);
        } else {
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("hdm_askperson");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCustomParam("employee", employeeId);
            showParameter.setCustomParam("assignment", assignmentId);
            // The trial start date goes to the child form as epoch milliseconds in a string.
            showParameter.setCustomParam("trialstartdate", String.valueOf(trialStartDate.getTime()));
            this.buildSupAndTutorParameter(employeeId, showParameter);
            showParameter.setCloseCallBack(new CloseCallBack(this, "hdm_askperson"));
            showParameter.setHasRight(true);
            this.getView().showForm(showParameter);
        }
    }

    /**
     * The superior list comes only from the JSON cached in beforeBindData; if that entry is blank,
     * no superior parameter is set. The tutor list uses a cached "tutor" entry when one exists.
     * Otherwise it queries hrpi_emptutor rows for the employee and maps each row to tutor_id,
     * tutor.name and tutor.headsculpture. With no rows, an empty list is still passed.
     */
    private void buildSupAndTutorParameter(Long employeeId, FormShowParameter showParameter) {
        String superiorStr =getPageCache().get("superior");
        if(StringUtils.isNotBlank(superiorStr)){
            List<Map<String,Object>> superiorList = JSONObject.parseObject(superiorStr,new TypeReference<List<Map<String,Object>>>(){});
            showParameter.setCustomParam("superior",superiorList);
        }
        String tutorStr = getPageCache().get("tutor");
        if(StringUtils.isNotBlank(tutorStr)){
            List<Map<String,Object>> tutorList = JSONObject.parseObject(tutorStr,new TypeReference<List<Map<String,Object>>>(){});
            showParameter.setCustomParam("tutor",tutorList);
        }else{
            DynamicObject[] tutorDy = RepositoryUtils.queryDynamicObjects(
                    "hrpi_emptutor", null, new QFilter[]{new QFilter("employee", "=", employeeId)});
            List<Map<String,Object>> tutorList = new ArrayList<>();
            Arrays.stream(tutorDy).forEach(tutor -> {
                Map<String,Object> tutorMap = new HashMap<>();
                tutorMap.put("tutor_id", tutor.getLong("tutor.id"));
                tutorMap.put("tutor.name", tutor.getString("tutor.name"));
                tutorMap.put("tutor.headsculpture", tutor.getString("tutor.headsculpture"));
                tutorList.add(tutorMap);
            });
            showParameter.setCustomParam("tutor",tutorList);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        long employeeId = this.getEmployeeId();
        Boolean isSuccess = (Boolean)closedCallBackEvent.getReturnData();
        switch (actionId) {
            case "hdm_askperson":
                this.refreshAskInfo(employeeId);
                if (isSuccess != null && isSuccess) {
                    this.getView().invokeOperation("refresh");
                    this.getView().showSuccessNotification(ResManager.loadKDString("发送成功", "RegPersonalBillViewPlugin_17", "hr-hdm-formplugin"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows exactly one of two panels: "flexcontent" when any trace exists for the employee,
     * "flexnodata" otherwise. It then rebuilds the "flexmsgflowlist" metadata from the employee
     * and trial start date.
     */
    private void refreshRegTrace(Long employeeId) {
        Date trialStartDate = this.getModel().getDataEntity().getDate("trialstartdate");
        boolean isExist = RegTraceServiceHelper.isExistTrace(employeeId);
        if (isExist) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexnodata"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"flexcontent"});
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexcontent"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"flexnodata"});
        }
        FlexPanelAp askTraceAp = RegTraceHelper.getInstance().createRegMsgFlowPanelAp(employeeId, trialStartDate);
        this.getView().updateControlMetadata("flexmsgflowlist", askTraceAp.createControl());
    }

    /**
     * Opens the given form in a new main tab, with the caption followed directly by the employee
     * name and no separator. The employee is passed both as a one-element list and as "bb_em_tid".
     */
    private void regularApply(String pageKey, String caption, String billType) {
        DynamicObject entity = this.getModel().getDataEntity();
        Long employeeId = entity.getLong("employee.id");
        String personName = entity.getString("employee.name");
        List<Long> employeeList = new ArrayList<>();
        employeeList.add(employeeId);
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId(pageKey);
        billShowParameter.setCaption(caption + personName);
        billShowParameter.setCustomParam("regbilltype", billType);
        Map<String, Object> customParamMap = new HashMap<>();
        customParamMap.put("employee", employeeList);
        customParamMap.put("bb_em_tid", employeeId);
        customParamMap.put("regbilltype", billType);
        // The map repeats "regbilltype", so that value is present whether setCustomParams replaces
        // or merges the parameter set just before it.
        billShowParameter.setCustomParams(customParamMap);
        billShowParameter.setCustomParam("reg_apply_source_other_tag", "reg_apply_source_other_tag");
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(billShowParameter);
    }

    private void hideViewByBillStatus(String regularStatus) {
        // A blank status is treated as "1010", which falls to the default branch and shows all
        // five buttons. "1020" and "1030" hide only the apply button. "1040" hides all five.
        regularStatus = HRStringUtils.isEmpty(regularStatus) ? "1010" : regularStatus;
        switch (regularStatus) {
            case "1020":
            case "1030":
                this.getView().setVisible(Boolean.FALSE, new String[]{"bar_regapply"});
                break;
            case "1040":
                this.getView().setVisible(Boolean.FALSE, new String[]{"bar_regapply", "bar_modify", "bar_regask", "advcontoolbarap1", "bar_extended"});
                break;
            default:
                this.getView().setVisible(Boolean.TRUE, new String[]{"bar_regapply", "bar_modify", "bar_regask", "advcontoolbarap1", "bar_extended"});
                break;
        }

        //离职转正隐藏操作按钮
        hiddenBtnByIsQuit();
    }

    private void hiddenBtnByIsQuit(){
        // A missing cache entry parses as false, so the buttons stay as the status switch left
        // them.
        boolean isQuit = Boolean.parseBoolean(getPageCache().get("isQuit"));
        if(isQuit){
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_regapply", "bar_modify", "bar_regask", "advcontoolbarap1", "bar_extended"});
        }
    }

    /**
     * Sets each icon label from the matching card value. The org group is read from the
     * "persongroup" entry but written under the "empgroup" key.
     */
    private void loadEmpInfoPanel(Map<String, Object> empInfo) {
        if(!Objects.isNull(empInfo)){
            RegPageUtils.setIconLabel(this, empInfo.get("org"), "org", "lbl_org");
            RegPageUtils.setIconLabel(this, empInfo.get("affiliateadminorg"), "affiliateadminorg", "lbl_affiliateadminorg");
            RegPageUtils.setIconLabel(this, empInfo.get("persongroup"), "empgroup", "lbl_empgroup");
        }
    }

    /**
     * Only the first hrpi_emptutor row is used. With no rows, or a first row whose tutor reference
     * is null, the "tutorap" panel is hidden and no tutor fields are set. Otherwise the tutor's
     * name is written to the entity, and, when the tutor's card map is non-null, so are the
     * company, admin org and position.
     */
    private void loadEmptutorInfo(Long employeeId, DynamicObject entity) {
        DynamicObject[] tutorList = RepositoryUtils.queryDynamicObjects(
                "hrpi_emptutor", null, new QFilter[]{new QFilter("employee", "=", employeeId)});
        if (tutorList == null || tutorList.length <= 0 || tutorList[0].get("tutor") == null) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"tutorap"});
        } else {
            DynamicObject tutor = tutorList[0];
            entity.set("tutor", tutor.getDynamicObject("tutor").get("name"));
            Long tutorId = (Long)tutor.get("tutor.id");
            Map<String,Object> cardFields = IPersonAboutService.getInstance().getCardFields(tutorId);
            if(!Objects.isNull(cardFields)){
                entity.set("tutorenterprise", cardFields.get("company"));
                entity.set("tutoradminorg", cardFields.get("adminorg"));
                entity.set("tutorposition", cardFields.get("position"));
            }

        }
    }

    /**
     * When a process record exists for the assignment, its "askresult" is copied into the entity's
     * "result" field. The "result" control is shown only if at least one ask record exists for
     * that assignment and trial start date.
     */
    private void loadRegularAskPage(DynamicObject entity) {
        long assignmentId = entity.getLong("assignment.id");
        Date trialStartDate = entity.getDate("trialstartdate");
        DynamicObject resultObject = RegProcessServiceHelper.queryProcessByAssignmentId(assignmentId);
        if(resultObject != null){
            String result = resultObject.getString("askresult");
            entity.set("result", result);
        }
        DynamicObject[] dynamicObjects = RegAskServiceHelper.queryByAssignment(assignmentId,trialStartDate);
        Boolean isVisible = HRArrayUtils.isEmpty(dynamicObjects)? Boolean.FALSE: Boolean.TRUE;
        this.getView().setVisible(isVisible,new String[]{"result"});
    }

    /**
     * Reads the id from the current data entity on each call, so it always reflects the bound
     * employee.
     */
    private long getEmployeeId() {
        DynamicObject entity = this.getModel().getDataEntity();
        return entity.getLong("employee.id");
    }

    /**
     * Tip display for the superior and charge images is handled entirely by the bill helper, which
     * receives the event and this view.
     */
    public void beforeShowTips(BeforeShowTipsEvent evt) {
        RegPeronalBillHelper.getInstance().beforeShowTips(evt, getView());
    }

    public void afterShowTips(AfterShowTipsEvent afterShowTipsEvent) {
    }

    /**
     * The control key is the prefix plus "image1"; when the form lacks that image control, no
     * listener is added.
     */
    private void addTipsListener(String key) {
        IFormView formView = this.getView();
        Image image = (Image)formView.getControl(String.format("%simage1", key));
        if (image != null) {
            image.addTipsListener(this);
        }
    }


    @Override
    public void beforeShowEmbedForm(BeforeShowEmbedFormEvent beforeShowEmbedFormEvent) {
        FormShowParameter showParameter = beforeShowEmbedFormEvent.getShowParameter();
        if (showParameter == null) {
            return;
        }

        DynamicObject entity = this.getModel().getDataEntity();

        Long employeeId = entity.getLong("employee.id");
        showParameter.setCustomParam("employee",employeeId);
        showParameter.setCustomParam("assignment_id", entity.getLong("assignment.id"));
        showParameter.setCustomParam("trialstartdate", this.getModel().getDataEntity().getDate("trialstartdate"));

        String regStatus = RegProcessServiceHelper.getRegStatusByEmployee(employeeId);
        showParameter.setCustomParam("regstatus", regStatus);
        showParameter.setCustomParam("isvisible", ProbationKeyEventConstants.VISIBLE);
    }
}
