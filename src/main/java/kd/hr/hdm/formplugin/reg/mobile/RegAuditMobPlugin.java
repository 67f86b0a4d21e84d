/*
 * Fills the mobile view of a regularization application bill. Before binding, it writes the header
 * status and title, loads the employee's first tutor into a collapsible card and draws the key
 * events of the employee's assignment on a timeline. It then collapses the detail panels. After
 * binding, it formats the probation period, rebuilds the status label with colour in view status,
 * fills the postponement fields for the postpone category and embeds the feedback page for the
 * employee into panelask. The four vectors registered in registerListener expand and collapse the
 * tutor panel and the key event panel through click.
 */
package kd.hr.hdm.formplugin.reg.mobile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.Timeline;
import kd.bos.form.control.TimelineContentOption;
import kd.bos.form.control.TimelineLabelOption;
import kd.bos.form.control.TimelineOption;
import kd.bos.form.control.TimelineText;
import kd.bos.form.control.Vector;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.reg.repository.RegKeyEventRepository;
import kd.hr.hdm.business.domain.reg.service.bill.IPersonAboutService;
import kd.hr.hdm.business.domain.reg.service.bill.IRegProbationService;
import kd.hr.hdm.common.reg.util.RegDirectUtil;
import kd.hr.hdm.formplugin.reg.web.applybill.RegularBaseUtils;
import kd.hr.hdm.formplugin.reg.web.tools.RegBillDrawLabelUtil;
import kd.hr.hpfs.business.domain.utils.RepositoryUtils;
import kd.sdk.hr.hdm.common.enums.reg.RegBillStatusEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegCategoryEnum;

public class RegAuditMobPlugin extends AbstractMobBillPlugIn {

    /**
     * Form id of the mobile feedback page that showAskPage embeds into the panelask container.
     */
    public static final String HDM_ASKDETAILS_LAYOUT_M = "hdm_askdetails_layout_m";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Vector tutorDown = this.getControl("tutordown");
        Vector tutorUp = this.getControl("tutorup");
        Vector keyEventDown = this.getControl("keyeventdown");
        Vector keyEventUp = this.getControl("keyeventup");
        // Each panel has a down vector that expands it and an up vector that collapses it. click
        // shows one vector and hides the other, so only one of each pair is visible.
        tutorDown.addClickListener(this);
        tutorUp.addClickListener(this);
        keyEventDown.addClickListener(this);
        keyEventUp.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        switch (control.getKey()) {
            case "tutordown":
                // Expanding the tutor card shows emptutorinfo and swaps the down arrow for the up
                // arrow. tutorup reverses this.
                this.getView().setVisible(Boolean.TRUE, "emptutorinfo", "tutorup");
                this.getView().setVisible(Boolean.FALSE, "tutordown");
                break;
            case "tutorup":
                this.getView().setVisible(Boolean.FALSE, "emptutorinfo", "tutorup");
                this.getView().setVisible(Boolean.TRUE, "tutordown");
                break;
            case "keyeventdown":
                // Same swap for the key event timeline panel.
                this.getView().setVisible(Boolean.TRUE, "keyeventspanel", "keyeventup");
                this.getView().setVisible(Boolean.FALSE, "keyeventdown");
                break;
            case "keyeventup":
                this.getView().setVisible(Boolean.FALSE, "keyeventspanel", "keyeventup");
                this.getView().setVisible(Boolean.TRUE, "keyeventdown");
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        // setDefaultControl runs last, so the tutor and key event panels always start collapsed
        // whatever setTutor and setKeyEvent did. It does not touch tutorpanelap, so a tutor panel
        // that setTutor hid stays hidden.
        super.beforeBindData(e);
        // 1.设置单据头信息
        setBillHead();
        // 2.设置导师信息
        setTutor();
        // 3.设置关键事件
        setKeyEvent();
        // 4.设置默认控件
        setDefaultControl();
    }

    @Override
    public void afterBindData(EventObject e) {
        // 设置试用期间扩展字段
        this.setProbationExt();
        // 设置单据状态字段并且运用颜色渲染
        setBillStatusLabelWithColorful();
        // 设置展期信息字段
        setPostponeInfo();
        //动态加载反馈页面
        showAskPage();
    }

    private void showAskPage() {
        DynamicObject employeeOjb = (DynamicObject) this.getView().getModel().getValue("bb_em_tid");
        // Without an employee reference, null is passed on as the employee id.
        Long employeeId = null == employeeOjb ? null : employeeOjb.getLong("id");
        IFormView view = RegularBaseUtils.showPageNoAuth(this, "panelask",HDM_ASKDETAILS_LAYOUT_M, employeeId);
        // A null view means nothing was embedded, so no form action is sent.
        if (view != null){
            this.getView().sendFormAction(view);
        }
    }

    /**
     * 设置单据状态字段并且运用颜色渲染
     */
    private void setBillStatusLabelWithColorful() {
        String billStatus = this.getModel().getDataEntity().getString("billstatus");
        // 单据状态为空时不处理
        if (billStatus == null) {
            return;
        }
        OperationStatus status = getView().getFormShowParameter().getStatus();
        // The colour is applied only in view status. The label's metadata is rebuilt from the
        // status and replaces the client control whose key the rebuilt label carries.
        if (HRStringUtils.equals(status.name(), OperationStatus.VIEW.name())) {
            LabelAp statusLabel = RegBillDrawLabelUtil.setBillStatusLabelWithColorful("status", billStatus);
            getView().updateControlMetadata(statusLabel.getKey(), statusLabel.createControl());
        }
    }

    /**
     * 设置展期信息字段
     */
    private void setPostponeInfo() {
        IDataModel model = getModel();
        long regCategoryId = model.getDataEntity().getLong("regcategory.id");
        // Only bills whose category id equals the postpone category get the two postponement view
        // fields. Other bills leave them untouched.
        if (RegCategoryEnum.POSTPHONE.getId().equals(regCategoryId)) {
            Map<String, Object> postponeInfoMap = IRegProbationService.getInstance().getPostponeInfoOfView(model.getDataEntity());
            model.setValue("postponeprobationview", postponeInfoMap.get("postponeprobationview"));
            model.setValue("probationexview", postponeInfoMap.get("probationexview"));
        }
    }

    private void setProbationExt() {
        Object probation = getModel().getValue("probation");
        String periodUnit = (String) getModel().getValue("probationunit");
        String periodUnitName = RegDirectUtil.getProbationUnit(periodUnit);
        // Joins the probation value and the unit name as text. A probation of 6 and a unit name U
        // give 6U.
        getModel().setValue("probationtext", probation + periodUnitName);
    }


    /**
     * 设置关键事件缺省图片
     */
    private void setKeyEventDefaultImage() {
        Image image = getView().getControl("defaultimage");
        // Returns quietly when the form has no defaultimage control.
        if (image == null) {
            return;
        }
        image.setUrl("/images/mobile/emotion/hr_wsjcard_112_64.png");
        Label defaultData = getControl("nodata");
        defaultData.setText(ResManager.loadKDString("暂无数据", "RegAuditMobPlugin_0", "hr-hdm-formplugin", new Object[0]));

    }


    /**
     * 设置关键事件
     */
    private void setKeyEvent() {
        long employeeId = this.getModel().getDataEntity().getLong("bb_em_tid.id");
        // 1.获取任职id
        DynamicObject dy = new HRBaseServiceHelper("hrpi_employee").queryOriginalOne("assignment", new QFilter[]{new QFilter("id", "=", employeeId)});
        // Without an employee record there is no assignment to look up, and the key event area is
        // left as it is.
        if (dy == null) {
            return;
        }
        // Key events are kept per assignment, so the employee's assignment id is resolved first.
        Long assignmentId = dy.getLong("assignment");
        QFilter qFilter = new QFilter("assignment", "=", assignmentId);
        // 2.按照任职id查询出关键事件列表
        DynamicObject[] keyEventObjects = RegKeyEventRepository.getInstance()
            .query("name,occurdate,details", new QFilter[]{qFilter}, "occurdate desc");
        // An empty result hides the timeline and fills the placeholder image and the no-data text
        // instead.
        if (keyEventObjects == null || keyEventObjects.length < 1) {
            // 无数据
            this.getView().setVisible(Boolean.FALSE, "keyeventline");
            setKeyEventDefaultImage();
            return;
        }
        this.getView().setVisible(Boolean.FALSE, "defaultpanel");
        Timeline timeline = getView().getControl("keyeventline");
        // Events arrive newest first (occurdate desc), and the list keeps that order. Each event
        // becomes one node with its date as a yyyy-MM-dd label, its name as the title and its
        // details as a single description line.
        List<TimelineOption> timelineOptionList = new ArrayList<>(keyEventObjects.length);
        TimelineOption timelineOption;
        for (DynamicObject dynamicObject : keyEventObjects) {
            // 封装
            timelineOption = new TimelineOption();
            TimelineLabelOption label = new TimelineLabelOption();
            label.setTitle(new LocaleString(HRDateTimeUtils.format(dynamicObject.getDate("occurdate"), "yyyy-MM-dd")));
            timelineOption.setLabel(label);
            TimelineContentOption content = new TimelineContentOption();
            content.setTitle(new LocaleString(dynamicObject.getString("name")));
            TimelineText timelineText = new TimelineText();
            timelineText.setText(new LocaleString(dynamicObject.getString("details")));
            content.setDescriptions(Collections.singletonList(timelineText));
            timelineOption.setContent(content);
            timelineOptionList.add(timelineOption);
        }
        // All nodes are sent to the client timeline in one call.
        timeline.setClientTimelineOptions(timelineOptionList);
    }

    /**
     * 设置单据头信息
     */
    private void setBillHead() {
        // 1.单据状态
        Label statusLab = this.getControl("status");
        String billStatus = (String) this.getModel().getValue("billstatus");
        // The status code is turned into its display name through RegBillStatusEnum. afterBindData
        // may later replace this label with a coloured one.
        statusLab.setText(RegBillStatusEnum.getName(billStatus));
        // 2.标题
        Label title = this.getControl("title");
        DynamicObject employee = (DynamicObject) this.getModel().getValue("bb_em_tid");
        // The employee's name fills the %s placeholder of the localized title text.
        title.setText(ResManager.loadKDString("%s的转正申请单", "RegAuditMobPlugin_1", "hr-hdm-formplugin", new Object[]{employee.getString("name")}));
    }

    /**
     * 设置默认控件
     */
    private void setDefaultControl() {
        // Starting state: both detail panels and their up arrows are hidden, and the down arrows
        // are left visible.
        this.getView().setVisible(Boolean.FALSE, "emptutorinfo", "tutorup", "keyeventspanel", "keyeventup");
        // 单号
        Label regBillNo = this.getControl("regbillno");
        regBillNo.setText(getModel().getDataEntity().getString("billno"));
    }

    /**
     * 设置导师信息,同时控制布局的显示隐藏
     */
    private void setTutor() {
        // 1.查询导师信息
        long employeeId = this.getModel().getDataEntity().getLong("bb_em_tid.id");
        // All tutor fields are read for the employee (null select list), but only the first
        // returned row is used.
        DynamicObject[] tutorList = RepositoryUtils.queryDynamicObjects("hrpi_emptutor", null, new QFilter[]{new QFilter("employee", "=", employeeId)});
        //无导师信息时不显示导师信息面板
        boolean existTutor = tutorList !=null && tutorList.length >0 && tutorList[0].getDynamicObject("tutor") != null;
        if (!existTutor) {
            this.getView().setVisible(Boolean.FALSE, "tutorpanelap");
            return;
        }
        Long tutorId = tutorList[0].getLong("tutor.id");
        // Card fields are fetched by the tutor's id. A null map is treated as a failure and raises
        // a business exception.
        Map<String, Object> cardFields = IPersonAboutService.getInstance().getCardFields(tutorId);
        if (cardFields == null) {
            throw new KDBizException(" query tutor exception,please contract manager");
        }
        // 2.从map中将需要的值取出来
        Image image = getView().getControl("vatar");
        // The stored avatar path is expanded to a full image URL before it is set on the image
        // control.
        String headSculpture = HRImageUrlUtil.getImageFullUrl((String) cardFields.get("headsculpture"));
        image.setUrl(headSculpture);
        // 导师姓名
        Label tutorName = this.getControl("tutorname");
        tutorName.setText((String) cardFields.get("name"));
        // 导师编号
        Label tutorNumber = this.getControl("tutornumber");
        tutorNumber.setText((String) cardFields.get("empnumber"));
        // 所属公司
        Label tutorCompany = this.getControl("tutorcompany");
        tutorCompany.setText((String) cardFields.get("company"));
        // 所属行政组织
        Label tutorAdminOrg = this.getControl("tutoradminorg");
        tutorAdminOrg.setText((String) cardFields.get("adminorg"));
        // 岗位名称
        Label tutorPosition = this.getControl("tutorposition");
        String position = (String) cardFields.get("position");
        tutorPosition.setText(position);
        // 分隔符
        Label split = this.getControl("tutorsplit");
        split.setText("·");
    }
}
