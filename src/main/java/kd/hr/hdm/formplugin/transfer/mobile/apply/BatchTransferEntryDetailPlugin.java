/*
 * Lists batch transfer entries handed over through custom parameters and opens the detail of any
 * one of them. afterCreateNewData decodes the Base64 "data" list and creates one entryentity row
 * per map; "show_title" decides whether the count heading appears. Tapping a card row or the enter
 * icon opens hdm_bemptransferdetail, floating and in view mode, for the current row's eid.
 */
package kd.hr.hdm.formplugin.transfer.mobile.apply;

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
 * @Deacription 调动信息界面
 */
public final class BatchTransferEntryDetailPlugin extends AbstractMobFormPlugin implements RowClickEventListener {

    /**
     * Key of the enter icon; a click on it, like a card-row click, leads to enterBillDetail.
     */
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
        // "data" must be the Base64 form of a list of maps keyed bb_em_tid, acompany, aorg,
        // transferdate and id.
        String data = (String)customParams.get("data");
        List<Map<String, Object>> dataList = (List<Map<String, Object>>)SerializationUtils.deSerializeFromBase64(data);
        // An empty or absent list leaves the entry empty and skips the title handling below.
        if (!HRCollUtil.isNotEmpty(dataList)) {
            return;
        }
        // Rows are filled by loop index i; the entry starts empty on new data, so i lines up with
        // the new rows.
        int[] rows = this.getModel().batchCreateNewEntryRow("entryentity", dataList.size());
        for (int i = 0; i < rows.length; i++) {
            this.getModel().setValue("bb_em_tid", dataList.get(i).get("bb_em_tid"), i);
            this.getModel().setValue("acompany", dataList.get(i).get("acompany"), i);
            this.getModel().setValue("aorg", dataList.get(i).get("aorg"), i);
            this.getModel().setValue("transferdate", dataList.get(i).get("transferdate"), i);
            // The source row id is kept in eid, and enterBillDetail uses it as the primary key of
            // the bill it opens.
            this.getModel().setValue("eid", dataList.get(i).get("id"), i);
        }
        Label titleLabel = (Label)this.getControl("title_label");
        String showTitle = (String)customParams.get("show_title");
        // Only the literal "true" shows the heading; any other value, including none, hides
        // title_flex. For 6 maps, the label shows 6.
        if ("true".equals(showTitle)) {
            titleLabel.setText(ResManager.loadKDString("员工调动信息（{0}）", "BatchTransferEntryDetailPlugin_0",
                    "hr-hdm-formplugin", new Object[]{dataList.size()}));
        } else {
            getView().setVisible(false, "title_flex");
        }

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();

        if (VECTOR_ENTER.equals(key)) {
            enterBillDetail();
        }
    }


    private void enterBillDetail() {
        MobileBillShowParameter bsp = new MobileBillShowParameter();
        bsp.getOpenStyle().setShowType(ShowType.Floating);
        bsp.setFormId("hdm_bemptransferdetail");
        bsp.setBillStatus(BillOperationStatus.VIEW);
        bsp.setHasRight(true);
        // Opens the row the model holds as current in entryentity; the caption adds that row's
        // employee name.
        int entryCurrentRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObject entryRowEntity = getModel().getEntryRowEntity("entryentity", entryCurrentRowIndex);
        bsp.setPkId(entryRowEntity.getLong("eid"));
        bsp.setCaption(ResManager.loadKDString("员工调动信息-{0}", "BatchTransferEntryDetailPlugin_1",
                "hr-hdm-formplugin", new Object[]{entryRowEntity.getString("bb_em_tid.name")}));
        this.getView().showForm(bsp);
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        RowClickEventListener.super.entryRowClick(evt);
        EntryGrid source = (EntryGrid)evt.getSource();
        String entryKey = source.getEntryKey();
        // Only row clicks on the entryentity card entry open a detail.
        if ("entryentity".equals(entryKey)) {
            enterBillDetail();
        }
    }
}
