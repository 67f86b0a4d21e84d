/*
 * Each time a probation-postponement confirmation bill is displayed, fills three display fields
 * and redraws the status label. The display fields are built from the stored length and unit pairs
 * for the original, postponed and extended probation. The status label is rebuilt as a coloured
 * version for the bill's current status.
 */
package kd.hr.hdm.formplugin.reg.common;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hdm.formplugin.reg.web.tools.RegBillDrawLabelUtil;
import kd.sdk.hr.hdm.common.enums.reg.RegDateUnitEnum;

/**
 * @Description: 试用期顺延确认
 */
public class RegProbationPostponeConfirmPlugin extends AbstractBillPlugIn {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.setProbationInfo();
        this.setBillStatusLabelWithColorful();
    }

    /**
     * 设置试用期的信息
     */
    private void setProbationInfo() {
        DynamicObject regBill = this.getModel().getDataEntity();
        //试用期信息
        int probation = regBill.getInt("probation");
        String probationUnit = regBill.getString("probationunit");
        String name = RegDateUnitEnum.getName(probationUnit);
        this.getModel().setValue("probationtext", probation + name);
        //顺延的试用期信息
        String postponeUnit = regBill.getString("postponeprobationunit");
        int postponeProbation = regBill.getInt("postponeprobation");
        String postponeUnitName = RegDateUnitEnum.getName(postponeUnit);
        this.getModel().setValue("postponeprobationview", postponeProbation + postponeUnitName);
        //延长的试用期信息
        String probationExUnit = regBill.getString("probationunitex");
        String probationExUnitName = RegDateUnitEnum.getName(probationExUnit);
        int probationEx = regBill.getInt("probationex");
        this.getModel().setValue("probationexview", probationEx + probationExUnitName);
    }

    /**
     * 设置登记状态项目的特殊显示
     */
    private void setBillStatusLabelWithColorful() {
        String billStatus = this.getModel().getDataEntity().getString("billstatus");
        // The helper builds label metadata for lbregstatus from the bill status.
        // updateControlMetadata then replaces the control's metadata on the page, so the label
        // changes without reopening the form.
        LabelAp statusLabel = RegBillDrawLabelUtil.setBillStatusLabelWithColorful("lbregstatus", billStatus);
        this.getView().updateControlMetadata(statusLabel.getKey(), statusLabel.createControl());
    }
}
