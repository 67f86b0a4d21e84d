/*
 * Stand-in of the personnel-change application's parameters: a parameter of an HR org is a
 * hpfs_appparam row (org, key, value); a parameter not set there is false.
 */
package kd.sdk.hr.hpfs.business.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AppParamUtil {

    public static boolean getHpfsAppParamOfBoolean(long orgId, String paramKey) {
        DynamicObject param = new HRBaseServiceHelper("hpfs_appparam").queryOne("paramvalue",
            new QFilter[] {new QFilter("org", "=", orgId), new QFilter("paramkey", "=", paramKey)}, null);
        if (param == null) {
            return false;
        }
        String value = param.getString("paramvalue");
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }
}
