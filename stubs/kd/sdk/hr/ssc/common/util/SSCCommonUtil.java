/* Stand-in of the shared-service application's helpers: whether a form was opened from the shared-service centre (app "hstc"). */
package kd.sdk.hr.ssc.common.util;

import kd.bos.form.IFormView;

public class SSCCommonUtil {

    public static boolean showParameterAppIdIsHstc(IFormView view) {
        return "hstc".equals(view.getFormShowParameter().getAppId());
    }
}
