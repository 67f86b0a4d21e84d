/*
 * Checks an operation permission item on an entity within an app for the user of the current
 * request, delegating to PermissionServiceHelper with the user id read from RequestContext.
 */
package kd.hr.hdm.business.domain.common;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 权限查询
 */
public final class PermissionRepository {

    private static final PermissionRepository INSTANCE = new PermissionRepository();

    private PermissionRepository() {
    }

    public static PermissionRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 当前用户在应用下是否有实体的操作权限项
     */
    public boolean checkOperatePermission(String entityNumber, String permItemId, String appId) {
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), appId, entityNumber, permItemId);
    }
}
