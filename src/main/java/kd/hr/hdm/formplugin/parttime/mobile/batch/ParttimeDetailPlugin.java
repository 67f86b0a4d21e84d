/*
 * Shows the part-time rows passed in by the batch audit view as cards, and opens one row's full
 * part-time record on tap. When new data is created, it decodes the Base64 list from the data
 * custom parameter, creates that many entryentity rows, and copies each map's ids and date into
 * them, with the source entry id stored in eid. The show_title parameter decides between a count
 * title and a hidden title block. Both a card row click and the vector_enter icon lead to
 * enterBillDetail, which reads eid and the employee name from the current row.
 */
package kd.hr.hdm.formplugin.parttime.mobile.batch;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.util.HRCollUtil;

/***
 * @描述 批量兼职职业信息子页面
 */
public final class ParttimeDetailPlugin extends AbstractMobFormPlugin implements RowClickEventListener {
    private static final String VECTOR_ENTER = "vector_enter";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Vector vectorEnter = this.getControl(VECTOR_ENTER);
        vectorEnter.addClickListener(this);

        CardEntry cardEntry = this.getControl("entryentity");
        cardEntry.addRowClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter fsp = this.getView().getFormShowParameter();
        Map<String, Object> customParams = fsp.getCustomParams();
        // The parent always sends data as a Base64 string of a list of maps, built only when at
        // least one row exists. The unchecked cast relies on that shape.
        String data = (String) customParams.get("data");
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) SerializationUtils.deSerializeFromBase64(data);
        if (HRCollUtil.isNotEmpty(dataList)) {
            // The returned array is used only for its length. Row i is filled from the i-th map,
            // so the maps keep the parent's row order.
            int[] rows = this.getModel().batchCreateNewEntryRow("entryentity", dataList.size());
            for (int i = 0; i < rows.length; i++) {
                this.getModel().setValue("bb_em_tid", dataList.get(i).get("bb_em_tid"), i);
                this.getModel().setValue("acompany", dataList.get(i).get("acompany"), i);
                this.getModel().setValue("ba_po_adminorg", dataList.get(i).get("ba_po_adminorg"), i);
                this.getModel().setValue("b_effectivedate", dataList.get(i).get("b_effectivedate"), i);
                // The parent's id key is stored in eid. enterBillDetail later uses it as the
                // primary key of the hdm_empparttimeinfo record it opens.
                this.getModel().setValue("eid", dataList.get(i).get("id"), i);
            }
            // 设置标题
            Label titleLabel = this.getControl("title_label");
            // Any value other than the exact string true, including a missing one, hides
            // title_flex. With 7 rows and true, the title reads with 7 in the placeholder.
            String showTitle = (String) customParams.get("show_title");
            if ("true".equals(showTitle)) {
                titleLabel.setText(ResManager.loadKDString("员工兼职信息（{0}）",
                    "ParttimeDetailPlugin_0", "hr-hdm-formplugin",
                    new Object[]{dataList.size()}));
            } else {
                this.getView().setVisible(Boolean.FALSE, "title_flex");
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        if (VECTOR_ENTER.equals(key)) {
            this.enterBillDetail();
        }
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        RowClickEventListener.super.entryRowClick(evt);

        // The cast assumes the click came from an entry grid control such as the registered card
        // entry. Only clicks on entryentity open a detail.
        EntryGrid source = (EntryGrid)evt.getSource();
        String entryKey = source.getEntryKey();
        if ("entryentity".equals(entryKey)) {
            this.enterBillDetail();
        }

    }

    /**
     * Opens the record for the entry's current row as a floating view-only bill, with the
     * permission check flag set to true. The caption uses the employee name from that row.
     */
    private void enterBillDetail() {
        MobileBillShowParameter bsp = new MobileBillShowParameter();
        bsp.getOpenStyle().setShowType(ShowType.Floating);
        bsp.setFormId("hdm_empparttimeinfo");
        bsp.setBillStatus(BillOperationStatus.VIEW);
        bsp.setHasRight(true);
        // The current row index depends on the last row the user focused. For the vector_enter
        // icon, that is whatever row is current at the time of the click.
        int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObject entryRowEntity = this.getModel().getEntryRowEntity("entryentity", entryCurrentRowIndex);
        bsp.setPkId(entryRowEntity.getLong("eid"));
        bsp.setCaption(ResManager.loadKDString("员工兼职信息-{0}",
            "ParttimeDetailPlugin_1", "hr-hdm-formplugin",
            new Object[]{entryRowEntity.getString("bb_em_tid.name")}));
        this.getView().showForm(bsp);
    }
}
