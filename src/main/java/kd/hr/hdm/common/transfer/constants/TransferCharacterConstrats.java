/*
 * Supplies two localized transfer-in labels, one for transfers within a company and one for
 * transfers across companies. Each label is loaded from the hr-hdm-common bundle on every call.
 */
package kd.hr.hdm.common.transfer.constants;

import kd.bos.dataentity.resource.ResManager;

/**
 * 调动单界面文字
 */
public class TransferCharacterConstrats {

    /**
     * 公司内调动的转入标签
     */
    public static String getTransfein() {
        return ResManager.loadKDString("调入", "TransferCharacterConstrats_0", "hr-hdm-common");
    }

    /**
     * 跨公司调动的转入标签
     */
    public static String getTransfercross() {
        return ResManager.loadKDString("跨公司调入", "TransferCharacterConstrats_1", "hr-hdm-common");
    }
}
