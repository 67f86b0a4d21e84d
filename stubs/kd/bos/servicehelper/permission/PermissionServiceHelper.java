/*
 * Stand-in of the host platform: the permission service. A user holds a permission item on an
 * entity unless the runner revoked it ("revoke USERID ENTITY.ITEM [APPID,...]"): then only in the
 * apps listed, if any.
 */
package kd.bos.servicehelper.permission;

import java.util.List;

import standin.Permissions;

public class PermissionServiceHelper {

    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        List<Object> apps = Permissions.allowed(userId, entityNum + "." + permItemId);
        return apps == null || apps.contains(appId);
    }
}
