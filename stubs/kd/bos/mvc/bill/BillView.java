/* Stand-in of the host platform: the view of a bill form; setting the bill status to VIEW sets the view status. */
package kd.bos.mvc.bill;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.base.BaseView;

public class BillView extends BaseView implements IBillView {

    public BillView(FormShowParameter showParameter, JSONObject definition, BaseView parent) {
        super(showParameter, definition, parent);
    }

    @Override
    public void setBillStatus(BillOperationStatus status) {
        setStatus(OperationStatus.valueOf(status.name()));
    }
}
