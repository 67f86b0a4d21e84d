/*
 * Stand-in of the host platform: the permission service. A user holds a permission item on an
 * entity unless the runner revoked it ("revoke USERID ENTITY.ITEM").
 */
package kd.bos.servicehelper.permission;

import standin.Permissions;

public class PermissionServiceHelper {

    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        return Permissions.allowed(userId, entityNum + "." + permItemId) == null;
    }
}
