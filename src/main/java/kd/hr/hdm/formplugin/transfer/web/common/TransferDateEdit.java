/*
 * Deprecated bill-edit plugin that adds no event handling beyond HRCoreBaseBillEdit and only
 * declares a logger.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;

@Deprecated
public final class TransferDateEdit extends HRCoreBaseBillEdit {
    private static final Log LOGGER = LogFactory.getLog(TransferDateEdit.class);

}
