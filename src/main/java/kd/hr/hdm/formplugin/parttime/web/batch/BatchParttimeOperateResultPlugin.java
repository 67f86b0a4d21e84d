/*
 * Backs the modal form that reports a failed batch part-time operation and exports its details.
 * Before binding, it fills two labels from the custom parameters: the operation name resolved from
 * "operatetype", and the "failperson" count. When the download button is clicked, it turns the
 * "exportDataList" and "headDataList" parameters into an Excel file named with today's date. It
 * then tells the client to download that file.
 */
package kd.hr.hdm.formplugin.parttime.web.batch;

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
 *  批量兼职操作结果展示插件
 *
 */
public final class BatchParttimeOperateResultPlugin extends HRDynamicFormBasePlugin {
    private static final String OP_NAME_LABEL = "opnamelabel";

    private static final String FAIL_PERSON_LABEL = "failpersonlabel";
    private static final String DOWNLOAD_DETAIL = "downloaddetail";

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        IFormView view = this.getView();
        // The "operatetype" parameter must name a known operation type. Its display name is placed
        // into the localized "failed, there are" text.
        String opname = TransferOperateTypeEnum.getTransferOperateTypeByType((String)formShowParameter.getCustomParam("operatetype")).getName();
        // 操作名称
        TransferPageUtil.setLblText(view, OP_NAME_LABEL, String.format(Locale.ROOT,
                ResManager.loadKDString("%1$s失败，有", "BatchTransferOperateResultPlugin_1", "hr-hdm-formplugin"), opname));
        // 失败人数
        TransferPageUtil.setLblText(view, FAIL_PERSON_LABEL, formShowParameter.getCustomParam("failperson").toString());
    }


    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // 下载到excel按钮
        Button downloadButton = this.getControl(DOWNLOAD_DETAIL);
        // The click listener must be registered here, or click() never sees the download button.
        downloadButton.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Button source = (Button) evt.getSource();
        // Only the download button is handled, and other buttons fall through after super.click.
        if (DOWNLOAD_DETAIL.equals(source.getKey())) {
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            // 文件名称
            String fileName = String.format(Locale.ROOT, ResManager.loadKDString("导出数据_兼职人员信息操作反馈_%s", "BatchParttimeOperateResultPlugin_0",
                    "hr-hdm-formplugin", new Object[0]), HRDateTimeUtils.format(new Date(), "yyyyMMdd"));
            // 导出数据
            List<JSONObject> exportDataObjectList = (List<JSONObject>)formShowParameter.getCustomParam("exportDataList");
            List<Map<String, Object>> exportDataList = new ArrayList<>();
            // A missing export list ends the click silently, and no file is produced.
            if(exportDataObjectList == null){
                return;
            }
            exportDataObjectList.forEach(exportData -> {
                // Each JSON row is handed over as its inner map, so keys in the row maps line up
                // with the "columnId" values of the column heads.
                exportDataList.add(exportData.getInnerMap());
            });
            // 列头
            List<JSONObject> headObjectList = (List<JSONObject>)formShowParameter.getCustomParam("headDataList");
            List<HRExportHeadObject> headDataList = new ArrayList<>();
            // Each head contributes a column id and its display alias, and this list sets the
            // column order of the export.
            headObjectList.forEach(headObject -> {
                headDataList.add(new HRExportHeadObject(headObject.getString("columnId"), headObject.getString("columnAlias")));
            });

            // 生成导出文件地址
            String exportExcelUrl;
            try {
                exportExcelUrl = HRExportDataHelper.getExportExcelUrl(fileName, exportDataList, headDataList);
            } catch (IOException e) {
                this.getView().showErrorNotification("getExportExcelUrl exception");
                // The error notification is shown first, and then the IOException is rethrown as a
                // system-error KDException that aborts the click.
                throw new KDException(e, BosErrorCode.systemError, new Object[0]);
            }
            if (exportExcelUrl != null){
                // 直接下载
                IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
                clientViewProxy.addAction("download", exportExcelUrl);
            }
        }
    }
}
