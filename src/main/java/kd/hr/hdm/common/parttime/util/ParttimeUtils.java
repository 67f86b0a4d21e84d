/*
 * Fills a form's person card from a person info map. A fixed table pairs eight label keys with map
 * keys, labels present on the view get text, and the headsculpture image gets the avatar URL.
 */
package kd.hr.hdm.common.parttime.util;

import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;

/**
 * 兼职页面工具
 */
public final class ParttimeUtils {

    /**
     * 人员卡片的标签与其取值的卡片信息
     */
    private static final String[][] PERSON_CARD_LABELS = {{"lblname", "name"}, {"lblempnumber", "empnumber"},
        {"lblcompany", "company"}, {"lbladminorg", "adminorg"}, {"lblposition", "position"}, {"lbljob", "job"},
        {"lbllaborreltype", "laborreltype"}, {"lbllaborrelstatus", "laborrelstatus"}};

    private ParttimeUtils() {
    }

    /**
     * 在页面的人员卡片上显示人员信息：页面上有的标签显示对应的卡片信息，头像显示员工头像
     */
    public static void showPersonCard(Map<String, Object> personInfo, IFormView view) {
        if (personInfo == null) {
            return;
        }
        for (String[] label : PERSON_CARD_LABELS) {
            Control control = view.getControl(label[0]);
            // Controls that are missing or are not a Label are skipped, and a null value clears
            // the label to empty text.
            if (control instanceof Label) {
                Object value = personInfo.get(label[1]);
                ((Label) control).setText(value == null ? "" : value.toString());
            }
        }
        Control headSculpture = view.getControl("headsculpture");
        // Unlike the labels, the image keeps its old URL when the map has no avatar.
        if (headSculpture instanceof Image && personInfo.get("headsculpture") != null) {
            ((Image) headSculpture).setUrl(personInfo.get("headsculpture").toString());
        }
    }
}
