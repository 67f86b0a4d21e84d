/*
 * Shows the result dialog of a batch operation. At load time it builds a centered row with a
 * success count and text and a fail count and text, all taken from custom parameters. Clicking
 * "viewdetails" exports the detail rows to Excel and starts a download. When a "failoperation<i>"
 * control is requested, a configured handler is run. The handler's class, method and parameters
 * come from "failopmap", keyed by the page-cache value stored under that control key. After the
 * handler runs, the dialog closes, and before closing it asks the view two levels up to refresh.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.mvc.cache.PageCache;
import kd.hr.hbp.business.servicehelper.HRExportDataHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.HRTypesContainer;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;

public final class TransferSecondConfirmEdit extends HRCoreBaseBillEdit {

    private static final Log logger = LogFactory.getLog(TransferSecondConfirmEdit.class);

    private final static String VIEWDETAILS = "viewdetails";

    private static final String OPFLEXPANELAP0 = "opflexpanelap0";
    private static final String OPFLEXPANELAP1 = "opflexpanelap1";
    private static final String SUCCESSFLEXPANELAP = "successflexpanelap";
    private static final String FAILFLEXPANELAP = "failflexpanelap";
    /**
     * Initial capacity of the small map that describes the injected panel.
     */
    private static final int OP_FLEX_MAP_CAPACITY = 8;

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs args) {
        super.loadCustomControlMetas(args);
        // The custom parameters are read from the show parameter here, because this runs while
        // control metadata is being loaded.
        FormShowParameter formShowParameter = (FormShowParameter) args.getSource();
        String successPerson = (String) formShowParameter.getCustomParam("successperson");
        String successOperation = (String) formShowParameter.getCustomParam("successoperation");
        String failPerson = (String) formShowParameter.getCustomParam("failperson");
        String failOperation = (String) formShowParameter.getCustomParam("failoperation");
        PageCache pageCache = new PageCache(formShowParameter.getPageId());

        // The built row is wrapped in a panel keyed opflexpanelap0. Only that wrapper's generated
        // "items" are passed on, in an entry whose id is opflexpanelap0, so they become the
        // content of that control.
        FlexPanelAp opFlexPanelAp = getPage(successPerson, successOperation, failPerson, failOperation, pageCache);
        FlexPanelAp opFlexPanelAp0 = new FlexPanelAp();
        opFlexPanelAp0.setKey(OPFLEXPANELAP0);
        opFlexPanelAp0.getItems().add(opFlexPanelAp);
        Map<String, Object> opFlexMap = new HashMap<>(OP_FLEX_MAP_CAPACITY);
        opFlexMap.put("id", OPFLEXPANELAP0);
        opFlexMap.put("items", opFlexPanelAp0.createControl().get("items"));
        args.getItems().add(opFlexMap);
    }

    @Override
    public void registerListener(EventObject arg) {
        super.registerListener(arg);
        addClickListeners(VIEWDETAILS);
    }

    @Override
    public void click(EventObject evt) {
        Control sControl = (Control) evt.getSource();
        // Only the "viewdetails" control is handled; clicks on other registered controls do
        // nothing here.
        if (VIEWDETAILS.equals(sControl.getKey())) {
            exportExcel();
        }
    }

    @Override
    public void onGetControl(OnGetControlArgs args) {
        super.onGetControl(args);
        String key = args.getKey();
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        PageCache pageCache = new PageCache(formShowParameter.getPageId());
        // The loop only checks indices below the size of failopmap. With two entries,
        // "failoperation1" matches at i=1. Its page-cache value under "failoperation1" selects the
        // failopmap entry whose classname, methodname and parameters are run. A key with an index
        // of two or more is ignored.
        if (key.contains("failoperation")) {
            Map<String, Object> failOpMap = (Map<String, Object>) formShowParameter.getCustomParam("failopmap");
            for (int i = 0; i < failOpMap.size(); i++) {
                if (key.equals("failoperation" + i)) {
                    Map<String, Object> opParam = (Map<String, Object>) failOpMap.get(pageCache.get("failoperation" + i));
                    execuOpera(opParam.get("classname").toString(), opParam.get("methodname").toString(), opParam.get("parameters"), getView());
                    return;
                }
            }
        }

    }

    private void exportExcel() {
        String excelName = (String) getView().getFormShowParameter().getCustomParam("excelname");
        logger.info("TransferSecondConfirmEdit excel name : {}", excelName);
        logger.info("TransferSecondConfirmEdit excel name : {}", excelName != null && excelName.length() >= 2 ? excelName.substring(0, 2) : excelName);
        // Export rows, column heads and file name are all taken from custom parameters set by the
        // opener of this dialog.
        List<Map<String, Object>> exportDataList = (List<Map<String, Object>>) getView().getFormShowParameter().getCustomParam("exportdatalist");
        List<HRExportHeadObject> headDataList = new ArrayList<>();
        String exportUrl;
        try {
            // The head list arrives as JSON text and is converted to HRExportHeadObject items. A
            // parse IOException stops the export as a KDException.
            headDataList = (List<HRExportHeadObject>) HRJSONUtils.cast(getView().getFormShowParameter().getCustomParam("headdatalist").toString(), List.class, HRExportHeadObject.class);
        } catch (IOException e) {
            logger.error(e);
            throw new KDException(e, BosErrorCode.systemError);
        }

        try {
            // The file name is trimmed before it is used for the export.
            exportUrl = HRExportDataHelper.getExportExcelUrl(excelName.trim(), exportDataList, headDataList);
        } catch (IOException e) {
            logger.error(e);
            throw new KDException(e, BosErrorCode.systemError);
        }

        // A download action is sent to the client only when an export URL was produced.
        if (!HRStringUtils.isEmpty(exportUrl)) {
            IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
            clientViewProxy.addAction("download", exportUrl);
        }
    }

    private void execuOpera(String className, String methodName, Object parameters, IFormView formView) {
        try {
            Class<?> cls = HRTypesContainer.getOrRegister(className);
            // The method must be declared on that class itself, since getDeclaredMethod does not
            // look at inherited ones, and it must take (Object, IFormView).
            Method method = cls.getDeclaredMethod(methodName, Object.class, IFormView.class);
            int modifiers = method.getModifiers();
            // A static method is invoked without needing an instance. Otherwise a new instance is
            // made through the no-argument constructor on every call.
            if (Modifier.isStatic(modifiers)) {
                method.invoke(cls, parameters, formView);
            } else {
                method.invoke(cls.newInstance(), parameters, formView);
            }
            // The "hdm_result" close callback is set before close() so that closing goes through
            // it. Any failure from lookup, creation or the call itself ends up as a KDException.
            getView().getFormShowParameter().setCloseCallBack(new CloseCallBack(this, "hdm_result"));
            getView().close();
        } catch (Exception e) {
            logger.error(e);
            throw new KDException(e, BosErrorCode.systemError);
        }
    }

    private FlexPanelAp getPage(String successPerson, String successOperation, String failPerson, String failOperation, PageCache pageCache) {

        FlexPanelAp opFlexPanelAp = new FlexPanelAp();
        opFlexPanelAp.setKey(OPFLEXPANELAP1);
        // The outer panel lays out the success panel, then the fail panel, in one centered row
        // that does not wrap.
        opFlexPanelAp.setDirection("row");
        opFlexPanelAp.setAlignItems("stretch");
        opFlexPanelAp.setJustifyContent("center");
        opFlexPanelAp.setWrap(false);

        FlexPanelAp successflexpanelap = createRowPanel(SUCCESSFLEXPANELAP);
        LabelAp lblSuccessPerson = createLabel("successperson", successPerson);
        // Count labels are 16 with a 5px right margin from createNumStyle. Text labels keep the 14
        // set by createLabel.
        lblSuccessPerson.setFontSize(16);
        lblSuccessPerson.setForeColor("#26B175");
        lblSuccessPerson.setStyle(createNumStyle());

        LabelAp lblSuccessOperation = createLabel("successoperation", successOperation);
        successflexpanelap.getItems().add(lblSuccessPerson);
        successflexpanelap.getItems().add(lblSuccessOperation);

        FlexPanelAp failflexpanelap = createRowPanel(FAILFLEXPANELAP);
        LabelAp lblFailPerson = createLabel("failperson", failPerson);
        lblFailPerson.setFontSize(16);
        lblFailPerson.setForeColor("#FF3737");
        lblFailPerson.setStyle(createNumStyle());
        LabelAp lblFailOperation = createLabel("failoperation", failOperation);
        failflexpanelap.getItems().add(lblFailPerson);
        failflexpanelap.getItems().add(lblFailOperation);

        opFlexPanelAp.getItems().add(successflexpanelap);
        opFlexPanelAp.getItems().add(failflexpanelap);

        return opFlexPanelAp;
    }

    private LabelAp createLabel(String key, String name) {
        LabelAp lbl = new LabelAp();
        lbl.setKey(key);
        // The plain text is wrapped as a LocaleString for the label's displayed name.
        lbl.setName(new LocaleString(name));
        lbl.setFontSize(14);
        return lbl;
    }

    /**
     * 数字标签的样式(右外边距)
     */
    private Style createNumStyle() {
        Style style = new Style();
        Margin margin = new Margin();
        margin.setRight("5px");
        style.setMargin(margin);
        return style;
    }

    /**
     * 创建row
     */
    private FlexPanelAp createRowPanel(String key) {
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey(key);
        flexPanelAp.setAlignItems("center");
        flexPanelAp.setAlignSelf("stretch");
        flexPanelAp.setJustifyContent("center");
        flexPanelAp.setDirection("row");
        return flexPanelAp;
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        // The refresh is invoked on the view two levels up, so both the parent and the grandparent
        // view must exist. That grandparent is then passed to this view's sendFormAction.
        getView().getParentView().getParentView().invokeOperation("refresh");
        getView().sendFormAction(getView().getParentView().getParentView());
    }
}
