package kd.hr.hdm.business.application.reg.service.helper;

import kd.sdk.hr.hdm.common.enums.reg.RegBusinessStatusEnum;

/**
 * 转正详情页面的展示
 */
public class RegDetailInfoHelper {

    private static final RegDetailInfoHelper INSTANCE = new RegDetailInfoHelper();

    public static RegDetailInfoHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 转正结果图片（PC端）：已转正、待生效各有图片，其余状态无图片（空串）
     */
    public String getTrialPeriodResultImageWeb(String regStatus) {
        if (RegBusinessStatusEnum.ALREADY_REGED.getCode().equals(regStatus)) {
            return "/images/pc/other/hdm_reg_passed.png";
        }
        if (RegBusinessStatusEnum.REG_PENDINGTOBEVALID.getCode().equals(regStatus)) {
            return "/images/pc/other/hdm_reg_pending.png";
        }
        return "";
    }
}
