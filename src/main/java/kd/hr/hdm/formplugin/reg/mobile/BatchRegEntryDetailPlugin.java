/*
 * Receives entry rows in the custom param data as a Base64-serialized list of maps and turns each
 * map into one card entry row. The current row's bill hdm_reginfodetail is opened floating when a
 * row or the vector_enter icon is clicked. The custom param show_title decides whether a count
 * title is shown or title_flex is hidden. Each row's eid holds the source entry id, which becomes
 * the primary key of the opened bill.
 */
package kd.hr.hdm.formplugin.reg.mobile;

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

/**
 * 批量转正-移动审批-详情页
 */
public final class BatchRegEntryDetailPlugin extends AbstractMobFormPlugin implements RowClickEventListener {
    private static final String VECTOR_ENTER = "vector_enter";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Vector vectorEnter = getControl(VECTOR_ENTER);
        vectorEnter.addClickListener(this);

        // Row clicks on the card entry go to entryRowClick, which opens the same detail as the
        // vector_enter icon.
        CardEntry cardEntry = getControl("entryentity");
        cardEntry.addRowClickListener(this);

    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter fsp = getView().getFormShowParameter();
        Map<String, Object> customParams = fsp.getCustomParams();
        String data = (String)customParams.get("data");
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) SerializationUtils.deSerializeFromBase64(data);
        if (HRCollUtil.isNotEmpty(dataList)) {
            // One row is created per map, and row i is filled from map i.
            int[] rows = getModel().batchCreateNewEntryRow("entryentity", dataList.size());

            for (int i = 0; i < rows.length; i++) {
                getModel().setValue("bb_em_tid", dataList.get(i).get("bb_em_tid"), i);
                getModel().setValue("bb_po_adminorg", dataList.get(i).get("bb_po_adminorg"), i);
                // The same regcomment id goes to three reference fields, and as text to
                // agree_enum. For example, id 1001 becomes "1001".
                Object regComment = dataList.get(i).get("regcomment");
                getModel().setValue("regcomment", regComment, i);
                getModel().setValue("regcomment_agree", regComment, i);
                getModel().setValue("regcomment_notagree", regComment, i);
                getModel().setValue("agree_enum", String.valueOf(regComment), i);
                getModel().setValue("regcategory", dataList.get(i).get("regcategory"), i);
                getModel().setValue("b_effectivedate", dataList.get(i).get("b_effectivedate"), i);
                // eid keeps the source entry id that enterBillDetail later uses as the bill's
                // primary key.
                getModel().setValue("eid", dataList.get(i).get("id"), i);
            }

            Label titleLabel = getControl("title_label");
            String showTitle = (String) customParams.get("show_title");
            // Only the exact string "true" shows the count title; a missing or any other value
            // hides title_flex.
            if ("true".equals(showTitle)) {
                titleLabel.setText(ResManager.loadKDString("员工转正信息（{0}）", "BatchRegEntryDetailPlugin_0", "hr-hdm-formplugin", dataList.size()));
            } else {
                getView().setVisible(false, "title_flex");
            }

        }
    }
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        if (VECTOR_ENTER.equals(key)) {
            enterBillDetail();
        }
    }

    /**
     * Opens the bill for the entry's current row as a floating view. The caption inserts the
     * employee name from bb_em_tid.name into the caption text.
     */
    private void enterBillDetail() {
        MobileBillShowParameter bsp = new MobileBillShowParameter();
        bsp.getOpenStyle().setShowType(ShowType.Floating);
        bsp.setFormId("hdm_reginfodetail");
        bsp.setBillStatus(BillOperationStatus.VIEW);
        int entryCurrentRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObject entryRowEntity = getModel().getEntryRowEntity("entryentity", entryCurrentRowIndex);
        bsp.setPkId(entryRowEntity.getLong("eid"));
        bsp.setCaption(ResManager.loadKDString("员工转正信息-{0}", "BatchRegEntryDetailPlugin_1", "hr-hdm-formplugin", entryRowEntity.getString("bb_em_tid.name")));
        bsp.setHasRight(true);
        getView().showForm(bsp);
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        RowClickEventListener.super.entryRowClick(evt);
        EntryGrid source = (EntryGrid) evt.getSource();
        String entryKey = source.getEntryKey();
        // Only row clicks from entryentity open the detail.
        if ("entryentity".equals(entryKey)) {
            enterBillDetail();
        }
    }
}
