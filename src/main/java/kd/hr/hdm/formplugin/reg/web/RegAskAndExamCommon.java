/*
 * Keeps the agree and disagree checkboxes opposite: when one changes, the other is set to its
 * negation in the view's model. Field keys other than these two are ignored.
 */
package kd.hr.hdm.formplugin.reg.web;

import kd.bos.form.IFormView;

/**
 * 转正请示和评估的公共处理：同意与不同意复选框互斥
 *
 */
public class RegAskAndExamCommon {

    private static final String FIELD_CHECKBOXAGREE = "checkboxagree";
    private static final String FIELD_CHECKBOXDISAGREE = "checkboxdisagree";

    public void propertyChanged(String changeKey, IFormView view) {

        switch (changeKey) {
            case FIELD_CHECKBOXAGREE:
                // Unboxing assumes the checkbox holds a non-null Boolean; null throws
                // NullPointerException.
                Boolean value = (Boolean) view.getModel().getValue(FIELD_CHECKBOXAGREE);
                view.getModel().setValue(FIELD_CHECKBOXDISAGREE, !value);
                break;
            case FIELD_CHECKBOXDISAGREE:
                Boolean disValue = (Boolean) view.getModel().getValue(FIELD_CHECKBOXDISAGREE);
                view.getModel().setValue(FIELD_CHECKBOXAGREE, !disValue);
                break;

            default:
                break;
        }

    }

}
