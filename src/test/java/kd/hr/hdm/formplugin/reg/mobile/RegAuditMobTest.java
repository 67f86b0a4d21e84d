package kd.hr.hdm.formplugin.reg.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.hr.hdm.formplugin.RunnerTestSupport;

/**
 * Regularisation approval on mobile (R13), worked as the runner does on the example data.
 */
class RegAuditMobTest extends RunnerTestSupport {

    @BeforeEach
    void load() {
        start("examples/reg-data.json");
        run("load examples/reg-mobile-data.json");
    }

    @Test
    void aBatchBillShowsFourCardsAndAllRowsOnMore() {
        run("open hdm_batchregapprove_m pk=8901 status=VIEW parent=wf_approvalpage_mob");
        assertEquals("批量转正申请单", view("wf_approvalpage_mob").getState("billname", "text"));
        assertEquals("员工转正信息（5）", state("count_num", "text"));
        assertEquals(4, view("hdm_bregentrydetail").getModel().getEntryRowCount("entryentity"));
        String opened = run("rowclick entryentity 3 hdm_bregentrydetail");
        assertTrue(opened.contains("opened hdm_reginfodetail (VIEW, pk 8914) \"员工转正信息-钱七\""), opened);
        assertEquals("90天", value("probationtext"));
        run("close", "click more_btn");
        assertEquals(5, view().getModel().getEntryRowCount("entryentity"));
        assertEquals("员工转正信息（5）", state("title_label", "text"));
        run("close", "close", "open hdm_batchregapprove_m pk=8902 status=VIEW parent=wf_approvalpage_mob");
        assertEquals(false, state("more_flex", "visible"));
    }
}
