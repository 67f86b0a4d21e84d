/*
 * Sets the default change action for a bill whose id is still 0 and leaves saved bills alone. With
 * no configured default it uses REG_AFFACTION. A configured default equal to REG_AFFACTION is
 * replaced by REG_AFFACTION_NEW, and any other default is used unchanged.
 */
package kd.hr.hdm.formplugin.reg.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hdm.common.constants.AffactionConstants;
import kd.hr.hdm.formplugin.common.hpfs.CommonChgActionPlugin;
import kd.sdk.hr.hpfs.business.utils.DefaultValueUtil;

public class RegChgAffactionPlugin extends CommonChgActionPlugin {

    @Override
    public void setDefaultAffaction() {
        IDataModel model = getModel();
        DynamicObject dy = model.getDataEntity();
        // 编辑状态,不设置
        if (dy.getLong("id") != 0) {
            return;
        }
        Object defaultAffaction = DefaultValueUtil.getDyDefaultValue(getModel(), "affaction");
        if (HRObjectUtils.isEmpty(defaultAffaction)) {
            getModel().setValue("affaction", AffactionConstants.REG_AFFACTION);
        }
        else {
            // 默认值为旧转正异动时替换为新转正异动
            if (AffactionConstants.REG_AFFACTION.equals(defaultAffaction)) {
                getModel().setValue("affaction", AffactionConstants.REG_AFFACTION_NEW);
            }
            else {
                getModel().setValue("affaction", defaultAffaction);
            }
        }
    }
}
