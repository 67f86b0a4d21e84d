/*
 * Stand-in of the HR platform's permission helper: the data rule of a base-data field, as a filter
 * of the values the user may pick: null (no rule) unless the runner revoked the field for the user
 * ("revoke USERID ENTITY.FIELD ID,..."), then the values left.
 */
package kd.sdk.hr.hbp.business.helper.permission;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import standin.Permissions;

public class HRPermissionServiceHelper {

    public static QFilter getDataRuleForBdProp(long userId, String appId, String entityNum, String propKey, String permItemId,
        Map<String, Object> params) {
        List<Object> allowed = Permissions.allowed(userId, entityNum + "." + propKey);
        return allowed == null ? null : new QFilter("id", "in", allowed);
    }
}
