/*
 * Static helpers shared by transfer bill pages: date format and parse functions, label setters
 * that take text from the data model and can hide empty labels, a status-name lookup, and checks
 * for the workflow approval view and for state-switching operations. It also covers menu flag and
 * originator logic, and builds the person card map and the business-object id fields. getMenuFlag
 * falls back to getMenuflagStr, whose in, out and my results are the flags isOriginator
 * recognizes.
 */
package kd.hr.hdm.common.transfer.util;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.Function;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hdm.common.enums.transfer.TransferOriginatorEnum;

/**
 * 调动单页面公共方法
 */
public class TransferCommonUtil {

    /**
     * 工作流审批页面的表单标识前缀
     */
    private static final String WORKFLOW_PAGE_PREFIX = "wf_";

    /**
     * 带业务对象id字段（字段名加bo）的变动后基础资料字段
     */
    private static final List<String> VID_FIELDS = Arrays.asList("acompany", "arealitycompany", "aorg", "aposition");

    /**
     * 操作成功后页面在编辑态与浏览态之间切换的操作
     */
    private static final List<String> MODIFY_TO_VIEW_OPERATIONS = Arrays.asList("save", "submit", "submiteffect", "unsubmit", "modify");

    /**
     * 日期按年月日显示，为空时为空字符串
     */
    public static final Function<Date, String> formatDate =
        date -> date == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(date);

    /**
     * 日期按年月日连写（文件名用），为空时为空字符串
     */
    public static final Function<Date, String> formatCompactDate =
        date -> date == null ? "" : new SimpleDateFormat("yyyyMMdd").format(date);

    /**
     * 年月日开头的日期文字转为日期，为空或无法解析时为空
     */
    public static final Function<String, Date> string2Date = text -> {
        if (HRStringUtils.isEmpty(text)) {
            return null;
        }
        try {
            // A new formatter on each call keeps this shared static function clear of
            // SimpleDateFormat's mutable state. parse ignores trailing text, so a value with a
            // time part yields midnight of that day, and because the format is lenient a month of
            // 13 rolls into the next year.
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (java.text.ParseException e) {
            // Text that does not begin with a date yields null instead of throwing.
            return null;
        }
    };

    /**
     * 基础资料字段值是否变化：一方为空另一方不为空，或两者id不同
     */
    public static boolean isChandeFieldVal(DynamicObject before, DynamicObject after) {
        if (before == null || after == null) {
            // With a null side, != compares references: both null means unchanged (false), and
            // exactly one null means changed (true).
            return before != after;
        }
        // Two separate objects for the same record count as unchanged, because only their primary
        // keys are compared with equals.
        return !before.getPkValue().equals(after.getPkValue());
    }

    /**
     * 设置标签文字，页面没有该标签时不处理
     */
    public static void setLblText(IFormView view, String lblKey, String text) {
        // The generic getControl result is assigned to Label, so the control under lblKey must be
        // a Label or absent.
        Label label = view.getControl(lblKey);
        if (label != null) {
            label.setText(text);
        }
    }

    /**
     * 用基础资料字段的名称设置标签文字
     *
     * @param hideEmpty 字段为空时是否隐藏标签
     */
    public static void setLblBaseDataText(IFormView view, IDataModel model, String lblKey, String field, Boolean hideEmpty) {
        DynamicObject baseData = (DynamicObject) model.getValue(field);
        String name = baseData == null ? "" : baseData.getString("name");
        setLblTextOrHide(view, lblKey, name, hideEmpty);
    }

    /**
     * 用人员任职字段（单选或多选）的员工姓名设置标签文字，多人以“、”分隔
     *
     * @param hideEmpty 字段为空时是否隐藏标签
     */
    public static void setHRControlEmpName(IFormView view, IDataModel model, String lblKey, String field, Boolean hideEmpty) {
        Object value = model.getValue(field);
        StringJoiner names = new StringJoiner("、");
        // A multi-select field yields a collection whose rows hold the chosen record under
        // fbasedataid, and rows without one are skipped; a single-select field yields the record
        // itself. Two chosen people show as name1、name2.
        if (value instanceof DynamicObjectCollection) {
            for (DynamicObject item : (DynamicObjectCollection) value) {
                DynamicObject empPosOrgRel = item.getDynamicObject("fbasedataid");
                if (empPosOrgRel != null) {
                    names.add(empPosOrgRel.getString("employee.name"));
                }
            }
        } else if (value instanceof DynamicObject) {
            names.add(((DynamicObject) value).getString("employee.name"));
        }
        // With nothing chosen the joiner gives an empty string, which can hide the label.
        setLblTextOrHide(view, lblKey, names.toString(), hideEmpty);
    }

    private static void setLblTextOrHide(IFormView view, String lblKey, String text, Boolean hideEmpty) {
        boolean empty = HRStringUtils.isEmpty(text);
        // Visibility changes only when hideEmpty is TRUE; a null or FALSE value leaves it as it
        // was, and Boolean.TRUE.equals avoids unboxing a null.
        if (Boolean.TRUE.equals(hideEmpty)) {
            view.setVisible(!empty, lblKey);
        }
        // Text is written even to a hidden label, so an old value never lingers there.
        setLblText(view, lblKey, empty ? "" : text);
    }

    /**
     * 在标签上显示单据的审批状态
     */
    public static void setTransferStatusShow(IFormView view, IDataModel model, String lblKey) {
        String billStatus = (String) model.getValue("billstatus");
        String statusName = getBillStatusName(billStatus);
        // Unlike the hideEmpty helpers, this label is always hidden when the status has no name,
        // as with a null or unknown code.
        view.setVisible(!HRStringUtils.isEmpty(statusName), lblKey);
        setLblText(view, lblKey, statusName);
    }

    /**
     * Maps status letters A to G to transfer-specific names under keys TransferCommonUtil_0 to
     * TransferCommonUtil_6. Here B reads 调动流程中, not the 已提交 used by ParttimeStatusHandler.
     */
    private static String getBillStatusName(String billStatus) {
        if (billStatus == null) {
            return "";
        }
        switch (billStatus) {
            case "A":
                return ResManager.loadKDString("暂存", "TransferCommonUtil_0", "hr-hdm-common");
            case "B":
                return ResManager.loadKDString("调动流程中", "TransferCommonUtil_1", "hr-hdm-common");
            case "C":
                return ResManager.loadKDString("已审核", "TransferCommonUtil_2", "hr-hdm-common");
            case "D":
                return ResManager.loadKDString("待审核", "TransferCommonUtil_3", "hr-hdm-common");
            case "E":
                return ResManager.loadKDString("已驳回", "TransferCommonUtil_4", "hr-hdm-common");
            case "F":
                return ResManager.loadKDString("审核终止", "TransferCommonUtil_5", "hr-hdm-common");
            case "G":
                return ResManager.loadKDString("已撤销", "TransferCommonUtil_6", "hr-hdm-common");
            default:
                return "";
        }
    }

    /**
     * 是否审批界面：单据由工作流审批页面打开
     */
    public static boolean isAuditView(IFormView view) {
        IFormView parentView = view.getParentView();
        if (parentView == null) {
            return false;
        }
        String parentFormId = parentView.getFormShowParameter().getFormId();
        // Any parent whose form id begins with wf_ counts as a workflow approval page; a null id
        // does not.
        return parentFormId != null && parentFormId.startsWith(WORKFLOW_PAGE_PREFIX);
    }

    /**
     * 操作成功后是否需要按浏览态/编辑态刷新页面
     */
    public static boolean isModifyToView(String operateKey) {
        // Matches exactly and case-sensitively against the five keys; a null key returns false.
        return MODIFY_TO_VIEW_OPERATIONS.contains(operateKey);
    }

    /**
     * 菜单标识：取页面参数menuflag，没有时按页面判断
     */
    public static String getMenuFlag(IFormView view) {
        String menuFlag = (String) view.getFormShowParameter().getCustomParam("menuflag");
        // A null or empty menuflag parameter falls back to the form id. The cast requires the
        // parameter, when present, to be a String.
        if (ObjectUtils.isEmpty(menuFlag)) {
            menuFlag = getMenuflagStr(view);
        }
        return menuFlag;
    }

    /**
     * 按页面判断菜单标识：调入单为in，调出单为out，批量调动为batch，我的调动为my，其他为apply
     */
    public static String getMenuflagStr(IFormView view) {
        String formId = view.getFormShowParameter().getFormId();
        if (formId == null) {
            return "apply";
        }
        // The prefix checks run in this order and the first match wins; a null or unmatched form
        // id gives apply.
        if (formId.startsWith("hdm_transferinbill")) {
            return "in";
        }
        if (formId.startsWith("hdm_transferoutbill")) {
            return "out";
        }
        if (formId.startsWith("hdm_transferbatch")) {
            return "batch";
        }
        if (formId.startsWith("hdm_mytransfer")) {
            return "my";
        }
        return "apply";
    }

    /**
     * 当前菜单是否为单据的发起方
     *
     * @param menuflag   菜单标识
     * @param originator 单据来源
     * @return true为调动方，false为被动方
     */
    public static boolean isOriginator(String menuflag, String originator) {
        TransferOriginatorEnum menuOriginator;
        // Flags other than in, out and my, including batch and null, map to the APPLY side.
        if ("in".equals(menuflag)) {
            menuOriginator = TransferOriginatorEnum.IN;
        } else if ("out".equals(menuflag)) {
            menuOriginator = TransferOriginatorEnum.OUT;
        } else if ("my".equals(menuflag)) {
            menuOriginator = TransferOriginatorEnum.MY;
        } else {
            menuOriginator = TransferOriginatorEnum.APPLY;
        }
        // Returns true only when that side's originator code equals the bill's originator value.
        return menuOriginator.getOriginator().equals(originator);
    }

    /**
     * 人员卡片信息：员工（姓名、工号、性别、头像）、直接上级与组织负责人的任职id、部门、公司、
     * 劳动关系状态、劳动关系类型、用工形式、岗位与职位名称。单据没有员工时为空。
     */
    public static Map<String, Object> buildPersonalInfo(DynamicObject bill) {
        Map<String, Object> personalInfo = new HashMap<>(16);
        DynamicObject employee = bill.getDynamicObject("bb_em_tid");
        // Without an employee the map comes back empty, so no organization entries are set either.
        if (employee == null) {
            return personalInfo;
        }
        // Employee fields go into a nested map stored under bb_em_tid, while the other entries
        // stay at the top level.
        Map<String, Object> person = new HashMap<>(8);
        person.put("name", employee.getString("name"));
        person.put("empnumber", employee.getString("empnumber"));
        person.put("headsculpture", employee.getString("headsculpture"));
        DynamicObject gender = employee.getDynamicObject("gender");
        if (gender != null) {
            // Gender becomes a JSON object holding its id and a name object copied from the
            // localized name map, with one key per language.
            JSONObject genderJson = new JSONObject();
            genderJson.put("id", gender.getPkValue());
            genderJson.put("name", new JSONObject(new HashMap<String, Object>(gender.getLocaleString("name"))));
            person.put("gender", genderJson);
        }
        personalInfo.put("bb_em_tid", person);

        DynamicObject superior = bill.getDynamicObject("bb_su_superior");
        if (superior != null) {
            personalInfo.put("supervisor", String.valueOf(superior.getPkValue()));
        }
        DynamicObjectCollection orgLeaders = bill.getDynamicObjectCollection("borgleader");
        if (orgLeaders != null && !orgLeaders.isEmpty()) {
            // Only the first org leader row is read, through its fbasedataid_id value;
            // String.valueOf stores a null value as the text "null".
            personalInfo.put("orgleader", String.valueOf(orgLeaders.get(0).get("fbasedataid_id")));
        }
        // Each remaining entry is the name of a before-change field, or an empty string when
        // unset. department reads the admin org field and employmenttype reads the employee group
        // field.
        personalInfo.put("department", getName(bill, "bb_po_adminorg"));
        personalInfo.put("company", getName(bill, "bcompany"));
        personalInfo.put("laborrelstatus", getName(bill, "bb_e_laborrelstatus"));
        personalInfo.put("laborreltype", getName(bill, "bb_e_laborreltype"));
        personalInfo.put("employmenttype", getName(bill, "bb_a_empgroup"));
        personalInfo.put("position", getName(bill, "bb_po_position"));
        personalInfo.put("job", getName(bill, "bb_po_job"));
        return personalInfo;
    }

    /**
     * 变动后的业务对象id字段取所选版本数据的业务对象id：调入公司、实际调入公司、调入部门、调入岗位
     */
    public static void setVidFeild(DynamicObject bill) {
        for (String field : VID_FIELDS) {
            DynamicObject version = bill.getDynamicObject(field);
            // For each of the four fields, for example acompany, the selected version's boid goes
            // into acompanybo; an empty field writes null and clears any earlier id.
            bill.set(field + "bo", version == null ? null : version.get("boid"));
        }
    }

    private static String getName(DynamicObject bill, String field) {
        DynamicObject baseData = bill.getDynamicObject(field);
        return baseData == null ? "" : baseData.getString("name");
    }
}
