/*
 * Mobile audit plugin for transfer applications; all of its behaviour comes from
 * TransferBaseAuditMobPlugin.
 */
package kd.hr.hdm.formplugin.transfer.mobile.apply;

import kd.hr.hdm.formplugin.transfer.mobile.base.TransferBaseAuditMobPlugin;

public final class TransferApplyAuditMobPlugin extends TransferBaseAuditMobPlugin {
}
