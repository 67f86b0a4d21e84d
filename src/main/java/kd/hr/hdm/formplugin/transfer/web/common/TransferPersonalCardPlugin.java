/*
 * Fills a personal card form from the custom parameters its opener passed in. It shows the
 * person's name, number, gender and avatar, the supervisor and org leader, department, company,
 * three status labels, and either position or job. Before data binding, each value is written into
 * a label. A label with no value is hidden together with its "title" and "vector" companions. At
 * registration the supervisor and org leader labels and their avatar images get this plugin as
 * tips listener. When one of their tips is about to show, the matching leader id from the same
 * custom parameters is passed to the tip form as "id".
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.EventObject;
import java.util.Map;
import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.TipsListener;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;

public final class TransferPersonalCardPlugin extends HRDynamicFormBasePlugin implements TipsListener {

    private final static String SUFFIX_TITLE = "title";
    private final static String SUFFIX_VECTOR = "vector";
    /**
     * Each key is used in three ways: as the custom parameter holding that leader's id, as the key
     * of a label, and, with an "avatar" prefix, as the key of an image.
     */
    private final static String[] BUSINESS_CARD_ARR = {"supervisor", "orgleader"};

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Tips have to be registered here, before any tip can show, so that beforeShowTips is
        // reached for these controls.
        Arrays.stream(BUSINESS_CARD_ARR)
                .forEach(this::addTipsListener);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        IFormView formView = getView();
        // Runs first because it puts the localized "gender" text into customParams, which
        // setWithTitle then reads like any other string parameter.
        setPersonBaseInfo(formView, customParams);

        //直接上级
        setLeaderInfo(formView, customParams, "supervisor");
        //组织负责人
        setLeaderInfo(formView, customParams, "orgleader");

        //部门
        setWithTitle(formView, customParams, "department");
        //公司
        setWithTitle(formView, customParams, "company");
        //人员状态(在职状态)
        TransferPageUtil.setLabelValue(formView, "laborrelstatus", customParams.get("laborrelstatus"));
        //雇佣类型
        TransferPageUtil.setLabelValue(formView, "laborreltype", customParams.get("laborreltype"));
        //用工形式
        TransferPageUtil.setLabelValue(formView, "employmenttype", customParams.get("employmenttype"));

        // 是否显示岗位有值
        String positionName = getStringParam(customParams, "position");
        // Position and job are shown one or the other. When position has text, job and its vector
        // are hidden. Otherwise position and its vector are hidden and job is filled, which hides
        // job too if it is empty.
        if (HRStringUtils.isNotEmpty(positionName)) {
            setLablelVisible(formView, "job", Boolean.FALSE);
            setWithTitle(formView, customParams, "position");
        } else {
            setLablelVisible(formView, "position", Boolean.FALSE);
            //职务
            setWithTitle(formView, customParams, "job");
        }
    }

    @Override
    public void beforeShowTips(BeforeShowTipsEvent evt) {
        Control source = (Control) evt.getSource();

        FormShowParameter formshowParameter = evt.getFormshowParameter();

        // The event may carry no show parameter, so one is created here and the id can still be
        // set on it.
        if (formshowParameter == null) {
            formshowParameter = new FormShowParameter();
        }

        String controlKey = source.getKey();
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        for (String businessKey : BUSINESS_CARD_ARR) {
            // endsWith matches both the label key and the avatar image key. For example,
            // "avatarsupervisor" ends with "supervisor", so both controls open the tip with the id
            // stored under "supervisor".
            if (controlKey.endsWith(businessKey)) {
                formshowParameter.setCustomParam("id", customParams.get(businessKey));
                evt.setFormshowParameter(formshowParameter);
            }
        }
    }

    @Override
    public void afterShowTips(AfterShowTipsEvent afterShowTipsEvent) {
    }

    private void addTipsListener(String key) {
        IFormView formView = getView();
        Label label = formView.getControl(key);
        // The control may not be on the form, so a null from getControl skips registration for it.
        if (label != null) {
            label.addTipsListener(this);
        }

        String avatarKey = String.format("%s%s", "avatar", key);
        Image image = formView.getControl(avatarKey);
        if (image != null) {
            image.addTipsListener(this);
        }
    }

    /**
     * 设置人员基础信息
     *
     * @param formView     表单视图
     * @param customParams 自定义参数map
     */
    private void setPersonBaseInfo(IFormView formView, Map<String, Object> customParams) {
        // The map under "bb_em_tid" must be present, because its fields are read with no null
        // check.
        Map<String, Object> personMap = (Map<String, Object>) customParams.get("bb_em_tid");
        TransferPageUtil.setLabelValue(formView, "name", personMap.get("name"));
        TransferPageUtil.setLabelValue(formView, "worknumber", personMap.get("empnumber"));

        customParams.put("gender", getGender(personMap.get("gender")));
        setWithTitle(formView, customParams, "gender");

        // A missing headsculpture becomes an empty string before it is turned into a full URL.
        String personAvatar = null == personMap.get("headsculpture") ? ""
                : (String) personMap.get("headsculpture");
        setAvatar(formView, "avatar", HRImageUrlUtil.getImageFullUrl(personAvatar));
    }

    private String getGender(Object genderObject) {
        String gender = "";
        try {
            // Anything that is not a JSONObject, null included, gives an empty gender, and
            // setWithTitle then hides the gender label, title and vector.
            if (!(genderObject instanceof JSONObject)) {
                return gender;
            }

            // Reads name.<language>: if the current language enum name is zh_CN, the text is
            // name.getString("zh_CN"). Any exception on the way, such as a missing "name" object,
            // is rethrown as a KDException with systemError.
            return ((JSONObject) genderObject).getJSONObject("name")
                    .getString(RequestContext.get().getLang().name());
        } catch (Exception exception) {
            throw new KDException(exception, BosErrorCode.systemError);
        }
    }

    /**
     * 设置上级相关信息
     *
     * @param formView     表单上下文
     * @param customParams 自定义参数
     * @param leaderKey    领导人控件标识
     */
    private void setLeaderInfo(IFormView formView, Map<String, Object> customParams, String leaderKey) {
        Object pkId = customParams.get(leaderKey);

        // With no leader id, or the string "0", the whole "<key>panel" is hidden. For example,
        // "supervisorpanel" is hidden when "supervisor" is absent.
        if (pkId == null || "0".equals(pkId)) {
            String leaderPanel = String.format("%s%s", leaderKey, "panel");
            formView.setVisible(Boolean.FALSE, leaderPanel);
        } else {
            // Reads only employee.headsculpture of the hrpi_empposorgrel row whose id is the
            // parameter. The id's text must parse as a long. If no row is found, the avatar is
            // left unchanged.
            DynamicObject dy = (new HRBaseServiceHelper("hrpi_empposorgrel"))
                    .queryOriginalOne("employee.headsculpture",
                            Long.valueOf(Long.parseLong(pkId.toString())));
            if (dy != null) {
                String avatarKey = String.format("%s%s", "avatar", leaderKey);
                setAvatar(formView, avatarKey,
                        HRImageUrlUtil.getImageFullUrl(
                                (String) dy.get("employee.headsculpture"))
                );
            }
        }
    }

    /**
     * 设置带提示的名称
     *
     * @param formView      表单上下文
     * @param customParam   自定义参数
     * @param explainKey    解释控件标识
     */
    private void setWithTitle(IFormView formView, Map<String, Object> customParam, String explainKey) {
        String context = getStringParam(customParam, explainKey);
        String title = explainKey + SUFFIX_TITLE;
        String vector = explainKey + SUFFIX_VECTOR;
        // An empty value hides the label, its title and its vector. A non-empty value shows only
        // the label and its title, so the vector's visibility is left as it was.
        if (HRStringUtils.isEmpty(context)) {
            formView.setVisible(Boolean.FALSE, explainKey, title, vector);
        } else {
            formView.setVisible(Boolean.TRUE, explainKey, title);
            Label label = formView.getControl(explainKey);
            label.setText(context);
        }
    }

    private String getStringParam(Map<String, Object> params, String key) {
        // A missing or null parameter becomes an empty string, so callers test emptiness instead
        // of null.
        return Optional.ofNullable(params.get(key)).map(Object::toString).orElse("");
    }

    /**
     * 设置头像url
     *
     * @param formView  表单视图数据
     * @param avatarKey 头像控件标识
     * @param avatarUrl 头像url地址
     */
    public static void setAvatar(IFormView formView, String avatarKey, String avatarUrl) {
        Image image = formView.getControl(avatarKey);
        // An empty URL falls back to the default person image, so the avatar control never gets an
        // empty URL.
        if (!ObjectUtils.isEmpty(avatarUrl)) {
            image.setUrl(avatarUrl);
        } else {
            image.setUrl(HRImageUrlUtil.getImageFullUrl("/images/pc/emotion/default_person_82_82.png"));
        }
    }

    /**
     * Toggles the label and its vector only; the title control keeps its state.
     */
    public static void setLablelVisible(IFormView formView, String key, Boolean flag) {
        String vector = key + SUFFIX_VECTOR;
        formView.setVisible(flag, key, vector);
    }
}
