/*
 * Fills a batch-transfer result dialog entirely from custom parameters set by whoever opens it.
 * "operatetype" selects a TransferOperateTypeEnum entry, which supplies both the operation name
 * for the heading label and the Excel file name. The counts and error reason are written to labels
 * before binding. Clicking the download button turns the passed row and header JSON lists into an
 * exported Excel file and tells the client to download it.
 */
package kd.hr.hdm.formplugin.transfer.web.batch;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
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
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hdm.common.transfer.enums.TransferOperateTypeEnum;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;

/**
 * 批量调动：操作结果展示页面plugin
 */
public final class BatchTransferOperateResultPlugin extends HRDynamicFormBasePlugin {
    private static final String OP_NAME_LABEL = "opnamelabel";
    private static final String SUM_PERSON_LABEL = "sumpersonlabel";
    private static final String PASS_PERSON_LABEL = "passpersonlabel";
    private static final String FAIL_PERSON_LABEL = "failpersonlabel";
    private static final String ERROR_REASON_LABEL = "errorreasonlabel";
    private static final String DOWNLOAD_DETAIL = "downloaddetail";

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        IFormView view = this.getView();
        // The "operatetype" parameter is looked up in the enum, and getName of the match is used
        // in the heading label.
        String opname = TransferOperateTypeEnum.getTransferOperateTypeByType((String)formShowParameter.getCustomParam("operatetype")).getName();

        // The operation name is formatted with Locale.ROOT into the localized template; for
        // example, a name "X" gives "X失败，有".
        TransferPageUtil.setLblText(view, OP_NAME_LABEL, String.format(Locale.ROOT, ResManager.loadKDString("%1$s失败，有", "BatchTransferOperateResultPlugin_1", "hr-hdm-formplugin"), opname));
        // Each count or reason parameter is turned into label text with toString, so numeric
        // values passed by the opener show as text.
        TransferPageUtil.setLblText(view, SUM_PERSON_LABEL, formShowParameter.getCustomParam("sumperson").toString());
        TransferPageUtil.setLblText(view, PASS_PERSON_LABEL, formShowParameter.getCustomParam("successperson").toString());
        TransferPageUtil.setLblText(view, FAIL_PERSON_LABEL, formShowParameter.getCustomParam("failperson").toString());
        TransferPageUtil.setLblText(view, ERROR_REASON_LABEL, formShowParameter.getCustomParam("errorreason").toString());
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        Button downloadButton = this.getControl(DOWNLOAD_DETAIL);
        // Registering this plugin as the listener is what makes click below receive the button
        // event.
        downloadButton.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Button source = (Button) evt.getSource();
        // Only the download button is handled; other buttons fall through after super.click.
        if (DOWNLOAD_DETAIL.equals(source.getKey())) {
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();

            String fileName = TransferOperateTypeEnum.getTransferOperateTypeByType((String)formShowParameter.getCustomParam("operatetype")).getDetailExcelName();

            @SuppressWarnings("unchecked")
            List<JSONObject> exportDataObjectList = (List<JSONObject>) formShowParameter.getCustomParam("exportDataList");
            List<Map<String, Object>> exportDataList = new ArrayList<>();
            // Without "exportDataList" nothing is exported and no message is shown.
            if (exportDataObjectList == null) {
                return;
            }
            // getInnerMap exposes each JSONObject as the Map that HRExportDataHelper expects for
            // one data row.
            exportDataObjectList.forEach(exportData -> exportDataList.add(exportData.getInnerMap()));

            @SuppressWarnings("unchecked")
            List<JSONObject> headObjectList = (List<JSONObject>) formShowParameter.getCustomParam("headDataList");
            List<HRExportHeadObject> headDataList = new ArrayList<>();
            // Each header object supplies its columnId and columnAlias to build one export column.
            headObjectList.forEach(headObject -> headDataList.add(new HRExportHeadObject(headObject.getString("columnId"),
                    headObject.getString("columnAlias"))));

            String exportExcelUrl;
            try {
                exportExcelUrl = HRExportDataHelper.getExportExcelUrl(fileName, exportDataList, headDataList);
            } catch (IOException e) {
                // An IOException is shown as a notification and then rethrown as a system error.
                this.getView().showErrorNotification("getExportExcelUrl exception");
                throw new KDException(e, BosErrorCode.systemError);
            }
            // A null URL means no file was produced, so no download action is sent.
            if (exportExcelUrl != null) {
                IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
                // The "download" client action makes the browser fetch the generated file.
                clientViewProxy.addAction("download", exportExcelUrl);
            }
        }
    }
}
