/*
 * Result page for a batch operation. After binding, it shows the total, success and fail counts
 * handed over as custom parameters. Clicking btnok sends the file at the excelUrl parameter to the
 * client for download when a URL was given.
 */
package kd.hr.hdm.formplugin.parttime.web;

import java.util.EventObject;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;

public final class OperateResultPlugin extends HRCoreBaseBillEdit {
    private static final Log LOGGER = LogFactory
            .getLog(OperateResultPlugin.class);

    private final static String VIEWDETAILS = "btnok";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The opener must pass total, success and fail as integer values, since each is cast and
        // unboxed to int.
        int total = (int) getView().getFormShowParameter().getCustomParam("total");
        int success = (int) getView().getFormShowParameter().getCustomParam("success");
        int fail = (int) getView().getFormShowParameter().getCustomParam("fail");
        Label successLabel = getView().getControl("success");
        successLabel.setText(String.valueOf(success));
        Label totalLabel = getView().getControl("total");
        totalLabel.setText(String.valueOf(total));
        Label failLabel = getView().getControl("fail");
        failLabel.setText(String.valueOf(fail));
    }

    @Override
    public void registerListener(EventObject arg) {
        super.registerListener(arg);
        // Same key as VIEWDETAILS, which click matches on.
        this.addClickListeners("btnok");
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        if (VIEWDETAILS.equals(control.getKey())) {
            String excelUrl = (String) getView().getFormShowParameter().getCustomParam("excelUrl");
            LOGGER.info("get excelUrl : {}", excelUrl);
            // A null or empty URL does nothing, so the button has no effect when no URL was
            // passed.
            if (!HRStringUtils.isEmpty(excelUrl)) {
                IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
                // Sends a "download" action carrying the URL to the client view.
                clientViewProxy.addAction("download", excelUrl);
            }
        }
    }

}
