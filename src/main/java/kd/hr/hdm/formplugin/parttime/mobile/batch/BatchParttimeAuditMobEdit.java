/*
 * Renders the mobile audit view of a batch part-time application. Before binding, it hides the
 * applicant image in the parent workflow header, shifts a header panel with a 6px left margin, and
 * sets a fixed "batch part-time application" title. After binding, it shows the total entry count,
 * embeds the hdm_bparttimedetail form in entrycardflex in view mode with up to four rows, and
 * hides the "all" link when there are fewer than five rows. Tapping more_btn opens the same form
 * as a modal with every row. Rows travel to the child form as a Base64-serialised list of id maps
 * under the key data.
 */
package kd.hr.hdm.formplugin.parttime.mobile.batch;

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

public final class BatchParttimeAuditMobEdit extends AbstractMobBillPlugIn {
    private static final String LBL_DOWN = "lbl_down";
    private static final String LBL_UP = "lbl_up";
    private static final String VECTOR_DOWN = "vector_down";
    private static final String VECTOR_UP = "vector_up";
    private static final String PANEL_DOWN = "panel_down";
    private static final String PANEL_UP = "panel_up";
    private static final String MORE_FIELD_FLEX1 = "more_field_flex1";
    /**
     * 兼职详情跳到全量
     */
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

        Label moreBtn = this.getControl(MORE_BTN);
        moreBtn.addClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The parent header is changed only when it has a billname label, which identifies the
        // workflow layout this styling targets.
        IFormView wfMobView = this.getView().getParentView();
        if (!Objects.isNull(wfMobView)) {
            Label billNameLab = wfMobView.getControl("billname");
            if (!Objects.isNull(billNameLab)) {
                wfMobView.setVisible(Boolean.FALSE, "applierimg");
                // The nested maps build a custom style of the form s, then m, then l = 6px, which
                // updateControlMetadata applies to flexpanelap4. The mapping to a left margin
                // comes from the variable names.
                Map<String, Object> customStyles = Maps.newHashMapWithExpectedSize(4);
                Map<String, Object> style = Maps.newHashMapWithExpectedSize(1);
                Map<String, Object> margin = new HashMap<>();
                margin.put("l", "6px");
                style.put("m", margin);
                customStyles.put("s", style);
                wfMobView.updateControlMetadata("flexpanelap4", customStyles);
                billNameLab.setText(ResManager.loadKDString("批量兼职申请单",
                    "BatchParttimeAuditMobEdit_0", "hr-hdm-formplugin",
                    new Object[0]));
                // The parent view was modified, so its changes must be sent through this view's
                // response to be shown.
                this.getView().sendFormAction(wfMobView);
            }
        }
    }

    @Override
    public void afterBindData(EventObject object) {
        super.afterBindData(object);
        setDefaultControl();
    }

    /**
     * 设置默认显示内容
     */
    private void setDefaultControl() {
        // The count label shows every entry row, even though the embedded card below holds at most
        // four.
        int entryRowCount = this.getModel().getEntryRowCount("entryentity");
        Label countNum = this.getControl("count_num");
        countNum.setText(ResManager.loadKDString("员工兼职信息（{0}）",
            "BatchParttimeAuditMobEdit_1", "hr-hdm-formplugin",
            new Object[]{entryRowCount}));
        // With 3 rows, all 3 appear in the card and the link is hidden. With 6 rows, the card
        // shows rows 0 to 3 and the link stays visible. With exactly 4 rows, all appear and the
        // link is hidden too.
        if (entryRowCount < 5) {
            // 当数据小于5条的时候隐藏 “全部>”
            this.getView().setVisible(Boolean.FALSE, "more_flex");
        }
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        // 遍历单据体 获取前4条信息赋值给卡片容器
        Map<String, Object> customMap = Maps.newHashMap();
        List<Map<String, Object>> dataList = Lists.newArrayList();
        // Every row is visited, but only indexes 0 to 3 are copied. Each map carries employee,
        // company and admin-org ids, the effective date, and the entry row id that the child form
        // later opens as a detail record.
        for (int i = 0; i < entryEntity.size(); i++) {
            if (i < 4) {
                DynamicObject dy = entryEntity.get(i);
                Map<String, Object> entryMap = Maps.newHashMap();
                entryMap.put("bb_em_tid", dy.getLong("bb_em_tid.id"));
                entryMap.put("acompany", dy.getLong("acompany.id"));
                entryMap.put("ba_po_adminorg", dy.getLong("ba_po_adminorg.id"));
                entryMap.put("b_effectivedate", dy.getDate("b_effectivedate"));
                entryMap.put("id", dy.getLong("id"));
                dataList.add(entryMap);
            }
        }
        MobileFormShowParameter fsp = new MobileFormShowParameter();
        fsp.setFormId("hdm_bparttimedetail");
        // 前端内嵌到父页面容器
        fsp.getOpenStyle().setShowType(ShowType.InContainer);
        fsp.getOpenStyle().setTargetKey("entrycardflex");
        fsp.setStatus(OperationStatus.VIEW);

        // With no entry rows, the child form is never shown and entrycardflex stays empty.
        if (!HRCollUtil.isEmpty(dataList)) {
            customMap.put("data", SerializationUtils.serializeToBase64(dataList));
            // The string false tells the child form to hide its own title block, because this page
            // already shows the count label.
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
        // Only more_btn has handling. Clicks on the expand and collapse labels, panels and vectors
        // fall to the default branch, which does nothing.
        switch (key) {
            case MORE_BTN:
                DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
                // 遍历单据体 获取全部信息赋值给弹出页面
                Map<String, Object> customMap = Maps.newHashMap();
                List<Map<String, Object>> dataList = Lists.newArrayList();
                // Unlike the embedded card, the modal receives every row, so its row count matches
                // the count label.
                for (DynamicObject dy : entryEntity) {
                    Map<String, Object> entryMap = Maps.newHashMap();
                    entryMap.put("bb_em_tid", dy.getLong("bb_em_tid.id"));
                    entryMap.put("acompany", dy.getLong("acompany.id"));
                    entryMap.put("ba_po_adminorg", dy.getLong("ba_po_adminorg.id"));
                    entryMap.put("b_effectivedate", dy.getDate("b_effectivedate"));
                    entryMap.put("id", dy.getLong("id"));
                    dataList.add(entryMap);
                }
                MobileFormShowParameter fsp = new MobileFormShowParameter();
                fsp.setFormId("hdm_bparttimedetail");
                OpenStyle openStyle = new OpenStyle();
                // 弹出窗口
                openStyle.setShowType(ShowType.Modal);
                // An empty StyleCss is attached as the inline style of the modal open style.
                StyleCss styleCss = new StyleCss();
                openStyle.setInlineStyleCss(styleCss);
                fsp.setOpenStyle(openStyle);
                fsp.setStatus(OperationStatus.VIEW);
                if (!HRCollUtil.isEmpty(dataList)) {
                    customMap.put("data", SerializationUtils.serializeToBase64(dataList));
                    // The string true makes the child form show its own title with the row count,
                    // since the modal has no surrounding header.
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
