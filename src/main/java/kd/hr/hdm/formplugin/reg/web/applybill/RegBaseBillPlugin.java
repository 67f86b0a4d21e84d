/*
 * Runs the probation-regularisation bill page: it sets the caption and layout before the form
 * opens, adds F7 filters and tips listeners, fills the person card, superior, charge and tutor
 * panels, and reshapes the header, status label and toolbar after each operation. An employee
 * change flows from propertyChanged through serviceForChangePerson and showPersonByErManFile, then
 * on to getTrialPeriodDy, initRegInformation, initPersonCard and executeBillHead. The page cache
 * carries state between events: "firstLoad" limits the custom-parameter copy in beforeBindData to
 * the first bind. "superior" is built lazily by setSuperiorInfo, and "charge" is written only by
 * initPersonCard and replayed by setChargeAndSup on later binds. beforeDoOperation,
 * confirmCallBack, closedCallBack and afterDoOperation together drive the terminate, remind,
 * re-confirm and post-operation refresh paths.
 */
package kd.hr.hdm.formplugin.reg.web.applybill;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.embedform.BeforeShowEmbedFormEvent;
import kd.bos.form.control.embedform.EmbedFormListener;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.TipsListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.application.common.service.helper.PersonnelChangeServiceHelper;
import kd.hr.hdm.business.application.reg.service.helper.RegAskServiceHelper;
import kd.hr.hdm.business.application.reg.service.helper.RegPeronalBillHelper;
import kd.hr.hdm.business.application.reg.service.helper.RegProcessServiceHelper;
import kd.hr.hdm.business.domain.reg.repository.RegBaseBillRepository;
import kd.hr.hdm.business.domain.reg.service.bill.IPersonAboutService;
import kd.hr.hdm.business.domain.reg.service.bill.IRegProbationService;
import kd.hr.hdm.business.domain.utils.PageLayoutConvertUtil;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.util.EntityPropertyUtil;
import kd.hr.hdm.formplugin.reg.common.RegBillBasePlugin;
import kd.hr.hdm.formplugin.reg.web.tools.RegBillDrawLabelUtil;
import kd.hr.hpfs.business.domain.utils.RepositoryUtils;
import kd.sdk.hr.common.bean.QuickChangeParamBean;
import kd.sdk.hr.hdm.common.enums.reg.RegBillStatusEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegBillTypeEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegCategoryEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegCommentEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegDateUnitEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegTypeEnum;
import kd.sdk.hr.hpfs.utils.PerChgBillTplLoadUtils;
import kd.sdk.hr.ssc.common.util.SSCCommonUtil;

/**
 * @Description 转正申请-基础页面插件
 */
public final class RegBaseBillPlugin extends RegBillBasePlugin
        implements BeforeF7SelectListener, ItemClickListener, TipsListener, EmbedFormListener {

    private static final Log LOG = LogFactory.getLog(RegBaseBillPlugin.class);
    private static final String PANEL_EXAM = "panelexam";
    private static final String KEY_ATTACHMENTPANEL = "attachmentpanel";
    private static final String PANEL_MOBILEIMG = "panelmobileimg";
    /**
     * Operation key that beforeDoOperation intercepts: it opens a confirmation page and cancels
     * the operation itself.
     */
    private static final String DONOTHING_TERMINATE = "donothing_terminate";
    /**
     * Prefixes that addTipsListener joins with "image" and "image1" to find the avatar controls of
     * the superior and charge cards (for example, superiorimage and chargeimage1).
     */
    private static final String[] BUSINESS_CARD_ARR = {"superior", "charge"};
    /**
     * Fields whose business-changed flag beforeClosed keeps; the flag is cleared on every other
     * property, so only edits to these fields can make closing report unsaved data. Each field is
     * listed both plainly and with "_id", so either property name keeps its flag.
     */
    private static final Set<String> CHANGED_FIELD =
            Collections.unmodifiableSet(new HashSet<>(Arrays.asList("bb_em_tid", "bb_em_tid_id", "org", "org_id",
                    "affaction", "affaction_id", "regcomment", "regcomment_id", "acompany", "acompany_id",
                    "ba_po_adminorg", "ba_po_adminorg_id", "ba_po_position", "ba_po_position_id", "ba_po_job",
                    "ba_po_job_id", "ajobgrade", "ajobgrade_id", "ajoblevel", "ajoblevel_id", "aresponsible",
                    "aresponsible_id", "ba_su_superior", "ba_su_superior_id", "ba_po_workplace",
                    "ba_po_workplace_id", "b_effectivedate", "regcategory", "regcategory_id", "isviewflow", "worksum",
                    "comment", "postponeprobation", "postponeprobationunit", "postponeexplain")));

    /**
     * 正式打开表单页面前事件
     *
     * @param e 表单打开事件参数
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        // The caption can only be built from storage here, because the model is not loaded yet; it
        // is set only when the page opens as a bill with a non-empty primary key that still
        // resolves to a row.
        FormShowParameter formShowParameter = e.getFormShowParameter();
        if (formShowParameter instanceof BillShowParameter) {
            Object pkId = ((BillShowParameter) formShowParameter).getPkId();
            if (!HRObjectUtils.isEmpty(pkId)) {
                DynamicObject bill = RegBaseBillRepository.getInstance().queryOne(pkId);
                if (!HRObjectUtils.isEmpty(bill)) {
                    String caption = ResManager
                            .loadKDString("转正申请 - %s", "RegBaseBillPlugin_2", "hr-hdm-formplugin",
                                    bill.getString("bb_em_tid.name"));
                    formShowParameter.setCaption(caption);
                }
            }
        }
        // A quick-change opening returns before the layout conversion, so it keeps the layout it
        // was opened with.
        QuickChangeParamBean quickChangeParamBean = new QuickChangeParamBean(e.getFormShowParameter());
        if (quickChangeParamBean.isQuickChange()) {
            return;
        }

        // 转正申请单使用配置的详情页面布局
        String formId = e.getFormShowParameter().getFormId();
        // Only the hdm_regbasebill form id is converted to the configured "detail" layout; the
        // self-help forms that share this plugin keep their own layouts.
        if (HRStringUtils.equals("hdm_regbasebill", formId)) {
            PageLayoutConvertUtil.convert(e.getFormShowParameter(), "hdm_regbasebill",
                    "detail", true);
        }
    }

    /**
     * 注册监听事件
     *
     * @param e 系统事件
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Each control may be missing from the current layout, so every listener is added only
        // after a null check.
        BasedataEdit regCateGory = (BasedataEdit) this.getView().getControl("regcategory");
        if (regCateGory != null) {
            regCateGory.addBeforeF7SelectListener(this);
        }
        BasedataEdit erManFile = (BasedataEdit) this.getView().getControl("bb_em_tid");
        if (erManFile != null) {
            erManFile.addBeforeF7SelectListener(this);
        }
        BasedataEdit laborrelstatus =
                (BasedataEdit) this.getView().getControl("ba_e_laborrelstatus");
        if (laborrelstatus != null) {
            laborrelstatus.addBeforeF7SelectListener(this);
        }

        BasedataEdit adminOrgEdit = (BasedataEdit) this.getView().getControl("ba_po_adminorg");
        if (adminOrgEdit != null) {
            adminOrgEdit.addBeforeF7SelectListener(this); // 绑定事件
        }

        // Adds the tips listener to up to four images: superiorimage, superiorimage1, chargeimage
        // and chargeimage1.
        Arrays.stream(BUSINESS_CARD_ARR).forEach(item -> this.addTipsListener(item));
    }

    /**
     * 关闭方法
     *
     * @param e 系统事件
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        e.setSkipNoField(true);
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // In view mode any change flag is dropped, so closing a read-only page never asks about
        // saving.
        if (OperationStatus.VIEW == status) {
            this.getModel().setDataChanged(false);
        } else if (OperationStatus.EDIT == status || OperationStatus.ADDNEW == status) {
            // 编辑页面过滤掉一些实际未作处理但影响dataChanged属性的字段
            DynamicObject dataEntity = this.getModel().getDataEntity();
            DataEntityState dataEntityState = dataEntity.getDataEntityState();
            DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
            // Collects every property name outside CHANGED_FIELD, and setBizChanged then clears
            // their flags. For example, if only "name" was filled by initPersonCard, its flag is
            // cleared and the close is silent; if "worksum" was edited, its flag survives and the
            // prompt stays.
            String[] props = properties.stream().map(IMetadata::getName)
                    .filter(name -> !CHANGED_FIELD.contains(name))
                    .toArray(String[]::new);
            EntityPropertyUtil.setBizChanged(dataEntity, false, props);
            Iterable<IDataEntityProperty> bizChangedProperties = dataEntityState.getBizChangedProperties();
            // The model is marked unchanged only when no business-changed property is left after
            // the filtering.
            if (!bizChangedProperties.iterator().hasNext()) {
                this.getModel().setDataChanged(false);
            }
        }
    }

    /**
     * 绑定数据事件
     *
     * @param e 事件
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.getView().getFormShowParameter().getFormId();
        this.hideAuditRecordByHSTC();
        this.setVisibleForAttachmentPanel();
        DynamicObject employee = (DynamicObject) this.getModel().getValue("bb_em_tid");
        // With an employee on the bill, the right panel, person info and barcode panels are
        // hidden, the evaluation result and tutor are loaded, the probation text is rebuilt and
        // the tutor section is shown; without one, only the tutor section is hidden.
        if (!ObjectUtils.isEmpty(employee)) {
            this.getView().setVisible(Boolean.FALSE, "rightmainpanel", "panelpersoninfo", "panelbarcode");
            this.showPage();
            this.buildProbationText();
            getView().setVisible(true, "fs_paneltutor");
        } else {
            getView().setVisible(false, "fs_paneltutor");
        }
        // These run on every bind, whether or not an employee is set. The superior and charge
        // cards are rebuilt from the page cache, the postpone info is filled for postpone-type
        // bills, and the edit-mode header is adjusted.
        this.setChargeAndSup();
        this.setDelayInfoOfRegCategory();
        this.setHeadPanelOfModify();
        this.setPlaceHoldPanel();
        long mid = this.getModel().getDataEntity().getLong("mid");
        // A non-zero "mid" on the bill hides every save, modify, submit, retry, terminate and
        // workflow button, so the page can only be viewed.
        if (mid != 0) {
            this.getView().setVisible(false, "bar_save", "bar_modify", "bar_submit", "bar_unsubmit", "bar_submiteffect",
                    "donothing_retry", "bar_term", "bar_wfremind", "bar_viewflowchart");
        }

    }

    /**
     * HSTC运行环境下，隐藏审批流记录
     */
    private void hideAuditRecordByHSTC() {
        // The decision comes from SSCCommonUtil reading the app id of this view's show parameter.
        if (SSCCommonUtil.showParameterAppIdIsHstc(this.getView())) {
            getView().setVisible(Boolean.FALSE, "rightmainpanel");
        }
    }

    /**
     * 设置责任人和汇报对象字段信息
     */
    private void setChargeAndSup() {
        // Superiors are rendered first; setSuperiorInfo also fills the "superior" cache if it is
        // still empty.
        this.setSuperiorInfo();
        String chargeStr = this.getPageCache().get("charge");
        // The "charge" cache exists only after initPersonCard found a non-empty charge list on
        // this page, so get(0) always has an element. Both charge entries are reset to one row
        // before the first entry's avatar is applied.
        if (chargeStr != null) {
            getModel().deleteEntryData("chargeentry");
            getModel().deleteEntryData("chargeentry1");
            getModel().batchCreateNewEntryRow("chargeentry", 1);
            getModel().batchCreateNewEntryRow("chargeentry1", 1);
            List<Map<String, Object>> chargeList = JSONObject.parseObject(chargeStr, new TypeReference<List<Map<String, Object>>>() {
            });
            setLeaderInfo(this.getView(), chargeList.get(0), "chargeimage");
            setLeaderInfo(this.getView(), chargeList.get(0), "chargeimage1");
        }
    }

    /**
     * 当申请类型是推迟转正申请时需要展示推迟信息
     */
    private void setDelayInfoOfRegCategory() {
        DynamicObject regBill = this.getModel().getDataEntity();
        DynamicObject regCategory = regBill.getDynamicObject("regcategory");
        // Only bills whose category id equals RegCategoryEnum.POSTPHONE's id get the two postpone
        // view fields; other categories leave them untouched.
        if (regCategory != null && RegCategoryEnum.POSTPHONE.getId().equals(regCategory.getLong("id"))) {
            Map<String, Object> postponeInfoMap =
                    IRegProbationService.getInstance().getPostponeInfoOfView(regBill);
            this.getModel().setValue("postponeprobationview",
                    postponeInfoMap.get("postponeprobationview"));
            this.getModel().setValue("probationexview",
                    postponeInfoMap.get("probationexview"));
        }
    }

    private void setPlaceHoldPanel() {
        Object ermanFile = this.getModel().getDataEntity().get("bb_em_tid");
        // Once an employee is on the bill, the placeholder panel is hidden; it stays visible only
        // while bb_em_tid is empty.
        if (ermanFile != null) {
            this.getView().setVisible(Boolean.FALSE, "placeholderflexpanelap");
        }
    }

    /**
     * 校验单据的状态信息，进行文字提示等
     */
    private void validateBillStatus() {
        DynamicObject regBillDynamicObject = this.getModel().getDataEntity();
        String billStatus = regBillDynamicObject.getString("billstatus");
        String regBillType = regBillDynamicObject.getString("regbilltype");
        String formId = getView().getFormShowParameter().getFormId();
        // 如果处于重新提交确认状态，且来源是员工自助填单，需要个性化的提示
        if ("hdm_regselfhelp_supply".equals(formId) && "G".equals(billStatus)
                && RegBillTypeEnum.EMP.getStatus().equals(regBillType)) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("该单据是通过“员工自助”申请，需由员工本人核实后重新提交单据。",
                            "RegBaseBillPlugin_15", "hr-hdm-formplugin"));
        }
    }

    /**
     * 构建展示界面上的试用期文本
     */
    private void buildProbationText() {
        Integer value = (Integer) this.getModel().getValue("probation");
        Object unit = this.getModel().getValue("probationunit");
        // Without a unit, the combined text is hidden and the field group with the separate
        // probation fields is shown instead.
        if (ObjectUtils.isEmpty(unit)) {
            this.getView().setVisible(Boolean.FALSE, "probationtext");
            this.getView().setVisible(Boolean.TRUE, "fieldgrouppanelap");
        } else {
            // The number and the unit name are joined with no separator; for example, probation 3
            // with a unit whose enum name is N gives "3N".
            String name = RegDateUnitEnum.getName((String) unit);
            this.getModel().setValue("probationtext", value + name);
            this.getView().setVisible(Boolean.TRUE, "probationtext");
            this.getView().setVisible(Boolean.FALSE, "fieldgrouppanelap");
        }
    }

    /**
     * 正常展示页面
     */
    private void showPage() {
        // 查询并显示试用期评定结果
        DynamicObject employeeOjb = (DynamicObject) this.getView().getModel().getValue("bb_em_tid");
        // Tutor loading runs before the null check, so it is also called when no employee is
        // selected.
        Long employeeId = null == employeeOjb ? null : employeeOjb.getLong("id");
        loadEmptutorInfo(employeeId);
        if (employeeId == null) {
            LOG.warn("employeeId_is_null");
            return;
        }
        long assignmentId = this.getView().getModel().getDataEntity().getLong("bb_a_tid.id");
        Date trialStartDate = this.getView().getModel().getDataEntity().getDate("trialstartdate");
        // 查询是否进行了过程评定，并获取评定结果
        DynamicObject resultObject = RegProcessServiceHelper.queryProcessByAssignmentId(assignmentId);
        if (resultObject != null) {
            String result = resultObject.getString("askresult");
            this.getModel().setValue("result", result);
        }
        // 查询是否进行了面谈环节，若未进行面谈，则不显示评估结果
        DynamicObject[] dynamicObjects = RegAskServiceHelper.queryByAssignment(assignmentId, trialStartDate);
        Boolean isVisible = HRArrayUtils.isEmpty(dynamicObjects) ? Boolean.FALSE : Boolean.TRUE;
        this.getView().setVisible(isVisible, "result");
    }

    /**
     * 设置附件面板以及手机上传图片等的展示逻辑
     */
    private void setVisibleForAttachmentPanel() {
        // Everything is hidden first, and then only the set for the current channel is shown
        // again. Mobile shows worksum, the attachment panel and the comment, desktop shows the
        // attachment panel and the comment, and the mobile image panel stays hidden in both.
        this.getView().setVisible(Boolean.FALSE, KEY_ATTACHMENTPANEL, PANEL_MOBILEIMG, "worksum", "comment");
        Boolean isMobile = (Boolean) this.getView().getModel().getValue("ismobile");
        if (isMobile) {
            this.getView().setVisible(Boolean.TRUE, "worksum", KEY_ATTACHMENTPANEL, "comment");
            return;
        }
        this.getView().setVisible(Boolean.TRUE, KEY_ATTACHMENTPANEL, "comment");
    }

    /**
     * 数据加载事件
     *
     * @param e 事件
     */
    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        String formId = this.getView().getFormShowParameter().getFormId();
        // 员工自助页面，不走以下逻辑
        if ("hdm_regselfhelpbill".equals(formId)) {
            return;
        }
        initPageInfo();
        this.getView().setVisible(Boolean.FALSE, "personflex", "postypelabel", "postypelabel1", "commonpanel",
                "barcodeap",
                "panelbarcode1", "delayinfoflex");

        // The status tip runs last, after the page has been initialised.
        this.validateBillStatus();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        this.executeInCreateNewData();
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // The "firstLoad" flag makes sure the employee and organisation passed as custom
        // parameters are written into the model only on the first bind, not on later rebinds such
        // as refresh.
        String firstLoad = this.getView().getPageCache().get("firstLoad");
        if (HRStringUtils.isEmpty(firstLoad)) {
            this.getView().getPageCache().put("firstLoad", "false");
            // 首次加载时，用页面传入的员工和组织参数赋值
            Object employee = this.getView().getFormShowParameter().getCustomParam("bb_em_tid");
            if (!ObjectUtils.isEmpty(employee)) {
                // The barcode panel is made visible only when an employee was passed in.
                this.getView().setVisible(Boolean.TRUE, "panelbarcode");
                this.getModel().setValue("bb_em_tid", employee);
            }
            Object orgId = this.getView().getFormShowParameter().getCustomParam("org.id");
            if (!ObjectUtils.isEmpty(orgId)) {
                this.getModel().setValue("org", orgId);
            }
        }
    }

    /**
     * 新增时初始化字段可用性和面板显示
     */
    private void executeInCreateNewData() {
        // Category, comment and the comment text stay disabled until an employee is chosen;
        // serviceForChangePerson enables them again and executeCleanPersonInfo disables them
        // again.
        this.getView()
                .setEnable(Boolean.FALSE,
                        "regcategory", "regcomment", "comment");
        this.getView()
                .setVisible(Boolean.FALSE, KEY_ATTACHMENTPANEL, PANEL_MOBILEIMG, "worksum", "comment",
                        "personinfocard", "personflex", "b_effectivedate", "headpanel", "postypelabel",
                        "postypelabel1",
                        "delaytime", "delayinfoflex", "commonpanel");

        // The effective date is not required on a new bill; the field is also hidden above.
        DateEdit effectDate = (DateEdit) this.getControl("b_effectivedate");
        effectDate.setMustInput(false);

        // This comes after the blanket hide, so the attachment panel and the comment end up
        // visible while the comment stays disabled.
        this.getView().setVisible(Boolean.TRUE, KEY_ATTACHMENTPANEL, "comment");
    }

    /**
     * 页面数据的初始化
     */
    private void initPageInfo() {
        // The title uses the same resource key and format as preOpenForm, now read from the loaded
        // bill.
        String formTitle = ResManager.loadKDString("转正申请 - %s", "RegBaseBillPlugin_2", "hr-hdm-formplugin",
                this.getModel().getDataEntity().getString("bb_em_tid.name"));
        this.getView().setFormTitle(new LocaleString(formTitle));

        // 当从待办列表和已办列表打开时需进入只读模式
        String openByList = (String) this.getView().getFormShowParameter().getCustomParam("list");
        String bizKey = (String) this.getView().getFormShowParameter().getCustomParam("businessKey");
        // The bill opens read-only only when "list" is given and "businessKey" is absent; with a
        // business key the status is left as opened.
        if (HRStringUtils.isEmpty(bizKey) && !HRStringUtils.isEmpty(openByList)) {
            this.getView().setVisible(Boolean.TRUE, "rightmainpanel");
            this.getView().setStatus(OperationStatus.VIEW);
        }
        IPersonAboutService personAboutService = IPersonAboutService.getInstance();
        Map<String, Object> personAboutMaps = personAboutService.getCardFields(
                this.getModel().getDataEntity().getDynamicObject("bb_em_tid"));
        // If card fields cannot be found by employee, they are looked up again by assignment and
        // picked out by its id, falling back to an empty map when that id has no entry.
        if (CollectionUtils.isEmpty(personAboutMaps)) {
            DynamicObject dy = this.getModel().getDataEntity()
                    .getDynamicObject("bb_a_tid");
            if (dy != null) {
                Map<Long, Map<String, Object>> cardFields = personAboutService.getCardFields(new DynamicObject[]{dy});
                personAboutMaps = cardFields.getOrDefault(dy.getLong("id"), Maps.newHashMap());
            }
        }
        initPersonCard(personAboutMaps);
        this.getView().setVisible(Boolean.FALSE, "vectorap");
        this.executeRegComment(
                this.getModel().getDataEntity().getDynamicObject("regcomment"));
        this.executeBillHead();
        // Bills in temporary storage hide the right main panel, which the list branch above may
        // have shown.
        if (RegBillStatusEnum.TEMPSTORAGE.getCode()
                .equals(this.getModel().getDataEntity().getString("billstatus"))) {
            this.getView().setVisible(Boolean.FALSE, "rightmainpanel");
        }
    }

    /**
     * 设置人员单据头操作
     */
    private void executeBillHead() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Control headpanel = this.getView().getControl("headpanel");
        // The head panel may be missing from the layout; when it exists, the label controls inside
        // it are assumed to exist, because they are cast and used without null checks.
        if (headpanel != null) {
            // 设置单据编号
            ((Label) this.getView().getControl("billnolabel"))
                    .setText(dataEntity.getString("billno"));
            // 设置组织
            ((Label) this.getView().getControl("lblorg")).setText(dataEntity.getString("org.name"));
            // 设置创建人
            ((Label) this.getView().getControl("lblcreator"))
                    .setText(dataEntity.getString("creator.name"));
            // 设置创建日期
            Date date = dataEntity.getDate("createtime");
            // The creation time is formatted with the display format of the bill's createtime
            // field.
            String dateString = HRInteDateTimeUtil.formatDate("hdm_regbasebill", "createtime", date);
            ((Label) this.getView().getControl("lblcreatetime")).setText(dateString);
            // 设置业务状态
            setBillStatusLabelWithColorful(dataEntity.getString("billstatus"));
            // 设置申请类型
            ((Label) this.getView().getControl("regtype"))
                    .setText(RegTypeEnum.getName(dataEntity.getString("regbilltype")));
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        long empId = this.getModel().getDataEntity().getLong("bb_em_tid.id");
        // With an employee on the bill, every operation first passes checkEmp; a deleted or
        // no-longer-hired employee cancels the operation and ends the handling here.
        if (empId != 0 && checkEmp(args, empId)) {
            return;
        }
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String formId = formShowParameter.getFormId();
        String bizKey = (String) formShowParameter.getCustomParam("businessKey");
        // The supply form opened with a business key gets no terminate or remind handling here.
        if ("hdm_regselfhelp_supply".equals(formId) && !HRStringUtils.isEmpty(bizKey)) {
            return;
        }

        if (HRStringUtils.equals("hrvalidate", formOperate.getOperateKey())) {
            return;
        }
        switch (formOperate.getOperateKey()) {
            // Terminate is cancelled at this point and only opens the confirmation page for the
            // current primary key, so nothing is terminated without that page.
            case DONOTHING_TERMINATE:
                // 中断确认页面
                RegPageUtils.showTerminateConfirm(this, "hdm_regtermconfirm",
                        new Object[]{this.getModel().getDataEntity().getPkValue()},
                        "false");
                args.setCancel(true);
                break;
            case "wfremind":
                // 获取当前单据ID
                String pkIdStr = this.getModel().getDataEntity().getPkValue().toString();
                RegPageUtils.showRemindView(this, args, formOperate, pkIdStr);
                break;
            default:
        }
    }

    public boolean checkEmp(BeforeDoOperationEventArgs args, long empId) {
        // The deleted check comes first, so an employee that is both deleted and not hired gets
        // the deletion message. Returning true tells beforeDoOperation that the operation was
        // already cancelled.
        HRBaseServiceHelper personInfoServiceHelper = new HRBaseServiceHelper("hrpi_employee");
        boolean exists = personInfoServiceHelper.isExists(
                new QFilter[]{new QFilter("id", "=", empId), new QFilter("isdeleted", "=", "1")});
        if (exists) {
            this.getView()
                    .showErrorNotification(
                            ResManager.loadKDString("操作失败，人员数据已被删除，可能是入职撤回导致，请检查数据。",
                                    "ComConstants_0", "hr-hpfs-formplugin"));
            args.setCancel(true);
            return true;
        }
        HRBaseServiceHelper employeeServiceHelper = new HRBaseServiceHelper("hrpi_empentrel");
        // An employee counts as still employed only if a current record in hrpi_empentrel has
        // ishired set to 1; no such record means the employee is treated as having left.
        boolean isHired = employeeServiceHelper.isExists(
                new QFilter[]{new QFilter("employee", "=", empId), new QFilter("iscurrentdata", "=", "1"),
                        new QFilter("ishired", "=", "1")});
        if (!isHired) {
            this.getView()
                    .showErrorNotification(
                            ResManager.loadKDString("操作失败，该员工已离职。", "ComConstants_1", "hr-hpfs-formplugin"));
            args.setCancel(true);
            return true;
        }
        return false;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        if (HRStringUtils.equals(actionId, "wfremind")) {
            Object returnData = event.getReturnData();
            // Empty return data, such as closing the remind view without a reason, sends no
            // reminder.
            if (!HRObjectUtils.isEmpty(returnData)) {
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue("remindreason", returnData.toString());
                operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());
                Object pkValue = this.getModel().getDataEntity().getPkValue();
                // The reminder runs locally on the current bill, with the returned reason and this
                // page's app id as option variables.
                OperationResult operationResult = new OperationServiceImpl().localInvokeOperation("wfremind", this.getView().getEntityId(), new Object[]{pkValue}, operateOption);
                if (operationResult.isSuccess()) {
                    this.getView()
                            .showSuccessNotification(ResManager
                                    .loadKDString("催办成功", "RegularApplySourceList_17", "hr-hdm-formplugin"));
                } else {
                    // On failure, each error message of every validation result is shown as its
                    // own notification.
                    List<ValidateResult> validateErrors = operationResult.getValidateResult().getValidateErrors();
                    for (ValidateResult validateError : validateErrors) {
                        List<OperateErrorInfo> allErrorInfo = validateError.getAllErrorInfo();
                        for (OperateErrorInfo operateErrorInfo : allErrorInfo) {
                            this.getView().showErrorNotification(operateErrorInfo.getMessage());
                        }
                    }
                }

            }
        }
    }

    /**
     * 查询当前单据
     *
     * @return 当前单据数据
     */
    private DynamicObject getBill() {
        // The bill is read again from storage, so callers see the persisted status rather than
        // unsaved changes in the model.
        Object pkValue = this.getModel().getDataEntity().getPkValue();
        return RegBaseBillRepository.getInstance().queryOne(pkValue);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // This applies only when the user answers Yes to a save, submit or submit-effect
        // confirmation; any other callback or answer does nothing here.
        if ((StringUtils.equals("save", callBackId)
                || StringUtils.equals("submit", callBackId)
                || StringUtils.equals("submiteffect", callBackId))
                && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            OperateOption operateOption = OperateOption.create();
            // The operation is invoked again with a variable named after the callback id set to
            // "true", which the operation can read to tell this run apart from the first attempt.
            operateOption.setVariableValue(callBackId, "true");
            operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());
            this.getView().invokeOperation(callBackId, operateOption);
        }
    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        OperationResult operationResult = e.getOperationResult();
        // A failed or missing result changes nothing on the page.
        if (null != operationResult && operationResult.isSuccess()) {
            switch (e.getOperateKey()) {
                case "save": // 保存
                    // After save, the new bill number and title are shown, the side panels are
                    // hidden, the page becomes read-only and it is refreshed.
                    this.showNewHeadAndChangePageName();
                    this.hidePanel();
                    this.getView().setStatus(OperationStatus.VIEW);
                    this.getView().invokeOperation("refresh");
                    LOG.info("RegBaseBillPlugin.afterDoOperation,set status end,status={}",
                            this.getView().getFormShowParameter().getStatus());
                    break;
                case "submit": // 提交
                    // The status label is drawn before the refresh, so the submitted state shows
                    // immediately.
                    this.setBillStatusLabelWithColorful(RegBillStatusEnum.ALREADYSUBMIT.getCode());
                    this.showNewHeadAndChangePageName();
                    this.getView().setStatus(OperationStatus.VIEW);
                    this.getView().invokeOperation("refresh");
                    break;
                case "submiteffect":
                    // Submit-effect relabels the bill type and shows the approved status before
                    // the refresh.
                    this.changeLabel();
                    this.showNewHeadAndChangePageName();
                    this.getView().setStatus(OperationStatus.VIEW);
                    this.getView().invokeOperation("refresh");
                    break;
                // Modify is the only case that switches to edit mode; it also re-applies the
                // head-panel rule and does not refresh.
                case "modify": // 重新编辑
                    this.getView().setVisible(Boolean.TRUE, "panelbarcode");
                    this.getView().setStatus(OperationStatus.EDIT);
                    this.setHeadPanelOfModify();
                    break;
                case "unsubmit":
                    this.setBillStatusLabelWithColorful(RegBillStatusEnum.TEMPSTORAGE.getCode());
                    this.getView().setStatus(OperationStatus.VIEW);
                    this.getView().invokeOperation("refresh");
                    break;
                default:
            }
            // These run after every successful operation, including keys not handled above.
            this.getView().updateView();
            this.getView().sendFormAction(this.getView());
        }
    }

    private void setHeadPanelOfModify() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        OperationStatus operateStatus = formShowParameter.getStatus();
        String showway = (String) formShowParameter.getCustomParam("showway");
        // Only edit mode is affected; the status is read from storage through getBill.
        if (OperationStatus.EDIT.equals(operateStatus)) {
            String billStatus = getBill().getString("billstatus");
            // Outside status "G", and when showway is not "hstc", the whole head panel is hidden;
            // otherwise the head panel stays, and the flex panels and person card are hidden.
            if (!"G".equals(billStatus) && !HRStringUtils.equals(showway, "hstc")) {
                this.getView().setVisible(Boolean.FALSE, "headpanel");
            } else {
                this.getView().setVisible(false, "flexpanelap", "flexpanelap15", "personinfocard");
            }
        }
    }

    /**
     * 隐藏面板
     */
    private void hidePanel() {
        this.getView().setVisible(Boolean.FALSE, "rightmainpanel", "barcodeap", "panelbarcode1");
    }

    /**
     * Used after submit-effect: the bill type label becomes APPLY_QUICK's name and the status
     * becomes APPROVEPASSED, passed through the postpone conversion in
     * setBillStatusLabelWithColorful.
     */
    private void changeLabel() {
        ((Label) this.getView().getControl("regtype")).setText(RegTypeEnum.APPLY_QUICK.getName());
        // 业务状态换成审批通过：已生效
        this.setBillStatusLabelWithColorful(RegBillStatusEnum.APPROVEPASSED.getCode());
    }

    /**
     * 改变编号
     */
    private void showNewHeadAndChangePageName() {
        // 改变编号
        Control control = this.getView().getControl("billnolabel");
        // The bill number label may be missing from the layout; when present, it is refreshed from
        // the model, where the operation has just stored the number.
        if (control != null) {
            ((Label) control).setText(this.getModel().getDataEntity().getString("billno"));
        }
        // 打开单据头区域、重新编辑和提交
        this.getView().setVisible(Boolean.TRUE, "headpanel", "bar_modify", "bar_submit");
        // 隐藏人员名片左边栏目
        this.getView().setVisible(Boolean.FALSE, "barcodeap", "panelbarcode1");
        String formTitle = ResManager.loadKDString("转正申请 - %s", "RegBaseBillPlugin_2", "hr-hdm-formplugin",
                this.getModel().getDataEntity().getString("bb_em_tid.name"));
        this.getView().setFormTitle(new LocaleString(formTitle));
    }

    /**
     * 属性修改事件
     *
     * @param e 事件
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // Only the first change-set entry is read, so batch changes use the first row's new value.
        ChangeData changeData = e.getChangeSet()[0];
        switch (e.getProperty().getName()) {
            case "bb_em_tid":
                // A new employee reloads all person and trial data; clearing the employee wipes
                // the trial fields and disables the dependent inputs.
                if (!ObjectUtils.isEmpty(changeData.getNewValue())) {
                    this.serviceForChangePerson();
                } else {
                    executeCleanPersonInfo();
                }
                // The enterprise is copied whether the employee was set or cleared.
                this.getModel().setValue("ba_e_enterprise", this.getModel().getValue("bb_e_enterprise"));
                break;
            case "affaction":
            case "regcomment":
                // 未选择或选择不同意时，清空劳动关系信息
                DynamicObject regComment =
                        this.getModel().getDataEntity().getDynamicObject("regcomment");
                // No comment, or the DISAGREE comment, clears the labour relation status. AGREE
                // with an affaction picks the first status linked to that affaction. Any other
                // comment id leaves the status unchanged.
                if (regComment == null || RegCommentEnum.DISAGREE.getId().equals(regComment.getLong("id"))) {
                    this.getModel().setValue("ba_e_laborrelstatus", null);
                } else if (RegCommentEnum.AGREE.getId().equals(regComment.getLong("id"))) {
                    DynamicObject affaction = this.getModel().getDataEntity().getDynamicObject("affaction");
                    if (HRObjectUtils.isEmpty(affaction)) {
                        return;
                    }
                    List<DynamicObject> laborrelStatusList =
                            PersonnelChangeServiceHelper.getLaborrelstatusDyByAffaction(affaction);
                    if (HRCollUtil.isNotEmpty(laborrelStatusList)) {
                        this.getModel()
                                .setValue("ba_e_laborrelstatus", laborrelStatusList.get(0));
                    }
                }
                break;
            default:
        }
    }

    /**
     * 属性修改服务
     */
    private void serviceForChangePerson() {
        // The card is hidden before the forced reload and shown again at the end of initPersonCard
        // once it is filled.
        this.getView().setVisible(Boolean.FALSE, "personinfocard");
        this.showPersonByErManFile(true);
        // These three inputs are enabled again after executeInCreateNewData or
        // executeCleanPersonInfo disabled them.
        getView().setEnable(Boolean.TRUE, "regcategory", "regcomment",
                "comment");
        this.showPage();
        // Only these panels are pushed to the client explicitly after showPage changed the model.
        this.getView().updateView("panelkeyevent");
        this.getView().updateView("panelask");

        getView().setVisible(true, "fs_paneltutor");
        getView().updateView("fs_paneltutor");
    }

    public void showPersonByErManFile(boolean forceRefresh) {
        // PerChgBillTplLoadUtils.changeEmployee runs first with the bill, the view and the
        // employee; a forced refresh then clears the trial and comment fields, so values from an
        // earlier employee do not remain.
        PerChgBillTplLoadUtils.changeEmployee(this.getModel().getDataEntity(), this.getView(),
                this.getModel().getDataEntity().getDynamicObject("bb_em_tid"));
        if (forceRefresh) {
            executeCleanPersonInfo();
        }

        IPersonAboutService personAboutService = IPersonAboutService.getInstance();
        Map<String, Object> personReturnMap = personAboutService.getCardFields(
                this.getModel().getDataEntity().getDynamicObject("bb_em_tid"));
        // Same fallback as initPageInfo: without employee card fields, the assignment's entry is
        // used, or an empty map.
        if (CollectionUtils.isEmpty(personReturnMap)) {
            DynamicObject dy = this.getModel().getDataEntity()
                    .getDynamicObject("bb_a_tid");
            if (dy != null) {
                Map<Long, Map<String, Object>> cardFields = personAboutService.getCardFields(new DynamicObject[]{dy});
                personReturnMap = cardFields.getOrDefault(dy.getLong("id"), Maps.newHashMap());
            }
        }

        Object empId = personReturnMap.get("employee_id");
        // When the card gives an employee id and RegPageUtils.haveLicence rejects it, the employee
        // is removed from the bill and nothing else is loaded.
        if (empId != null && !RegPageUtils.haveLicence((Long) empId, this.getView())) {
            this.getModel().setValue("bb_em_tid", null);
        } else {
            String formId = this.getView().getFormShowParameter().getFormId();
            // The self-help form stops after the employee template load and does not load trial
            // data or the card here.
            if ("hdm_regselfhelpbill".equals(formId)) {
                return;
            }

            DynamicObject assignment = this.getModel().getDataEntity()
                    .getDynamicObject("bb_a_tid");
            DynamicObject dy = this.getTrialPeriodDy(assignment);
            // Without a trial record, getTrialPeriodDy has already cleared the employee and shown
            // a tip, so the card and head stay as they are.
            if (dy == null) {
                return;
            }
            this.initRegInformation(dy);
            this.initPersonCard(personReturnMap, forceRefresh);
            this.executeBillHead();
        }
    }

    /**
     * 获取员工试用期信息
     *
     * @param assignment 任职记录
     * @return 试用期信息
     */
    public DynamicObject getTrialPeriodDy(DynamicObject assignment) {
        // The assignment must be non-null and have an empstage, because both are dereferenced
        // directly; the trial record must match both the assignment id and that empstage id.
        Long empstageId = assignment.getDynamicObject("empstage").getLong("id");
        DynamicObject dy = new HRBaseServiceHelper("hrpi_trialperiod")
                .loadDynamicObject(new QFilter[]{new QFilter("assignment", "=", assignment.getLong("id")),
                        new QFilter("empstage", "=", empstageId)});
        // A missing trial record clears the employee and shows a tip, and callers stop when null
        // is returned.
        if (dy == null) {
            this.getModel().setValue("bb_em_tid", null);
            this.getView().showTipNotification(
                    ResManager.loadKDString("该员工试用期信息为空，请前往“人员信息>人员列表”维护试用期信息。",
                            "RegBaseBillPlugin_19", "hr-hdm-formplugin"));
            return null;
        }
        return dy;
    }

    private void initRegInformation(DynamicObject dy) {
        this.getModel().setValue("trialstartdate", dy.get("trialstartdate"));
        this.getModel().setValue("probation", dy.get("probation"));
        this.getModel().setValue("probationunit",
                dy.get("probationunit"));
        // The trial record's planned end date becomes the bill's preactualdate; buildProbationText
        // then redraws the combined probation text from the new values.
        this.getModel().setValue("preactualdate", dy.get("preenddate"));
        this.buildProbationText();
    }

    private void executeCleanPersonInfo() {
        this.getView().setVisible(Boolean.FALSE, "personinfocard");
        // Clears the trial dates, probation length and unit, comment, category and preactualdate.
        Arrays.asList("trialstartdate", "probation",
                        "probationunit", "regcomment", "regcategory",
                        "preactualdate").stream()
                .forEach(temp -> this.getModel().setValue(temp, null));
        getView().setEnable(Boolean.FALSE, "regcomment", "regcategory",
                "comment");
    }

    /**
     * 人员信息卡片初始数据信息
     *
     * @param personReturnMap 人员返回map
     */
    private void initPersonCard(Map<String, Object> personReturnMap) {
        initPersonCard(personReturnMap, false);
    }

    /**
     * 人员信息卡片初始数据信息
     *
     * @param personReturnMap 人员返回map
     * @param forceRefresh    是否强制使用人员返回map刷新
     */
    private void initPersonCard(Map<String, Object> personReturnMap, boolean forceRefresh) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // For name, number, dependency type and labour relation type, a value already stored on
        // the bill wins unless forceRefresh is set or the stored value is empty. For example, a
        // saved bill with name "A" whose card now says "B" still shows "A" when reopened, but
        // shows and stores "B" after the employee is re-selected.
        if (!forceRefresh && StringUtils.isNotEmpty(dataEntity.getString("name"))) {
            RegPageUtils.setBaseModel(this, dataEntity.getString("name"), "name",
                    "name1");
        } else {
            RegPageUtils.setBaseModel(this, personReturnMap.get("name"),
                    "name", "name1");
            this.getModel().setValue("name", personReturnMap.get("name"));
        }
        if (!forceRefresh && StringUtils.isNotEmpty(dataEntity.getString("number"))) {
            RegPageUtils.setBaseModel(this, dataEntity.getString("number"),
                    "number",
                    "number1");
        } else {
            RegPageUtils.setBaseModel(this, personReturnMap.get("empnumber"), "number",
                    "number1");
            this.getModel().setValue("number", personReturnMap.get("empnumber"));
        }

        if (!forceRefresh && !ObjectUtils.isEmpty(dataEntity.getDynamicObject("bdependencytype"))) {
            RegPageUtils.setBaseLabel(this,
                    dataEntity.getDynamicObject("bdependencytype").getString("name"),
                    "locationtypelabel", "locationtypelabel1");
        } else {
            RegPageUtils.setBaseLabel(this, personReturnMap.get("dependencytype"), "locationtypelabel",
                    "locationtypelabel1");
            this.getModel().setValue("bdependencytype", personReturnMap.get("dependencytype_id"));
        }
        // The location type labels are written again from the card map after the branch above.
        RegPageUtils.setBaseLabel(this, personReturnMap.get("dependencytype"), "locationtypelabel",
                "locationtypelabel1");

        if (!forceRefresh && !ObjectUtils.isEmpty(dataEntity.getDynamicObject("ba_e_laborreltype"))) {
            RegPageUtils.setBaseLabel(this,
                    dataEntity.getDynamicObject("ba_e_laborreltype").getString("name"),
                    "laborreltypelabel", "laborreltypelabel1");
        }else {
            RegPageUtils.setBaseLabel(this, personReturnMap.get("laborreltype"), "laborreltypelabel",
                    "laborreltypelabel1");
            this.getModel().setValue("ba_e_laborreltype", personReturnMap.get("laborreltype_id"));
        }
        // Every value is written to two controls, the plain key and the "1"-suffixed key, so both
        // copies of the person card stay the same.
        RegPageUtils.setBaseLabel(this, personReturnMap.get("postype"), "postypelabel", "postypelabel1");
        RegPageUtils.setBaseLabel(this, personReturnMap.get("laborrelstatus"),
                "laborrelstatuslabel", "laborrelstatuslabel1");
        RegPageUtils.setIconLabel(this, personReturnMap.get("gender"),
                "genderlabel",
                "vgender");
        RegPageUtils.setIconLabel(this, personReturnMap.get("gender"),
                "genderlabel1",
                "vgender1");
        RegPageUtils.setIconLabel(this, personReturnMap.get("company"),
                "companylabel",
                "vpcompany");
        RegPageUtils.setIconLabel(this, personReturnMap.get("company"),
                "companylabel1",
                "vpcompany1");
        RegPageUtils.setIconLabel(this, personReturnMap.get("adminorg"),
                "orglabel", "vporg");
        RegPageUtils.setIconLabel(this, personReturnMap.get("adminorg"),
                "orglabel1",
                "vporg1");

        Object position = personReturnMap.get("position");
        Object job = personReturnMap.get("job");
        // Visibility of the position and job rows is first set from the card map; the branches
        // below may hide them again.
        this.showPosTypeLabel(position, job);

        // A forced refresh shows position and job from the card map. Otherwise the bill's stored
        // position and job are shown, and a missing one hides its row.
        if (forceRefresh) {
            RegPageUtils.setIconLabel(this, position, "postlabel", "vppost");
            RegPageUtils.setIconLabel(this, position, "postlabel1", "vppost1");
            RegPageUtils.setIconLabel(this, job, "joblabel", "vpjob");
            RegPageUtils.setIconLabel(this, job, "joblabel1", "vpjob1");
            getView().setVisible(!HRObjectUtils.isEmpty(job), new String[]{"flexjob", "flexjob1"});
        } else {
            DynamicObject pos = dataEntity.getDynamicObject("bb_po_position");
            DynamicObject bjob = dataEntity.getDynamicObject("bb_po_job");
            if (!ObjectUtils.isEmpty(pos)) {
                RegPageUtils.setIconLabel(this, pos.getString("name"), "postlabel", "vppost");
                RegPageUtils.setIconLabel(this, pos.getString("name"), "postlabel1", "vppost1");
            } else {
                getView().setVisible(Boolean.FALSE, new String[]{"flexpos", "flexpos1"});
            }
            if (!ObjectUtils.isEmpty(bjob)) {
                RegPageUtils.setIconLabel(this, bjob.getString("name"), "joblabel", "vpjob");
                RegPageUtils.setIconLabel(this, bjob.getString("name"), "joblabel1", "vpjob1");
            } else {
                getView().setVisible(Boolean.FALSE, new String[]{"flexjob", "flexjob1"});
            }
        }


        // 初始化汇报对象和责任人
        this.setSuperiorInfo();

        // The superior cache was just filled by setSuperiorInfo; if it and the charge info are
        // both empty, the whole superior-and-charge area is hidden.
        String superiorInfo = this.getPageCache().get("superior");
        Object chargeInfo = personReturnMap.get("chargeinfo");
        if (ObjectUtils.isEmpty(superiorInfo) && ObjectUtils.isEmpty(chargeInfo)) {
            this.getView().setVisible(Boolean.FALSE, "superiorandcharge", "superiorandcharge1");
        }
        if (ObjectUtils.isEmpty(chargeInfo)) {
            this.getView().setVisible(Boolean.FALSE, "chargepanel", "chargepanel1");
        } else {
            // The charge panels start hidden and are shown only when the first charge entry has an
            // empposrel value.
            this.getView().setVisible(Boolean.FALSE, "chargepanel", "chargepanel1");
            // The chargeinfo value must be a list of maps for this cast; the list is cached as
            // JSON under "charge" so later binds can redraw it through setChargeAndSup.
            List<Map<String, Object>> chargeinfoList = (List<Map<String, Object>>) personReturnMap.get("chargeinfo");
            if (!CollectionUtils.isEmpty(chargeinfoList)) {
                this.getModel().deleteEntryData("chargeentry");
                this.getModel().deleteEntryData("chargeentry1");
                this.getModel().batchCreateNewEntryRow("chargeentry", 1);
                this.getModel().batchCreateNewEntryRow("chargeentry1", 1);
                setLeaderInfo(this.getView(), chargeinfoList.get(0), "chargeimage");
                setLeaderInfo(this.getView(), chargeinfoList.get(0), "chargeimage1");
                this.getPageCache().put("charge", JSONObject.toJSONString(chargeinfoList));
                Object empposrelId = chargeinfoList.get(0).get("empposrel");
                if (empposrelId != null) {
                    this.getView().setVisible(Boolean.TRUE,
                            "superiorandcharge", "superiorandcharge1", "chargepanel", "chargepanel1");
                }
            }
        }
        // 设置头像
        RegPageUtils.setAvatar(this, personReturnMap.get("headsculpture"),
                "avatar", "avatar1");
        RegPageUtils.setIconLabel(this, personReturnMap.get("org"),
                "bhrbuvalue", "bhrbukey");
        RegPageUtils.setIconLabel(this, personReturnMap.get("org"),
                "bhrbuvalue1", "bhrbukey1");
        RegPageUtils.setIconLabel(this, personReturnMap.get("adminorg"),
                "baffiliateadminorgvalue", "baffiliateadminorgkey");
        RegPageUtils.setIconLabel(this, personReturnMap.get("adminorg"),
                "baffiliateadminorgvalue1", "baffiliateadminorgkey1");
        RegPageUtils.setIconLabel(this, personReturnMap.get("persongroup"),
                "bempgroupvalue", "bempgroupkey");
        RegPageUtils.setIconLabel(this, personReturnMap.get("persongroup"),
                "bempgroupvalue1", "bempgroupkey1");
        this.getView().setVisible(Boolean.TRUE, "personinfocard");
    }

    /**
     * 设置汇报信息
     */
    private void setSuperiorInfo() {
        // The cache is built from the bb_su_superior collection only when it is empty. An empty
        // result stays empty, so the collection is read again on the next call until it yields
        // something.
        String superiorStr = this.getPageCache().get("superior");
        if (HRStringUtils.isEmpty(superiorStr)) {
            DynamicObjectCollection superDys =
                    this.getModel().getDataEntity().getDynamicObjectCollection("bb_su_superior");
            if (superDys != null && !superDys.isEmpty()) {
                List<Map<String, Object>> superiorList = new ArrayList<>(superDys.size());
                for (DynamicObject superData : superDys) {
                    // Rows without a referenced record are skipped; each remaining row stores its
                    // id as "empposrel", plus the employee's name, number and head-sculpture path.
                    DynamicObject superDy = superData.getDynamicObject("fbasedataid");
                    if (superDy == null) {
                        continue;
                    }
                    Map<String, Object> superInfo = new HashMap<>(16);
                    superInfo.put("empposrel", superDy.getLong("id"));
                    superInfo.put("name", superDy.getString("employee.name"));
                    superInfo.put("number", superDy.getString("employee.empnumber"));
                    superInfo.put("headsculpture",
                            superDy.getString("employee.headsculpture"));
                    superiorList.add(superInfo);
                }
                // The list is serialised with fastjson, in the same form that setChargeAndSup and
                // the parsing below read back.
                superiorStr = JSONObject.toJSONString(superiorList);
            }
            this.getPageCache().put("superior", superiorStr);
        }
        if (HRStringUtils.isEmpty(superiorStr)) {
            this.getView().setVisible(Boolean.FALSE, "superiorpanel", "superiorpanel1");
        } else {
            // Both superior entries are reset to one row, and only the first superior's avatar is
            // drawn; with two superiors, the second is kept in the cache but not shown.
            List<Map<String, Object>> superiorList = JSONObject.parseObject(superiorStr,
                    new TypeReference<List<Map<String, Object>>>() {
                    });
            if (CollectionUtils.isEmpty(superiorList)) {
                this.getView().setVisible(Boolean.FALSE, "superiorpanel", "superiorpanel1");
            } else {
                this.getModel().deleteEntryData("superiorentry");
                this.getModel().deleteEntryData("superiorentry1");
                this.getModel().batchCreateNewEntryRow("superiorentry", 1);
                this.getModel().batchCreateNewEntryRow("superiorentry1", 1);
                if (superiorList.size() > 0) {
                    setLeaderInfo(this.getView(), superiorList.get(0), "superiorimage");
                    setLeaderInfo(this.getView(), superiorList.get(0), "superiorimage1");
                }
            }
            // Whenever a cached string exists, the superior panels are made visible, including
            // when it parses to an empty list.
            this.getView().setVisible(Boolean.TRUE,
                    "superiorandcharge",
                    "superiorandcharge1", "superiorpanel", "superiorpanel1");
        }

    }

    /**
     * 职位、岗位展示
     *
     * @param position 职位
     * @param job      岗位
     */
    private void showPosTypeLabel(Object position, Object job) {
        // A null value hides the row; any non-null value, even an empty one, keeps it visible.
        getView().setVisible(position != null, "flexpos", "flexpos1");
        getView().setVisible(job != null, "flexjob", "flexjob1");
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        switch (name) {
            case "regcategory":// 申请类型
                // With no comment chosen, the category list opens unfiltered; otherwise only
                // categories whose group equals the chosen comment's primary key are listed.
                if (ObjectUtils.isEmpty(getModel().getValue("regcomment"))) {
                    return;
                }
                Object regComment =
                        ((DynamicObject) this.getModel().getValue("regcomment")).getPkValue();
                QFilter qFilter = new QFilter("group", "=", regComment);
                ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                showParameter.getListFilterParameter().setFilter(qFilter);
                break;
            case "bb_em_tid":
                // An employee cannot be picked before the HR organisation is set, because the
                // organisation filter below needs its primary key.
                if (this.getModel().getValue("org") == null) {
                    this.getView().showErrorNotification(
                            ResManager.loadKDString("请先录入“人事管理组织”，再添加人员。",
                                    "ParttimeApplyBillEdit_" + "30",
                                    "hr-hdm-formplugin"));
                    beforeF7SelectEvent.setCancel(true);
                    return;
                }
                ListShowParameter parameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                // 增加数据权限的过滤 ，根据当前用户和业务模型ID获取数据权限范围内的行政组织
                long userId = RequestContext.get().getCurrUserId();
                String appId = getView().getFormShowParameter().getCheckRightAppId();
                // 获取数据权限范围
                AuthorizedOrgResult result = (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService(
                        "hrcs", "IHRCSBizDataPermissionService", "getUserAdminOrgsF7",
                        new Object[]{userId, appId, "hdm_regbasebill", "47150e89000000ac",
                                "empmanageadminorg", new HashMap<String, List<Long>>()});
                // Without all-organisation permission, the list is limited to the permitted
                // organisations, and the same limit is passed as a serialised filter in the
                // "bizQFilterKey" custom parameter.
                if (!result.isHasAllOrgPerm()) {
                    List<Long> hasPermOrgs = result.getHasPermOrgs();// 有权限的行政组织
                    parameter.getListFilterParameter().setFilter(
                            new QFilter("hrpi_assignment.adminorg", "in", hasPermOrgs));
                    //自定义过滤条件
                    QFilter filter = new QFilter("adminorg", "in", hasPermOrgs);
                    FormShowParameter formShowParameter = beforeF7SelectEvent.getFormShowParameter();
                    formShowParameter.getCustomParams().put("bizQFilterKey", filter.toSerializedString());
                }
                // 根据人事管理组织过滤员工
                QFilter orgFilter = new QFilter("hrpi_assignment.org", "=",
                        ((DynamicObject) this.getModel().getValue("org")).getPkValue());

                //获取试用期的劳动关系状态
                QFilter isTrialFilter = new QFilter("hrpi_empentrel.laborrelstatus", "in", IPersonAboutService.getInstance().getTrialLaborRelStatusIds());
                QFilter isCurrFilter = new QFilter("hrpi_empentrel.iscurrentdata", "=", "1");
                parameter.getListFilterParameter().setFilter(orgFilter);
                parameter.getListFilterParameter().setFilter(isTrialFilter);
                parameter.getListFilterParameter().setFilter(isCurrFilter);
                break;

            case "ba_po_adminorg":// 行政管理组织
                ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                // Without a company, the organisation list opens unfiltered; otherwise it is
                // narrowed to organisations of the company's "boid" value, which is added to the
                // existing filter list.
                DynamicObject companyDy = this.getModel().getDataEntity().getDynamicObject("acompany");
                if (companyDy == null) {
                    return;
                }
                long companyId = companyDy.getLong("boid");
                listShowParameter.getListFilterParameter().getQFilters()
                        .add(new QFilter("belongcompany.id", "=", companyId));
                break;
            default:
        }
    }

    private void setBillStatusLabelWithColorful(String labelValue) {
        // The status code may be replaced according to the bill's postpone evaluation result
        // before drawing, so the same code can show a different label on postponed bills.
        labelValue = IRegProbationService.getInstance()
                .covertRegBillStatusByPostponeAskResult(labelValue,
                        this.getModel().getValue("postponeaskresult"));
        LabelAp statusLabel = RegBillDrawLabelUtil.setBillStatusLabelWithColorful("lbregstatus", labelValue);
        // The label's metadata is rebuilt and sent to the client, and the label is then made
        // visible.
        this.getView().updateControlMetadata(statusLabel.getKey(), statusLabel.createControl());
        this.getView().setVisible(Boolean.TRUE, "lbregstatus");
    }

    /**
     * load Emptutor info to model
     *
     * @param employeeId 员工ID
     */
    private void loadEmptutorInfo(Long employeeId) {
        DynamicObject[] tutorList = RepositoryUtils.queryDynamicObjects("hrpi_emptutor", null,
                new QFilter[]{new QFilter("employee", "=", employeeId)});
        // Only the first tutor record is used, and it counts only if it references a tutor.
        boolean existTutor = tutorList != null && tutorList.length > 0 && tutorList[0].getDynamicObject("tutor") != null;
        if (existTutor) {
            getModel().setValue("tutor", tutorList[0].getDynamicObject("tutor").get("name"));
            Long tutorId = tutorList[0].getLong("tutor.id");
            //获取导师职位信息
            Map<String, Object> cardFields = IPersonAboutService.getInstance().getCardFields(tutorId);
            // When the tutor has no card fields, they are read again through
            // getCardFieldsIncludeDepart; if both are empty, the tutor's enterprise, organisation
            // and position are left unchanged.
            if (Objects.isNull(cardFields) || cardFields.size() == 0) {
                //未获取到时，改用getCardFieldsIncludeDepart查询
                cardFields = IPersonAboutService.getInstance().getCardFieldsIncludeDepart(tutorId);
            }
            if (!Objects.isNull(cardFields) && cardFields.size() != 0) {
                //导师工作经历/经验 所属企业
                getModel().setValue("tutorenterprise", cardFields.get("company"));
                //导师工作经历/经验 所属部门
                getModel().setValue("tutoradminorg", cardFields.get("adminorg"));
                //导师工作经历/经验 岗位名称
                String position =  (String)cardFields.get("position");
                getModel().setValue("tutorposition", position);
            }
        }
        // The tutor panel is shown only when a tutor was found, so a missing employee or tutor
        // hides it.
        getView().setVisible(existTutor, "paneltutor");
    }

    private static void setLeaderInfo(IFormView view, Map<String, Object> leaderInfo, String imageKey) {
        Image image = (Image) view.getControl(imageKey);
        // A missing image control is ignored.
        if (image == null) {
            return;
        }
        String personHeadImage = (String) leaderInfo.get("headsculpture");
        // An empty path or the default avatar path leaves the control's own image; any other path
        // is turned into a full URL.
        if (!HRStringUtils.isEmpty(personHeadImage) && !personHeadImage.contains("/images/pc/emotion/default_person_82_82.png")) {
            image.setUrl(HRImageUrlUtil.getImageFullUrl(personHeadImage));
        }
    }

    @Override
    public void beforeShowTips(BeforeShowTipsEvent evt) {
        // All tips handling for the superior and charge avatars is delegated to
        // RegPeronalBillHelper with this view.
        RegPeronalBillHelper.getInstance().beforeShowTips(evt, this.getView());
    }

    @Override
    public void afterShowTips(AfterShowTipsEvent afterShowTipsEvent) {

    }

    /**
     * 添加tips监听
     *
     * @param key 图片控件标识前缀
     */
    private void addTipsListener(String key) {
        IFormView formView = this.getView();
        // For the key "charge", the controls looked up are "chargeimage" and "chargeimage1"; each
        // one that exists gets this plugin as its tips listener.
        Image image = (Image) formView.getControl(String.format("%simage", key));
        if (image != null) {
            image.addTipsListener(this);
        }
        Image image1 = (Image) formView.getControl(String.format("%simage1", key));
        if (image1 != null) {
            image1.addTipsListener(this);
        }
    }

    /**
     * 嵌入表单显示前事件
     *
     * @param beforeShowEmbedFormEvent 嵌入表单显示前事件参数
     */
    @Override
    public void beforeShowEmbedForm(BeforeShowEmbedFormEvent beforeShowEmbedFormEvent) {
        FormShowParameter showParameter = beforeShowEmbedFormEvent.getShowParameter();
        // Embedded forms receive no parameters when there is no show parameter or no employee on
        // the bill.
        if (showParameter == null) {
            return;
        }
        DynamicObject employee = (DynamicObject) this.getModel().getValue("bb_em_tid");
        if (employee == null) {
            LOG.warn("employee is null");
            return;
        }

        Long employeeId = employee.getLong("id");
        // The "isvisible" parameter of this page is passed on only when it was given.
        Object isVisible = this.getView().getFormShowParameter().getCustomParam("isvisible");
        if (isVisible != null) {
            showParameter.setCustomParam("isvisible", isVisible);
        }
        showParameter.setCustomParam("employee", employee.getLong("id"));
        // The assignment id is passed only if present. The trial start date is always passed, and
        // may be null.
        Object assignmentId = this.getModel().getDataEntity().get("bb_a_tid.id");
        if (assignmentId != null) {
            showParameter.setCustomParam("assignment_id", assignmentId);
        }
        showParameter.setCustomParam("trialstartdate",
                this.getModel().getDataEntity().getDate("trialstartdate"));
        // The regularisation status is queried for the employee each time an embedded form is
        // shown.
        String regStatus = RegProcessServiceHelper.getRegStatusByEmployee(employeeId);
        showParameter.setCustomParam("regstatus", regStatus);
    }
}
