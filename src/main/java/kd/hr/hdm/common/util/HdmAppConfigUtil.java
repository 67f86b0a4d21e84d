/*
 * Reads the evaluation-job control switch in two ways, both under the key evaluationjobisctr: from
 * the hdm_appconfig entity by number, or as an HR parameter of a given org.
 */
package kd.hr.hdm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.hpfs.business.utils.AppParamUtil;

/**
 * 人事异动应用配置：应用配置项（hdm_appconfig）与人事变动参数
 */
public class HdmAppConfigUtil {

    /**
     * 测评职务是否受控的配置项与参数标识
     */
    private static final String EVALUATION_JOB_IS_CTR = "evaluationjobisctr";

    /**
     * 测评职务是否受控（应用配置）
     */
    public static boolean getEvaluationJobIsCtr() {
        return getBooleanConfig(EVALUATION_JOB_IS_CTR);
    }

    /**
     * 测评职务是否受控（人事管理组织的人事变动参数）
     */
    public static boolean getHpfsEvaluationJobIsCtrByOrgId(long orgId) {
        return AppParamUtil.getHpfsAppParamOfBoolean(orgId, EVALUATION_JOB_IS_CTR);
    }

    /**
     * 布尔型应用配置项，未配置时为false
     */
    public static boolean getBooleanConfig(String configKey) {
        DynamicObject config = new HRBaseServiceHelper("hdm_appconfig")
            .queryOne("number,value", new QFilter[] {new QFilter("number", "=", configKey)}, null);
        if (config == null) {
            return false;
        }
        String value = config.getString("value");
        // Only "true" in any case or "1" count as on. "TRUE" gives true, while "yes", "0" or a
        // null value give false.
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }
}
