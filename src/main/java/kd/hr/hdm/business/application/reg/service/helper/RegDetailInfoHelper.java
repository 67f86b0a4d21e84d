/*
 * Supplies list filters and result images for the regularization detail page. The filter method is
 * static, while the image lookups go through the shared instance from getInstance.
 */
package kd.hr.hdm.business.application.reg.service.helper;

import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.sdk.hr.hdm.common.enums.reg.RegBusinessStatusEnum;

/**
 * 转正详情页面的展示
 */
public class RegDetailInfoHelper {

    private static final RegDetailInfoHelper INSTANCE = new RegDetailInfoHelper();

    /**
     * 嵌入试用期信息单的列表只列本次试用期的数据：按页面参数的任职（assignment_id）与试用开始日期过滤
     */
    public static void processTrialStartDate(SetFilterEvent e, IFormView view) {
        Map<String, Object> params = view.getFormShowParameter().getCustomParams();
        Object assignmentId = params.get("assignment_id");
        // A missing parameter adds no condition, so without both parameters the list is not
        // narrowed to a single probation.
        if (assignmentId != null) {
            e.getQFilters().add(new QFilter("assignment", "=", assignmentId));
        }
        Object trialStartDate = params.get("trialstartdate");
        if (trialStartDate != null) {
            e.getQFilters().add(new QFilter("trialstartdate", "=", trialStartDate));
        }
    }

    public static RegDetailInfoHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 转正结果图片（PC端）：已转正、待生效各有图片，其余状态无图片（空串）
     */
    public String getTrialPeriodResultImageWeb(String regStatus) {
        // Calling equals on the enum code means a null status gives the empty string rather than
        // an exception.
        if (RegBusinessStatusEnum.ALREADY_REGED.getCode().equals(regStatus)) {
            return "/images/pc/other/hdm_reg_passed.png";
        }
        if (RegBusinessStatusEnum.REG_PENDINGTOBEVALID.getCode().equals(regStatus)) {
            return "/images/pc/other/hdm_reg_pending.png";
        }
        // An empty string means no image. getRegStatusByEmployee also returns an empty string when
        // there is no process record, so that case lands here.
        return "";
    }

    /**
     * 转正结果图片（移动端）：已转正、待生效各有图片，其余状态无图片（空串）
     */
    public String getTrialPeriodResultImageMob(String regStatus) {
        // Mirrors getTrialPeriodResultImageWeb, with paths in the mobile image folder.
        if (RegBusinessStatusEnum.ALREADY_REGED.getCode().equals(regStatus)) {
            return "/images/mobile/other/hdm_reg_passed.png";
        }
        if (RegBusinessStatusEnum.REG_PENDINGTOBEVALID.getCode().equals(regStatus)) {
            return "/images/mobile/other/hdm_reg_pending.png";
        }
        return "";
    }
}
