/*
 * A dialog that collects termination details. Pressing OK reads the selected reason and the
 * multilingual description, hands them to the parent as strings and closes the dialog.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import java.io.IOException;
import java.util.EventObject;
import java.util.HashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.control.Control;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;

/**
 * @Description 终止信息设置弹窗
 */
public final class TransferTerminateEdit extends HRCoreBaseBillEdit {

    private static final Log logger = LogFactory.getLog(TransferTerminateEdit.class);

    private static final String BTN_OK = "btnok";

    @Override
    public void registerListener(final EventObject event) {
        super.registerListener(event);
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void click(final EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if (HRStringUtils.equals(BTN_OK, key)) {
            IDataModel dataModel = this.getModel();
            DynamicObject terminationReason = (DynamicObject) dataModel.getValue("terminationreason");
            ILocaleString terminationDesc = (ILocaleString) dataModel.getValue("terminationdesc");
            HashMap<String, Object> returnData = new HashMap<>(16);
            // The key "terminationReasonIdStr" is added only when a reason is selected, and it
            // holds the id as a string.
            if (!HRObjectUtils.isEmpty(terminationReason)) {
                Long terminationReasonId = terminationReason.getLong("id");
                returnData.put("terminationReasonIdStr", terminationReasonId.toString());
            }
            try {
                // The description is serialized to a JSON string. If serialization fails, the
                // error is logged and rethrown as a KDException, so the dialog stays open and
                // nothing is returned.
                String terminationDescStr = HRJSONUtils.toString(terminationDesc);
                returnData.put("terminationDescStr", terminationDescStr);
            } catch (IOException e) {
                logger.error("transfer terminationDesc to string exception : terminationDesc ", terminationDesc);
                throw new KDException(e, BosErrorCode.systemError);
            }
            // The data is returned before close, so the parent's close callback receives this map.
            this.getView().returnDataToParent(returnData);
            this.getView().close();
        }
    }

}
