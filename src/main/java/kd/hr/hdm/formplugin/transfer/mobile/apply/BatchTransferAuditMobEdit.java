/*
 * Drives the mobile approval view of a batch transfer bill. Before binding, it restyles the parent
 * workflow page: it hides the applicant avatar, adds a left margin and retitles the bill. After
 * binding, it shows the number of entry rows and embeds the first four rows in entrycardflex as a
 * read-only hdm_btransferdetail form. Tapping more_btn opens the same form modally with every row.
 * Both paths flatten each row into a map, Base64-serialize the list under "data" and pass
 * "show_title".
 */
package kd.hr.hdm.formplugin.transfer.mobile.apply;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.hr.hbp.common.util.HRCollUtil;

/**
 * @Description 批量调动审批
 */
public final class BatchTransferAuditMobEdit extends AbstractMobBillPlugIn {

    /**
     * Keys of the expand/collapse labels, icons and panels and the more button; registerListener
     * registers all of them for clicks.
     */
    private static final String LBL_DOWN = "lbl_down";
    private static final String LBL_UP = "lbl_up";
    private static final String VECTOR_DOWN = "vector_down";
    private static final String VECTOR_UP = "vector_up";
    private static final String PANEL_DOWN = "panel_down";
    private static final String PANEL_UP = "panel_up";
    private static final String MORE_FIELD_FLEX1 = "more_field_flex1";
    private static final String MORE_BTN = "more_btn";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Label lblDown = this.getControl(LBL_DOWN);
        lblDown.addClickListener(this);
        Label lblUp = this.getControl(LBL_UP);
        lblUp.addClickListener(this);
        Container panelDown = this.getControl(PANEL_DOWN);
        panelDown.addClickListener(this);
        Container panelUp = this.getControl(PANEL_UP);
        panelUp.addClickListener(this);
        Vector vectorDown = this.getControl(VECTOR_DOWN);
        vectorDown.addClickListener(this);
        Vector vectorUp = this.getControl(VECTOR_UP);
        vectorUp.addClickListener(this);
        // more_btn is the only key click() acts on; clicks on the other registered controls reach
        // its default branch.
        Label moreBtn = this.getControl(MORE_BTN);
        moreBtn.addClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The header controls live on the parent workflow view. If there is no parent, or the
        // parent has no billname control, nothing is changed.
        IFormView wfMobView = this.getView().getParentView();
        if (!Objects.isNull(wfMobView)) {
            Label billNameLab = wfMobView.getControl("billname");
            if (!Objects.isNull(billNameLab)) {
                // 不显示申请人头像
                wfMobView.setVisible(false, new String[]{"applierimg"});
                // 用自定义样式去实现billName与applierName的间距
                Map<String, Object> customStyles = Maps.newHashMapWithExpectedSize(4);
                // Builds the nested map s → m → l = 6px that is passed to updateControlMetadata
                // for flexpanelap4.
                Map<String, Object> style = Maps.newHashMapWithExpectedSize(1);
                Map<String, Object> margin = new HashMap<>();
                margin.put("l", "6px");
                style.put("m", margin);
                customStyles.put("s", style);
                wfMobView.updateControlMetadata("flexpanelap4", customStyles);
                // 修改标题
                billNameLab.setText(ResManager.loadKDString("批量调动申请单", "BatchTransferAuditMobEdit_0",
                        "hr-hdm-formplugin", new Object[0]));
                // The changes above were made on the parent view, so its actions are sent
                // explicitly from this view.
                getView().sendFormAction(wfMobView);
            }
        }
    }

    @Override
    public void afterBindData(EventObject object) {
        super.afterBindData(object);
        this.setDefaultControl();
    }

    /**
     * Writes the header count and embeds a preview of up to four entries; it is called from
     * afterBindData.
     */
    private void setDefaultControl() {
        int entryRowCount = this.getModel().getEntryRowCount("entryentity");
        Label countNum = this.getControl("count_num");
        countNum.setText(ResManager.loadKDString("员工调动信息（{0}）", "BatchTransferAuditMobEdit_1",
                "hr-hdm-formplugin", new Object[]{entryRowCount}));
        // The preview holds four rows, so more_flex is needed only from five rows up. With 4 rows
        // it is hidden; with 7 rows, four are previewed and more_flex stays visible.
        if (entryRowCount < 5) {
            this.getView().setVisible(false, "more_flex");
        }

        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
        Map<String, Object> customMap = Maps.newHashMap();
        List<Map<String, Object>> dataList = Lists.newArrayList();
        for (int i = 0; i < entryEntity.size(); i++) {
            // Rows from index 4 onward are skipped, which caps the preview list at the first four
            // entries.
            if (!(i < 4)) {
                continue;
            }
            DynamicObject dy = entryEntity.get(i);
            Map<String, Object> entryMap = Maps.newHashMap();
            // Each map carries the employee, company and org ids, the transfer date and the entry
            // row id. BatchTransferEntryDetailPlugin writes these into its own entry, storing id
            // as eid.
            entryMap.put("bb_em_tid", dy.getLong("bb_em_tid.id"));
            entryMap.put("acompany", dy.getLong("acompany.id"));
            entryMap.put("aorg", dy.getLong("aorg.id"));
            entryMap.put("transferdate", dy.getDate("transferdate"));
            entryMap.put("id", dy.getLong("id"));
            dataList.add(entryMap);
        }
        // 内嵌页面参数
        MobileFormShowParameter fsp = new MobileFormShowParameter();
        fsp.setFormId("hdm_btransferdetail");
        fsp.getOpenStyle().setShowType(ShowType.InContainer);
        fsp.getOpenStyle().setTargetKey("entrycardflex");
        fsp.setStatus(OperationStatus.VIEW);
        // With no entry rows, no form is embedded. A show_title of false hides the embedded
        // heading, because count_num already labels the list.
        if (!HRCollUtil.isEmpty(dataList)) {
            customMap.put("data", SerializationUtils.serializeToBase64(dataList));
            customMap.put("show_title", "false");
            fsp.setCustomParams(customMap);
            this.getView().showForm(fsp);
        }

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        switch (key) {
            case "more_btn":
                // Unlike the preview, every entry row is passed, so the modal lists the whole
                // batch.
                DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
                Map<String, Object> customMap = Maps.newHashMap();
                List<Map<String, Object>> dataList = Lists.newArrayList();
                for (DynamicObject dy : entryEntity) {
                    Map<String, Object> entryMap = Maps.newHashMap();
                    entryMap.put("bb_em_tid", dy.getLong("bb_em_tid.id"));
                    entryMap.put("acompany", dy.getLong("acompany.id"));
                    entryMap.put("aorg", dy.getLong("aorg.id"));
                    entryMap.put("transferdate", dy.getDate("transferdate"));
                    entryMap.put("id", dy.getLong("id"));
                    dataList.add(entryMap);
                }
                MobileFormShowParameter fsp = new MobileFormShowParameter();
                fsp.setFormId("hdm_btransferdetail");
                // A new OpenStyle with an empty StyleCss replaces the default one, so the form
                // opens as a modal rather than in a container.
                OpenStyle openStyle = new OpenStyle();
                openStyle.setShowType(ShowType.Modal);
                StyleCss styleCss = new StyleCss();
                openStyle.setInlineStyleCss(styleCss);
                fsp.setOpenStyle(openStyle);
                fsp.setStatus(OperationStatus.VIEW);
                if (!HRCollUtil.isEmpty(dataList)) {
                    customMap.put("data", SerializationUtils.serializeToBase64(dataList));
                    // A show_title of true makes the modal show its own count heading.
                    customMap.put("show_title", "true");
                    fsp.setCustomParams(customMap);
                    this.getView().showForm(fsp);
                }
                break;
            default:
                break;
        }
    }
}
