/*
 * Shows one feedback record on mobile. In beforeBindData it reads the detailsId custom parameter
 * that the opening form set, loads the matching hdm_regaskdetails record and copies its comment
 * into the model. It then shows the yes or no opinion label according to the stored opinion value.
 */
package kd.hr.hdm.formplugin.reg.mobile;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * @description: 移动端转正反馈详情页面
 */
public final class RegAskDetailLayoutMobPlugin extends HRDataBaseList {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 1.获取反馈单据的id
        Long detailsId = (Long) this.getView().getFormShowParameter().getCustomParam("detailsId");
        // 2.通过id获取反馈详情实体数据
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("hdm_regaskdetails");
        QFilter idFilter = new QFilter("id", "=", detailsId);
        DynamicObject dynamicObject = detailHelper.loadDynamicObject(new QFilter[]{idFilter});
        // 3.将数据赋值给视图
        this.getView().getModel().setValue("comment", dynamicObject.get("comment"));
        // 4.判断反馈意见,设置相应的标签显示
        String opinion = String.valueOf(dynamicObject.get("opinion"));
        if ("1".equals(opinion)) {
            this.getView().setVisible(false, "lb_opinion_no");
            this.getView().setVisible(true, "lb_opinion_yes");
        } else if ("0".equals(opinion)) {
            this.getView().setVisible(true, "lb_opinion_no");
            this.getView().setVisible(false, "lb_opinion_yes");
        } else {
            this.getView().setVisible(false, "lb_opinion_no");
            this.getView().setVisible(false, "lb_opinion_yes");
        }
    }
}
