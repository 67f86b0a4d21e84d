/*
 * Person card for a part-time employee. afterBindData fills the card from the personInfo map
 * passed by the opener, via ParttimeUtils.showPersonCard. Hover tips on the superior and charge
 * images open a further card for that person, with the id taken from the same map.
 */
package kd.hr.hdm.formplugin.parttime.web;

import java.util.Arrays;
import java.util.EventObject;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.TipsListener;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.common.parttime.util.ParttimeUtils;

/**
 * <p>兼职人员名片
 */
public final class PartPersonCardPlugin extends HRCoreBaseBillEdit implements TipsListener {

    /**
     * Prefixes of the tip controls; each expects an image control named by the prefix plus
     * "image", for example superiorimage.
     */
    private static final String[] BUSINESS_CARD_ARR = {"superior", "charge"};

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);

        // Only images present on the form get a listener, because addTipsListener skips controls
        // it cannot find.
        Arrays.stream(BUSINESS_CARD_ARR).forEach(item -> {
            this.addTipsListener(item);
        });
    }


    /**
     * <p>表单绑定数据后事件</p>
     *
     * @param event 事件源
     */
    @Override
    public void afterBindData(EventObject event) {
        Map<String, Object> personInfo = (Map<String, Object>)this.getView().getFormShowParameter().getCustomParam("personInfo");
        ParttimeUtils.showPersonCard(personInfo,this.getView());
    }

    @Override
    public void beforeShowTips(BeforeShowTipsEvent evt) {
        Control source = (Control) evt.getSource();
        FormShowParameter formshowParameter = evt.getFormshowParameter();
        // When the event carries no show parameter, a new one is created and set back on the
        // event, so the tip still receives the id.
        if (formshowParameter == null) {
            formshowParameter = new FormShowParameter();
        }
        String controlKey = source.getKey();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> personInfo = (Map<String, Object>)formShowParameter.getCustomParam("personInfo");

        for (String businessKey : BUSINESS_CARD_ARR) {
            // Matched by prefix: a key starting with "superior" gets personInfo's bb_su_superior,
            // and one starting with "charge" gets porgleader.
            if (controlKey.startsWith(businessKey)) {
                formshowParameter.setCustomParam("id", HRStringUtils.equals(businessKey,"superior") ?
                        personInfo.get("bb_su_superior"):personInfo.get("porgleader"));
                evt.setFormshowParameter(formshowParameter);
            }
        }
    }

    @Override
    public void afterShowTips(AfterShowTipsEvent afterShowTipsEvent) {

    }

    /**
     * <p>添加tip的监听事件</p>
     *
     * @param key 控件编码
     */
    private void addTipsListener(String key) {
        IFormView formView = this.getView();
        Image image = formView.getControl(String.format("%simage", key));
        if (image != null) {
            image.addTipsListener(this);
        }
    }


}
