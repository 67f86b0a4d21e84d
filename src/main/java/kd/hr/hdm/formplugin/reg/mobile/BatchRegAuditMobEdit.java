/*
 * Shows a batch regularization bill inside the mobile approval page. Before binding, it restyles
 * the parent workflow view's header. After binding, it sets an entry-count label and embeds form
 * hdm_bregentrydetail in container entrycardflex with the first four entry rows. The more button
 * opens that same form as a modal with every row. Both paths serialize the row maps built by
 * getDataMap to Base64 and pass them in the custom param data, together with show_title, which the
 * detail form reads to decide whether to show its own title.
 */
package kd.hr.hdm.formplugin.reg.mobile;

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
 * 批量转正-移动审批-编辑页
 */
public final class BatchRegAuditMobEdit extends AbstractMobBillPlugIn {
    /**
     * These keys name controls registered for clicks in registerListener. Of them, only MORE_BTN
     * is handled in click; the rest fall to its default branch.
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

        Label lblDown = getControl(LBL_DOWN);
        lblDown.addClickListener(this);

        Label lblUp = getControl(LBL_UP);
        lblUp.addClickListener(this);

        Container panelDown = getControl(PANEL_DOWN);
        panelDown.addClickListener(this);

        Container panelUp = getControl(PANEL_UP);
        panelUp.addClickListener(this);

        Vector vectorDown = getControl(VECTOR_DOWN);
        vectorDown.addClickListener(this);

        Vector vectorUp = getControl(VECTOR_UP);
        vectorUp.addClickListener(this);

        Label moreBtn = getControl(MORE_BTN);
        moreBtn.addClickListener(this);

    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 表单布局模板的父级视图
        IFormView wfMobView = getView().getParentView();
        // If there is no parent view, or the parent view has no billname label, all header
        // restyling below is skipped.
        if (Objects.isNull(wfMobView)) {
            return;
        }
        Label billNameLab = (Label) wfMobView.getControl("billname");
        if (Objects.isNull(billNameLab)) {
            return;
        }
        // The applier image is hidden, and the nested map s → m → l carries a 6px value into the
        // custom style metadata of flexpanelap4.
        wfMobView.setVisible(Boolean.FALSE, "applierimg");
        Map<String, Object> customStyles = Maps.newHashMapWithExpectedSize(4);
        Map<String, Object> style = Maps.newHashMapWithExpectedSize(1);
        Map<String, Object> margin = new HashMap<>();
        margin.put("l", "6px");
        style.put("m", margin);
        customStyles.put("s", style);
        wfMobView.updateControlMetadata("flexpanelap4", customStyles);
        // 修改标题文案
        billNameLab.setText(ResManager.loadKDString("批量转正申请单", "BatchRegAuditMobEdit_0", "hr-hdm-formplugin", new Object[0]));

        // The header edits were made on the parent view, so its queued actions are sent through
        // this view.
        getView().sendFormAction(wfMobView);
    }

    @Override
    public void afterBindData(EventObject object) {
        super.afterBindData(object);
        setDefaultControl();
    }


    private void setDefaultControl() {
        int entryRowCount = getModel().getEntryRowCount("entryentity");
        Label countNum = getControl("count_num");
        countNum.setText(ResManager.loadKDString("员工转正信息（{0}）", "BatchRegAuditMobEdit_1", "hr-hdm-formplugin", entryRowCount));

        // The preview holds four rows, so the more panel is needed only from five rows up. For
        // example, 4 rows are all shown and more_flex is hidden; 5 rows show rows 0–3 and leave
        // more_flex visible.
        if (entryRowCount < 5) {
            // 隐藏查看更多按钮
            getView().setVisible(false, "more_flex");
        }

        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
        Map<String, Object> customMap = Maps.newHashMap();
        List<Map<String, Object>> dataList = Lists.newArrayList();
        // Only indices 0–3 are copied; later iterations do nothing.
        for (int i = 0; i < entryEntity.size(); i++) {
            if (i < 4) {
                DynamicObject dy = entryEntity.get(i);
                Map<String, Object> entryMap = getDataMap(dy);
                dataList.add(entryMap);
            }
        }

        // The preview is embedded in the entrycardflex container in view status rather than opened
        // as a separate page.
        MobileFormShowParameter fsp = new MobileFormShowParameter();
        fsp.setFormId("hdm_bregentrydetail");
        fsp.getOpenStyle().setShowType(ShowType.InContainer);
        fsp.getOpenStyle().setTargetKey("entrycardflex");
        fsp.setStatus(OperationStatus.VIEW);

        // With no entry rows, no form is shown and entrycardflex stays empty.
        if (!HRCollUtil.isEmpty(dataList)) {
            customMap.put("data", SerializationUtils.serializeToBase64(dataList));
            // show_title is "false" because this page already shows the count in count_num, so the
            // embedded form hides its title.
            customMap.put("show_title", "false");
            fsp.setCustomParams(customMap);
            getView().showForm(fsp);
        }

    }

    /**
     * Builds the row map the detail form consumes. References are stored as ids through the ".id"
     * paths, the effective date as a Date, and the entry's own id under "id", which the detail
     * form stores as eid.
     */
    private static Map<String, Object> getDataMap(DynamicObject dy) {
        Map<String, Object> entryMap = Maps.newHashMap();
        entryMap.put("bb_em_tid", dy.getLong("bb_em_tid.id"));
        entryMap.put("bb_po_adminorg", dy.getLong("bb_po_adminorg.id"));
        entryMap.put("regcomment", dy.getLong("regcomment.id"));
        entryMap.put("regcategory", dy.getLong("regcategory.id"));
        entryMap.put("b_effectivedate", dy.getDate("b_effectivedate"));
        entryMap.put("id", dy.getLong("id"));
        return entryMap;
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        switch (key) {
            // Collects every entry row, unlike the four-row preview, and opens the detail form as
            // a modal.
            case MORE_BTN: {
                DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
                Map<String, Object> customMap = Maps.newHashMap();
                List<Map<String, Object>> dataList = Lists.newArrayList();
                for (DynamicObject dy : entryEntity) {
                    Map<String, Object> entryMap = getDataMap(dy);
                    dataList.add(entryMap);
                }

                MobileFormShowParameter fsp = new MobileFormShowParameter();
                fsp.setFormId("hdm_bregentrydetail");
                OpenStyle openStyle = new OpenStyle();
                openStyle.setShowType(ShowType.Modal);
                StyleCss styleCss = new StyleCss();
                openStyle.setInlineStyleCss(styleCss);
                fsp.setOpenStyle(openStyle);
                fsp.setStatus(OperationStatus.VIEW);

                if (!HRCollUtil.isEmpty(dataList)) {
                    customMap.put("data", SerializationUtils.serializeToBase64(dataList));
                    // show_title is "true" here, so the modal shows a title with the row count.
                    customMap.put("show_title", "true");
                    fsp.setCustomParams(customMap);
                    getView().showForm(fsp);
                }
                break;
            }
            default:
                break;

        }
    }
}
