/* Stand-in of the host platform: the view of a bill worked through the web API rather than by a user; the runner opens none. */
package kd.bos.mvc.bill;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.base.BaseView;

public class BillViewForWebApi extends BillView {

    public BillViewForWebApi(FormShowParameter showParameter, JSONObject definition, BaseView parent) {
        super(showParameter, definition, parent);
    }
}
