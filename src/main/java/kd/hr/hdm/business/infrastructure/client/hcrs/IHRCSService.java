/*
 * Asks the hrcs application which administrative organisations the current user may pick for an
 * entity and a permission item.
 */
package kd.hr.hdm.business.infrastructure.client.hcrs;

import java.util.HashMap;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

/**
 * HR 权限服务（hrcs）
 */
public interface IHRCSService {

    static IHRCSService getInstance() {
        // A new stateless anonymous instance is returned on each call, and every call goes through
        // the default method.
        return new IHRCSService() {
        };
    }

    /**
     * 当前用户在实体、权限项下可选的行政组织
     */
    default AuthorizedOrgResult getAuthorizedAdminOrgsF7(String entityNumber, String permItemId, String propKey, String appId) {
        // The trailing empty HashMap is passed as the service's final argument. The user id always
        // comes from the current request context.
        return (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService", "getUserAdminOrgsF7",
            new Object[] {RequestContext.get().getCurrUserId(), appId, entityNumber, permItemId, propKey, new HashMap<String, List<Long>>()});
    }
}
