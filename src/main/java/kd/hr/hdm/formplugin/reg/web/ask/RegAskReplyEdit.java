/*
 * Opens the page where the asked user replies to an inquiry. Opening is refused when no current
 * record exists or the current user is not the asked person. preOpenForm finds the current detail
 * record and writes askperson, employee and assignment ids into the page cache. afterLoadData and
 * viewControl later parse those cached strings, so they depend on preOpenForm having run first.
 * The view then shows the employee's card, base information and header, and sets the "自我评价" label
 * when the asked user is the employee. Submit and editing are turned off for status 1030 or for an
 * employee who has quit, and the page refreshes after a submit.
 */
package kd.hr.hdm.formplugin.reg.web.ask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.TipsListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hdm.business.application.common.service.helper.PersonnelChangeServiceHelper;
import kd.hr.hdm.business.application.reg.service.helper.RegAskServiceHelper;
import kd.hr.hdm.business.application.reg.service.helper.RegPeronalBillHelper;
import kd.hr.hdm.business.application.reg.service.helper.RegProcessServiceHelper;
import kd.hr.hdm.business.domain.reg.service.bill.IPersonAboutService;
import kd.hr.hdm.formplugin.reg.web.RegAskAndExamCommon;

public final class RegAskReplyEdit extends HRDataBaseEdit implements TipsListener {

    private RegAskAndExamCommon regAskAndExamCommon = new RegAskAndExamCommon();

    /**
     * 问询人
     */
    private static final String KEY_ASKPERSON = "askperson";
    private static final String KEY_ISQUIT = "key_isquit";
    /**
     * Prefixes for the card image controls. The shared helper builds the tip content for them.
     */
    private static final String[] BUSINESS_CARD_ARR = new String[]{"superior", "charge"};

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        Arrays.stream(BUSINESS_CARD_ARR).forEach(item -> addTipsListener(item));
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        BillShowParameter parameter = (BillShowParameter) e.getFormShowParameter();
        String pageId = parameter.getPageId();
        // The cache is opened by page id before the view exists, and later getPageCache calls on
        // the same page read what is written here.
        IPageCache cache = new PageCache(pageId);
        //全局页面cache
        String pkId = (String) parameter.getCustomParam("detailId");
        // The filter matches the detail record's own id, taken from the detailId show parameter,
        // not an employee id.
        QFilter detailIdFilter = new QFilter("id","=", Long.valueOf(pkId));
        // Only the record flagged isnewest = "1" counts. If there is none, opening is cancelled
        // with the withdrawn-task message.
        QFilter isNewFilter = new QFilter("isnewest","=","1");
        DynamicObject askDetail = RegAskServiceHelper.getAskDetailsServiceHelper()
                .queryOne("employee,assignment,askperson_id",
                new QFilter[]{detailIdFilter, isNewFilter});

        if (Objects.isNull(askDetail)) {
            e.setCancelMessage(ResManager.loadKDString("该任务已被撤回，无法继续提交。", "RegAskReplyEdit_3", "hr-hdm-formplugin"));
            e.setCancel(true);
            return;
        }
        Long askPerson = askDetail.getLong("askperson_id");
        cache.put(KEY_ASKPERSON, String.valueOf(askPerson));
        long current = RequestContext.get().getCurrUserId();
        // 非问询人，无权处理
        if (askPerson == 0 || current != askPerson) {
            throw new KDBizException(ResManager.loadKDString("非问询处理人，无权处理。", "RegAskReplyEdit_5", "hr-hdm-formplugin"));
        }
        cache.put("employee", String.valueOf(askDetail.getLong("employee")));
        // The assignment is read through its id sub-field, while employee is read directly as a
        // long.
        cache.put("assignment", String.valueOf(askDetail.getLong("assignment.id")));

        HRBaseServiceHelper personService=new HRBaseServiceHelper("hrpi_employee");
        DynamicObject personObject = personService.queryOne("name", askDetail.getLong("employee"));
        String personName = personObject.getString("name");

        // Access has already been checked against the asked person, so the page is marked as
        // permitted.
        parameter.setHasRight(true);
        // 转正问询 - 姓名
        parameter.setCaption(ResManager.loadKDString("转正问询 - %s", "RegAskReplyEdit_2", "hr-hdm-formplugin", personName));
        // Setting the primary key loads this detail record as the bill's data.
        parameter.setPkId(Long.valueOf(pkId));
    }

    @Override
    public void afterLoadData(EventObject e) {
        IFormView view = this.getView();
        // Both values are strings written by preOpenForm and parsed back to longs here.
        Long employeeId = Long.valueOf(this.getPageCache().get("employee"));
        Long assignmentId = Long.valueOf(this.getPageCache().get("assignment"));
        String regularStatus = RegProcessServiceHelper.getRegStatusByEmployee(employeeId);
        Map<String, Object> cardFields = IPersonAboutService.getInstance().getCardFields(employeeId);
        // 加载人员信息
        RegPeronalBillHelper.getInstance().loadCommonPersonInfo(cardFields, this.getView());
        //加载主管/导师等基础信息
        RegPeronalBillHelper.getInstance().loadChargeInfoAndSup(cardFields, this.getView());
        // The employee's regularization status is fetched first, so base information can be loaded
        // for that status and assignment.
        RegPeronalBillHelper.getInstance().loadRegularBaseInfo(assignmentId, regularStatus, this.getModel().getDataEntity(), view);
        RegPeronalBillHelper.getInstance().loadAskOrExamHead(this.getView(), this.getModel());
        mySelfRegularAsk();
        String comment = (String) this.getModel().getValue("comment");
        // A stored comment is copied into "commentshow" only when it is non-empty.
        if (!HRStringUtils.isEmpty(comment)) this.getModel().setValue("commentshow", comment);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        viewControl();
        String opinion = (String) getModel().getValue("opinion");
        // Opinion "0" ticks "checkboxdisagree", and any other non-empty value unticks it; an empty
        // opinion leaves the box as it is.
        if (!HRStringUtils.isEmpty(opinion))
            getModel().setValue("checkboxdisagree", HRStringUtils.equals(opinion, "0"));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        regAskAndExamCommon.propertyChanged(key, this.getView());
    }

    /***
     * 提交后刷新页面
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (HRStringUtils.equals(operateKey, "submit")) {
            // Reloading after a submit lets the status-based visibility in viewControl be applied
            // again to the submitted record.
            this.getView().invokeOperation("refresh");
        }
    }

    /***
     * 问询人为员工本人时，显示自我评价
     */
    private void mySelfRegularAsk() {
        //转正问询人员id
        Long personId = Long.valueOf(this.getView().getPageCache().get("employee"));
        List<Long> personIdList = new ArrayList();
        personIdList.add(personId);
        //获取人员对应用户id
        Map<Long, Long> userIdMap = RegPeronalBillHelper.getInstance().queryUserIdMap(personIdList);
        // When no user maps to the employee, userId is null and is cached as "null", which never
        // equals a numeric askperson id.
        Long userId = userIdMap.get(personId);

        this.getView().getPageCache().put("user", String.valueOf(userId));

        String askPersonId = this.getView().getPageCache().get("askperson");
        // Both sides are compared as strings because the page cache stores only strings.
        if (HRObjectUtils.equals(String.valueOf(userId), askPersonId)) {
            Label lblAskComment=getControl("lblaskcomment");
            lblAskComment.setText(ResManager.loadKDString("自我评价：", "RegAskReplyEdit_0", "hr-hdm-formplugin"));
        }
    }

    /**
     * 页面根据不同状态进行展示
     */
    private void viewControl() {
        String status = (String) getModel().getValue("status");
        //状态为1030时隐藏提交按钮
        if (HRStringUtils.equals(status, "1030")) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_submit"});
            this.getView().setEnable(Boolean.FALSE, new String[]{"commentflex"});
        } else {
            this.getView().setVisible(Boolean.TRUE, new String[]{"bar_submit"});
            this.getView().setEnable(Boolean.TRUE, new String[]{"commentflex"});
        }

        String employee = this.getPageCache().get("employee");
        boolean isQuit = PersonnelChangeServiceHelper.isQuit(Long.parseLong(employee));
        // Quitting is checked after the status and overrides it: submit stays hidden and the
        // opinion area is locked too, whatever the status.
        if (isQuit) {
            // 已离职，只可查看，不可维护，无提交按钮
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_submit"});
            this.getView().setEnable(Boolean.FALSE, new String[]{"commentflex", "opinionflex"});
        }
        // The result is cached as "true" or "false".
        this.getPageCache().put(KEY_ISQUIT, String.valueOf(isQuit));
    }

    /**
     * 禁用关闭时校验表单更改
     * @param e
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Closing never asks about unsaved changes.
        e.setCheckDataChange(false);
    }

    @Override
    public void beforeShowTips(BeforeShowTipsEvent evt) {
        RegPeronalBillHelper.getInstance().beforeShowTips(evt, this.getView());
    }

    @Override
    public void afterShowTips(AfterShowTipsEvent afterShowTipsEvent) {
    }

    /**
     * 当前页面 添加组件监听事件
     *
     * @param key 组件编码
     */
    private void addTipsListener(String key) {
        IFormView formView = this.getView();
        // These controls are keyed by the prefix plus "image1", for example "chargeimage1", and
        // missing ones are skipped.
        Image image = formView.getControl(String.format("%simage1", key));
        if (image != null) {
            image.addTipsListener(this);
        }
    }

}
