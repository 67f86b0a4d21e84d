/*
 * Picks the starting affaction value for a new regularization change record: an empty configured
 * default becomes REG_AFFACTION, a REG_AFFACTION default is swapped for REG_AFFACTION_NEW, and any
 * other default is kept.
 */
package kd.hr.hdm.formplugin.reg.common.v2;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hdm.common.constants.AffactionConstants;
import kd.hr.hdm.formplugin.common.hpfs.CommonChgActionPlugin;
import kd.sdk.hr.hpfs.business.utils.DefaultValueUtil;

/**
 * 转正业务统一业务类型表单插件
 */
public class RegChgAffactionV2Plugin extends CommonChgActionPlugin {

    @Override
    public void setDefaultAffaction() {
        IDataModel model = this.getModel();
        DynamicObject dy = model.getDataEntity();
        // A non-zero id means the record already exists, so its stored affaction is left
        // unchanged.
        if (dy.getLong("id") != 0L) {
            return;
        }
        // The default is read from the model's affaction field.
        Object defaultAffaction = DefaultValueUtil.getDyDefaultValue(this.getModel(),"affaction");
        if (HRObjectUtils.isEmpty(defaultAffaction)) {
            this.getModel().setValue("affaction", AffactionConstants.REG_AFFACTION);
        }else if(AffactionConstants.REG_AFFACTION.equals(defaultAffaction)) {
            this.getModel().setValue("affaction", AffactionConstants.REG_AFFACTION_NEW);
        } else {
            this.getModel().setValue("affaction", defaultAffaction);
        }
    }

}
