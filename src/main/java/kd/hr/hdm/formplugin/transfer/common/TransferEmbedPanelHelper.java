/*
 * Resolves the organization id that the transfer embed-panel plugins start from. A non-zero id
 * passed in by the caller is returned as is. Otherwise the id falls back to the org of the current
 * primary assignment, as returned by IMyTransferNewValidatorService. Zero means "not yet resolved"
 * on input and "could not resolve" on output, and each fallback step is logged through the
 * caller's Log.
 */
package kd.hr.hdm.formplugin.transfer.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.hr.hdm.business.domain.transfer.service.IMyTransferNewValidatorService;

/**
 * 调动内嵌面板 Plugin 共用的预解析 Helper，集中放"任职数据 → orgId 预解析"逻辑。
 */
public final class TransferEmbedPanelHelper {

    /**
     * Static utility only; the private constructor blocks instantiation.
     */
    private TransferEmbedPanelHelper() {
    }

    /**
     * 返回预解析的 orgId：已传入非 0 值则直接返回；否则从当前任职数据反查 primaryAssignment.org.id 兜底。
     *
     * @param baseOrgId 已预解析的 orgId；0 表示需兜底
     * @param log 调用方插件的 Log 实例，保留日志溯源语义
     * @return orgId；主任职或其组织缺失时返回 0
     */
    public static long getOrgIdWithFallback(long baseOrgId, Log log) {
        if (baseOrgId != 0L) {
            return baseOrgId;
        }
        log.info("getOrgId: base returned 0, fallback to primaryAssignment");
        DynamicObject primaryAssignment = IMyTransferNewValidatorService.getInstance().getPrimaryAssignment();
        if (primaryAssignment == null) {
            log.warn("getOrgId: primaryAssignment is null");
            return 0L;
        }
        DynamicObject orgObj = primaryAssignment.getDynamicObject("org");
        if (orgObj == null) {
            log.warn("getOrgId: primaryAssignment.org is null");
            return 0L;
        }
        long orgId = orgObj.getLong("id");
        log.info("getOrgId: resolved orgId={} from primaryAssignment", orgId);
        return orgId;
    }
}
