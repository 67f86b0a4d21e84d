/*
 * Opens part-time approval forms under the mobile approval page wf_approvalpage_mob and checks
 * what they set there. For a single bill, it checks the title, the photo, the position label and
 * the org leaders. For batch bills, it checks the count label, the detail card list, the row
 * caption and the full list behind the more button.
 */
package kd.hr.hdm.formplugin.parttime.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.mvc.base.BaseView;
import kd.hr.hdm.formplugin.RunnerTestSupport;

/**
 * Part-time approval on mobile: a single and a batch bill in the stand-in approval page, as
 * the runner opens them on the example data.
 */
class ParttimeAuditMobTest extends RunnerTestSupport {

    @BeforeEach
    void load() {
        start("examples/parttime-batch-data.json");
    }

    @Test
    void aSingleBillTitlesTheApprovalPageAndTakesTheOrgsChargers() {
        run("open hdm_parttimeapprove_m pk=70011 status=VIEW parent=wf_approvalpage_mob");
        BaseView page = view("wf_approvalpage_mob");
        assertEquals("张三的兼职申请单", page.getState("billname", "text"));
        assertEquals("/images/e001.png", page.getState("imageap_photo", "url"));
        assertEquals(false, page.getState("labelap_title_position", "visible"));
        // The first porgleader entry holds charger 3206, taken from the bill's org.
        assertEquals(3206L, view().getModel().getDataEntity().getDynamicObjectCollection("porgleader").get(0).getLong("fbasedataid_id"));
    }

    @Test
    void aBatchBillShowsFourCardsAndAllRowsOnMore() {
        run("open hdm_batchparttimeapprove_m pk=7007 status=VIEW parent=wf_approvalpage_mob");
        assertEquals("批量兼职申请单", view("wf_approvalpage_mob").getState("billname", "text"));
        assertEquals("员工兼职信息（6）", state("count_num", "text"));
        // With six rows the more area is never given a visible state, so it reads null; bill 7001
        // below sets it to false.
        assertNull(state("more_flex", "visible"));
        // Only four of the six rows show as cards.
        assertEquals(4, view("hdm_bparttimedetail").getModel().getEntryEntity("entryentity").size());
        assertTrue(run("rowclick entryentity 3 hdm_bparttimedetail").contains("\"员工兼职信息-赵主管\""));
        // Closing the row page and clicking more_btn opens a form with all six rows.
        run("close", "click more_btn");
        assertEquals(6, view().getModel().getEntryEntity("entryentity").size());
        assertEquals("员工兼职信息（6）", state("title_label", "text"));
        run("close", "close", "open hdm_batchparttimeapprove_m pk=7001 status=VIEW parent=wf_approvalpage_mob");
        assertEquals(false, state("more_flex", "visible"));
        assertEquals(2, view("hdm_bparttimedetail").getModel().getEntryEntity("entryentity").size());
    }
}
