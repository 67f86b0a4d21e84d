/*
 * Fills the personal section of the regularization bill and its ask pages: person card, direct
 * superior and charger, probation data, ask header and key event count. loadChargeInfoAndSup must
 * run before beforeShowTips. It stores the leader lists as JSON in the page cache under superior
 * and charge, and the tip handler reads them back to open the business card. Data comes from
 * HRBaseServiceHelper queries made per call.
 */
package kd.hr.hdm.business.application.reg.service.helper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.reg.repository.RegKeyEventRepository;
import kd.hr.hdm.common.reg.util.RegStatusUtil;
import kd.sdk.hr.hdm.common.enums.reg.RegDateUnitEnum;

/**
 * 转正单上的个人信息
 */
@SuppressWarnings("unchecked")
public class RegPeronalBillHelper {

    /**
     * Shared instance returned by getInstance; the class keeps no per-page state in fields.
     */
    private static final RegPeronalBillHelper INSTANCE = new RegPeronalBillHelper();

    /**
     * 直接上级、负责人头像悬停时的名片
     */
    private static final String BUSINESS_CARD_FORM = "hdm_regbusinesscard";

    /**
     * Shown whenever a person's headsculpture is empty.
     */
    private static final String DEFAULT_AVATAR = "/images/pc/emotion/default_person_82_82.png";

    /**
     * 人员卡片上以文本显示的字段，控件为 lbl_字段
     */
    private static final String[] PERSON_LABELS = {"name", "empnumber", "company", "adminorg", "position", "job", "laborrelstatus"};

    /**
     * 问询人角色：A 直接上级、B 导师、C 其他、D 员工本人
     */
    private static Map<String, String> roleNames() {
        // The map is built anew on each call, so the localized names are loaded at call time;
        // loadAskOrExamHead looks up the ask detail's role in it.
        Map<String, String> roleNames = new HashMap<>(4);
        roleNames.put("A", ResManager.loadKDString("直接上级", "RegPeronalBillHelper_0", "hr-hdm-business"));
        roleNames.put("B", ResManager.loadKDString("导师", "RegPeronalBillHelper_1", "hr-hdm-business"));
        roleNames.put("C", ResManager.loadKDString("其他", "RegPeronalBillHelper_2", "hr-hdm-business"));
        roleNames.put("D", ResManager.loadKDString("员工本人", "RegPeronalBillHelper_3", "hr-hdm-business"));
        return roleNames;
    }

    /**
     * Entity name used to recognize the regularization bill among parent views.
     */
    private static final String REG_BILL = "hdm_regbasebill";

    public static RegPeronalBillHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 直接上级（superiorimage*）或负责人（chargeimage*）头像的名片：取页面缓存 superior 或 charge 中的第一人；缓存为空时不显示名片
     */
    public void beforeShowTips(BeforeShowTipsEvent evt, IFormView view) {
        String key = ((Control) evt.getSource()).getKey();
        // Controls whose key starts with superior read the superior cache; any other key, such as
        // chargeimage1, reads charge.
        String cached = view.getPageCache().get(key.startsWith("superior") ? "superior" : "charge");
        List<Map<String, Object>> people = HRStringUtils.isEmpty(cached) ? null
            : JSON.parseObject(cached, new TypeReference<List<Map<String, Object>>>() {});
        if (people == null || people.isEmpty()) {
            // Clearing the parameter is what keeps the card from opening when nothing is cached.
            evt.setFormshowParameter(null);
            return;
        }
        // An existing parameter from the event is reused; only its form id and custom params are
        // changed.
        FormShowParameter parameter = evt.getFormshowParameter() == null ? new FormShowParameter() : evt.getFormshowParameter();
        parameter.setFormId(BUSINESS_CARD_FORM);
        Map<String, Object> person = people.get(0);
        // The card shows the first cached person, and empposrel is passed as text.
        parameter.setCustomParam("empposrel", String.valueOf(person.get("empposrel")));
        parameter.setCustomParam("name", person.get("name"));
        parameter.setCustomParam("number", person.get("number"));
        evt.setFormshowParameter(parameter);
    }

    /**
     * 人员id对应的系统用户id；没有关联用户的人员不在其中
     */
    public Map<Long, Long> queryUserIdMap(List<Long> employeeIds) {
        Map<Long, Long> userIds = new HashMap<>();
        for (DynamicObject employee : new HRBaseServiceHelper("hrpi_employee").query("id,user",
            new QFilter[] {new QFilter("id", "in", employeeIds)})) {
            // A user id of zero means the employee has no linked user, so that employee is left
            // out of the map.
            if (employee.getLong("user.id") != 0L) {
                userIds.put(employee.getLong("id"), employee.getLong("user.id"));
            }
        }
        return userIds;
    }

    /**
     * 人员卡片：头像与姓名、工号、任职等文本（页面上有的控件才设置）；没有卡片字段（离职人员）时不设置
     */
    public void loadCommonPersonInfo(Map<String, Object> cardFields, IFormView view) {
        // Nothing is changed when cardFields is null, so the controls keep whatever they showed.
        if (cardFields == null) {
            return;
        }
        Image avatar = view.getControl("headsculpture1");
        if (avatar != null) {
            String headsculpture = (String) cardFields.get("headsculpture");
            // A stored image path is turned into a full URL; an empty one falls back to the
            // default avatar.
            avatar.setUrl(HRStringUtils.isEmpty(headsculpture) ? DEFAULT_AVATAR : HRImageUrlUtil.getImageFullUrl(headsculpture));
        }
        for (String field : PERSON_LABELS) {
            // Label keys are lbl_ plus the field, for example lbl_empnumber.
            setLabel(view, "lbl_" + field, cardFields.get(field));
        }
    }

    /**
     * 直接上级与负责人：头像、姓名，并放入页面缓存 superior、charge 供名片使用；没有时隐藏
     */
    public void loadChargeInfoAndSup(Map<String, Object> cardFields, IFormView view) {
        if (cardFields == null) {
            return;
        }
        for (String leader : new String[] {"superior", "charge"}) {
            // The lists come from superiorinfo and chargeinfo. A missing or empty list hides that
            // leader's image and name label.
            List<Map<String, Object>> people = (List<Map<String, Object>>) cardFields.get(leader + "info");
            boolean exists = people != null && !people.isEmpty();
            view.setVisible(exists, leader + "image1", "lbl_" + leader);
            if (!exists) {
                continue;
            }
            // The whole list is cached even though only the first person is shown; beforeShowTips
            // opens the card for that same first entry.
            view.getPageCache().put(leader, JSON.toJSONString(people));
            Image image = view.getControl(leader + "image1");
            if (image != null) {
                String headsculpture = (String) people.get(0).get("headsculpture");
                image.setUrl(HRStringUtils.isEmpty(headsculpture) ? DEFAULT_AVATAR : HRImageUrlUtil.getImageFullUrl(headsculpture));
            }
            setLabel(view, "lbl_" + leader, people.get(0).get("name"));
        }
    }

    /**
     * 试用期信息：任职当前试用期的试用开始日期、试用期及预计转正日期写入数据（有这些字段时），转正状态写入状态文本
     */
    public void loadRegularBaseInfo(Long assignmentId, String regStatus, DynamicObject entity, IFormView view) {
        // Reads the assignment's current trial period record (iscurrentdata true). Without one,
        // the entity keeps its values and only the status label is set.
        DynamicObject trialPeriod = new HRBaseServiceHelper("hrpi_trialperiod").queryOne("",
            new QFilter[] {new QFilter("assignment", "=", assignmentId), new QFilter("iscurrentdata", "=", Boolean.TRUE)}, null);
        if (trialPeriod != null) {
            for (String field : new String[] {"trialstartdate", "probation", "probationunit", "preenddate"}) {
                // Fields the entity type lacks are skipped, so the same method serves bills that
                // carry only some of them.
                if (entity.containsProperty(field)) {
                    entity.set(field, trialPeriod.get(field));
                }
            }
            if (entity.containsProperty("probationtext")) {
                // Joins the probation number and the unit name; for example, probation 6 gives 6
                // followed by the name returned for its unit code.
                entity.set("probationtext", trialPeriod.getInt("probation") + RegDateUnitEnum.getName(trialPeriod.getString("probationunit")));
            }
        }
        setLabel(view, "lbl_regstatus", RegStatusUtil.getRegStatusDesc(regStatus));
    }

    /**
     * 问询页头：发起人、发起时间与问询人角色
     */
    public void loadAskOrExamHead(IFormView view, IDataModel model) {
        DynamicObject askDetail = model.getDataEntity();
        DynamicObject initiator = askDetail.getDynamicObject("initiator");
        setLabel(view, "lbl_initiator", initiator == null ? null : initiator.getString("name"));
        Date initiateTime = askDetail.getDate("initiatetime");
        // Time is shown to the minute. A missing time or initiator gives an empty label through
        // setLabel.
        setLabel(view, "lbl_initiatetime", initiateTime == null ? null : HRDateTimeUtils.format(initiateTime, "yyyy-MM-dd HH:mm"));
        // A role code outside A to D finds no name, and the label is left empty.
        setLabel(view, "lbl_role", roleNames().get(askDetail.getString("role")));
    }

    /**
     * Shared label writer: controls absent from the page are ignored, and null text becomes an
     * empty string.
     */
    private static void setLabel(IFormView view, String key, Object text) {
        Label label = view.getControl(key);
        if (label != null) {
            label.setText(text == null ? "" : text.toString());
        }
    }

    /**
     * 当前用户对应的人员id，没有时为空
     */
    public Long queryEmployeeByCurrentUser() {
        // queryOne returns a single employee linked to the current user id, or null when no
        // employee is linked.
        DynamicObject employee = new HRBaseServiceHelper("hrpi_employee").queryOne("id",
            new QFilter[] {new QFilter("user", "=", RequestContext.get().getCurrUserId())}, null);
        return employee == null ? null : employee.getLong("id");
    }

    /**
     * 关键事件增删后刷新所在员工自助转正单（页面链上第一张转正单）的关键事件数量：当前用户为该员工任职填报的关键事件；
     * 有事件时显示数量，没有时显示添加面板
     */
    public void refreshKeyEventCountForRegSelfBill(IFormView view) {
        IFormView billView = view.getParentView();
        // Walks up the parent chain until it reaches a view whose data entity is hdm_regbasebill;
        // the first such view is the bill to refresh.
        while (billView != null && !REG_BILL.equals(billView.getModel().getDataEntityType().getName())) {
            billView = billView.getParentView();
        }
        // Outside a regularization bill there is nothing to refresh.
        if (billView == null) {
            return;
        }
        DynamicObject employee = new HRBaseServiceHelper("hrpi_employee").queryOriginalOne("assignment",
            new QFilter[] {new QFilter("id", "=", billView.getModel().getDataEntity().getLong("bb_em_tid.id"))});
        // Counts key events on the employee's assignment that have importsource 2 and were created
        // by the current user; with no employee the count is zero.
        int count = employee == null ? 0 : RegKeyEventRepository.getInstance().query("id", new QFilter[] {
            new QFilter("assignment", "=", employee.getLong("assignment")), new QFilter("importsource", "=", "2"),
            new QFilter("creator", "=", RequestContext.get().getCurrUserId())}, null).length;
        Label countLabel = billView.getControl("keyeventcount");
        countLabel.setText(String.valueOf(count));
        // Exactly one of the two panels is visible: a count of 3 shows keyeventcountpanel, and a
        // count of 0 shows addpanel.
        billView.setVisible(count > 0, "keyeventcountpanel");
        billView.setVisible(count == 0, "addpanel");
        // The changes were made on the parent bill view from this child view, so they are sent out
        // through sendFormAction.
        view.sendFormAction(billView);
    }
}
