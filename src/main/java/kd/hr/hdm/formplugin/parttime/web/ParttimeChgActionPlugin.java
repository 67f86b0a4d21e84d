/*
 * Supplies the default change reason for a part-time bill. A new bill keeps its configured default
 * only if that value matches an existing hpfs_chgaction record; otherwise it gets the
 * part-time-new reason.
 */
package kd.hr.hdm.formplugin.parttime.web;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.common.constants.AffactionConstants;
import kd.hr.hdm.formplugin.common.hpfs.CommonChgActionPlugin;
import kd.sdk.hr.hpfs.business.utils.DefaultValueUtil;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

public class ParttimeChgActionPlugin extends CommonChgActionPlugin {
    /**
     * 设置变动原因默认值
     */
    @Override
    protected void setDefaultAffaction() {
        // Saved bills have a positive primary key, so only unsaved bills get a default here.
        if ((Long) getModel().getDataEntity().getPkValue() > 0L) {
            return;
        }
        Object defaultAffaction = DefaultValueUtil.getDyDefaultValue(getModel(), "affaction");
        // 根据默认值查询变动原因
        DynamicObject affaction =
                RepositoryUtils.queryDynamicObject("hpfs_chgaction", "id, numebr", new QFilter[] {
                        new QFilter("id", "=", defaultAffaction)});
        // A matching record means the configured default is valid and stays in the field.
        if (affaction != null) {
            return;
        }
        // 默认变动原因不存在时，使用兼职新增的变动原因
        getModel().setValue("affaction", AffactionConstants.PART_AFFACTION_NEW);
    }
}
