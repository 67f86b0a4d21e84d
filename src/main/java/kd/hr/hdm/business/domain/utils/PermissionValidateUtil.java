package kd.hr.hdm.business.domain.utils;

import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 权限校验工具
 */
public class PermissionValidateUtil {

    /**
     * 校验权限所用的应用：页面的应用，页面没有时取父页面的应用
     */
    public static String getPermissionAppId(IFormView view) {
        String appId = view.getFormShowParameter().getAppId();
        if (HRStringUtils.isEmpty(appId) && view.getParentView() != null) {
            appId = view.getParentView().getFormShowParameter().getAppId();
        }
        return appId;
    }
}
