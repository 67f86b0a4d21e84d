/*
 * After binding, fills probationtext with the probation number followed directly by the
 * RegDateUnitEnum name for the probationunit code, with no separator between them.
 */
package kd.hr.hdm.formplugin.reg.mobile;

import java.util.EventObject;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.sdk.hr.hdm.common.enums.reg.RegDateUnitEnum;

/**
 * 转正信息-移动端编辑
 */
public final class BatchRegDetailEdit extends AbstractMobBillPlugIn {
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        Integer value = (Integer) getModel().getValue("probation");
        Object unit = getModel().getValue("probationunit");

        // If no unit is set, probationtext keeps its bound value.
        if (ObjectUtils.isNotEmpty(unit)) {
            String name = RegDateUnitEnum.getName((String) unit);
            getModel().setValue("probationtext", value + name);
        }


    }

}
