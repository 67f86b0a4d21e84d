/*
 * Helpers that decide what a transfer form may show. getInvisibleAnchorKeys reads per-org HPFS
 * application parameters and returns the anchor keys to hide. hasSalaryPerm checks whether the
 * current user holds the salary-view permission item for the form's app and entity, and logs the
 * outcome.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import com.google.common.collect.Sets;

import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.sdk.hr.hpfs.business.utils.AppParamUtil;

/**
 * 调动锚点工具类
 */
public final class TransferAnchorKeyUtils {
    private static final Log LOG = LogFactory.getLog(TransferAnchorKeyUtils.class);
    /**
     * 劳动合同信息
     */
    public static final String FS_CONTRACT_INFO = "fs_contractinfo";

    /**
     * 薪酬任职信息
     */
    public static final String FS_SALARY_INFO = "fs_salaryinfo";

    /**
     * 薪酬信息查看 ID
     */
    private static final String PERM_ITEM_SALARY = "5UVD14/T1MBB";

    private TransferAnchorKeyUtils() {
    }


    /**
     * 获得不可见的锚点Key
     * @param orgId 组织id
     * @return 不可见的锚点Key集合
     */
    public static Set<String> getInvisibleAnchorKeys(long orgId) {
        // 不可见
        Set<String> ignoreKey = Sets.newHashSetWithExpectedSize(4);

        // The contract anchor is hidden whenever contract_transfer is off for the org.
        if (!AppParamUtil.getHpfsAppParamOfBoolean(orgId,"contract_transfer")) {
            ignoreKey.add(FS_CONTRACT_INFO);
        }

        // 薪酬异动关闭
        if(!AppParamUtil.getHpfsAppParamOfBoolean(orgId, "salary_comp_transfer") && !AppParamUtil.getHpfsAppParamOfBoolean(orgId, "salary_nocomp_transfer")){
            ignoreKey.add(FS_SALARY_INFO);
        }

        return ignoreKey;
    }

    public static boolean hasSalaryPerm(IFormView view) {
        final String appId = view.getFormShowParameter().getCheckRightAppId();
        final String entityNum = view.getEntityId();
        final long userId = RequestContext.get().getCurrUserId();
        // The app id comes from the show parameter's check-right app and the entity from the view,
        // so the same user can get different answers on different forms.
        boolean hasPerm = PermissionServiceHelper.checkPermission(userId, appId, entityNum, PERM_ITEM_SALARY);
        LOG.info("TransferAnchorKeyUtils===hasSalaryPerm===userId={}, entityNum={}, hasPerm={}", userId, entityNum, hasPerm);
        return hasPerm;
    }

}
