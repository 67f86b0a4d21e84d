/*
 * Result dialog for failed batch operations: it fills labels from the operatetype and failperson
 * custom parameters. When downloaddetail is clicked, it exports the exportDataList rows under the
 * headDataList columns to an Excel file and sends the download URL to the client.
 */
package kd.hr.hdm.formplugin.reg.web.batch;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.hr.hbp.business.servicehelper.HRExportDataHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hdm.common.transfer.enums.TransferOperateTypeEnum;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;

/**
 * @description  批量操作相关提示
 */
public final class BatchRegOperateResultPlugin extends HRDynamicFormBasePlugin {
    private static final String OP_NAME_LABEL = "opnamelabel";
    private static final String FAIL_PERSON_LABEL = "failpersonlabel";
    private static final String DOWNLOAD_DETAIL = "downloaddetail";

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = getView().getFormShowParameter();

        IFormView view = getView();
        // The operatetype string is mapped to its enum and the enum's name fills the %1$s slot of
        // the operation label.
        String opname =
            TransferOperateTypeEnum.getTransferOperateTypeByType((String) formShowParameter.getCustomParam("operatetype")).getName();
        TransferPageUtil.setLblText(view, OP_NAME_LABEL,
            String.format(Locale.ROOT, ResManager.loadKDString("%1$s失败，有", "BatchTransferOperateResultPlugin_1", "hr-hdm-formplugin", new Object[0]),opname));
        // failperson must be present, because toString is called on it directly.
        TransferPageUtil.setLblText(view, FAIL_PERSON_LABEL, formShowParameter.getCustomParam("failperson").toString());
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        Button downloadButton = this.getControl(DOWNLOAD_DETAIL);
        downloadButton.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Button source = (Button) evt.getSource();
        // Only the download button is handled; other clicks pass through to the superclass only.
        if (DOWNLOAD_DETAIL.equals(source.getKey())) {
            FormShowParameter formShowParameter = getView().getFormShowParameter();
            // The file name ends with today's date as yyyyMMdd.
            String fileName = String.format(Locale.ROOT,
                ResManager.loadKDString("导出数据_转正人员信息操作反馈_%s", "BatchRegOperateResultPlugin_0", "hr-hdm-formplugin", new Object[0]),
                HRDateTimeUtils.format(new Date(), "yyyyMMdd"));
            List<JSONObject> exportDataObjectList = (List) formShowParameter.getCustomParam("exportDataList");
            List<Map<String, Object>> exportDataList = new ArrayList<>();
            // Without export data the click does nothing and shows no message.
            if (exportDataObjectList == null) {
                return;
            }
            // Each JSONObject's inner map becomes one export row, keyed by column id.
            exportDataObjectList.forEach(
                exportData -> exportDataList.add(exportData.getInnerMap()));
            List<JSONObject> headObjectList = (List) formShowParameter.getCustomParam("headDataList");
            List<HRExportHeadObject> headDataList = new ArrayList<>();
            // columnId selects the row map key and columnAlias is the header text shown in the
            // file.
            headObjectList.forEach(
                headObject -> headDataList.add(new HRExportHeadObject(headObject.getString("columnId"),
                    headObject.getString("columnAlias")))
            );

            String exportExcelUrl;
            // An IOException is shown as an error and then rethrown as a KDException with
            // systemError.
            try {
                exportExcelUrl = HRExportDataHelper.getExportExcelUrl(fileName, exportDataList, headDataList);
            } catch (IOException e) {
                getView().showErrorNotification("getExportExcelUrl exception");
                throw new KDException(e, BosErrorCode.systemError);
            }
            // A null URL means no download is triggered; otherwise the client is told to download
            // it.
            if (exportExcelUrl != null) {
                IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
                clientViewProxy.addAction("download", exportExcelUrl);
            }
        }
    }
}
