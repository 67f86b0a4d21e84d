/*
 * Permission checks for HR pages. One method finds the application id to check against, and the
 * other asks the platform permission service whether the current request user holds a permission
 * item on an entity in that application.
 */
package kd.hr.hdm.business.domain.utils;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 权限校验工具
 */
public class PermissionValidateUtil {

    /**
     * 校验权限所用的应用：页面的应用，页面没有时取父页面的应用
     */
    public static String getPermissionAppId(IFormView view) {
        // Only one level up is consulted. If the page and its parent both lack an app id, the
        // empty or null value is returned as it is.
        String appId = view.getFormShowParameter().getAppId();
        if (HRStringUtils.isEmpty(appId) && view.getParentView() != null) {
            appId = view.getParentView().getFormShowParameter().getAppId();
        }
        return appId;
    }

    /**
     * 当前用户在该应用下是否有单据的权限项
     */
    public static boolean checkPermission(String appId, String entityNumber, String permItemId) {
        // The user is always the one on the current request context, so the result depends on
        // which thread makes the call.
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), appId, entityNumber, permItemId);
    }
}
