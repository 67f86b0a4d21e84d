/*
 * Opens the mobile transfer approval forms inside the mobile approval page. It checks what each
 * form sets on that parent page and on its embedded sub-forms. That covers a title built from the
 * employee and bill kind, hidden panels, the description link, the contract sub-form and the batch
 * preview. A last test works the user's own mobile request form and the ranked list of their
 * bills. title reads the parent page's billname text, so it means something only after a form has
 * been opened with that parent.
 */
package kd.hr.hdm.formplugin.transfer.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.formplugin.RunnerTestSupport;

/**
 * Transfer on mobile: the approval views in the stand-in mobile approval page, worked as the
 * runner does on the example data.
 */
class TransferMobileTest extends RunnerTestSupport {

    @BeforeEach
    void load() {
        start("examples/mytransfer-data.json");
    }

    private static Object title() {
        return view("wf_approvalpage_mob").getState("billname", "text");
    }

    @Test
    void anApprovalTitlesItsPageAndShowsTheHeadPageReadOnly() {
        String opened = run("open hdm_transferapprove_m pk=5101 status=VIEW parent=wf_approvalpage_mob");
        assertTrue(opened.contains("opened hdm_transferlayout_head_m (VIEW, pk 5101, in headpanel"), opened);
        assertEquals("张三的调动申请单", title());
        assertEquals(false, state("jobinfopanel", "visible"));
        assertEquals(false, state("ajoborg", "visible"));
        // Before the click, the description link's visibility is left unset (null). For bill 5102
        // it is explicitly set to hidden.
        assertNull(view("hdm_transferlayout_head_m").getState("descriptionvector", "visible"));
        assertTrue(run("click descriptionvector hdm_transferlayout_head_m").contains("opened hdm_transferdescription_m (VIEW, pk 5101"));
        run("open hdm_transferapprove_m pk=5102 status=VIEW parent=wf_approvalpage_mob");
        assertEquals(false, view("hdm_transferlayout_head_m").getState("descriptionvector", "visible"));
    }

    @Test
    void theTitleFollowsTheOriginatorAndTheSecondSubmit() {
        run("open hdm_transferapprove_m pk=5102 status=VIEW parent=wf_approvalpage_mob");
        // The bill kind in the title follows each bill's own data. Two bills of one employee read
        // as out and in, and three of another read as in, out and out.
        assertEquals("李四的调出申请单", title());
        run("open hdm_transferapprove_m pk=5103 status=VIEW parent=wf_approvalpage_mob");
        assertEquals("李四的调入申请单", title());
        run("open hdm_transferapprove_m pk=5104 status=VIEW parent=wf_approvalpage_mob");
        assertEquals("王五的调入申请单", title());
        run("open hdm_transferapprove_m pk=5105 status=VIEW parent=wf_approvalpage_mob");
        assertEquals("王五的调出申请单", title());
        run("open hdm_transferapprove_m pk=5106 status=VIEW parent=wf_approvalpage_mob");
        assertEquals("王五的调出申请单", title());
    }

    @Test
    void theV2ApprovalTitlesOnlyApplicationsAndKeepsTheOrgsJobControl() {
        String opened = run("open hdm_transferapprove_mv2 pk=5101 status=VIEW parent=wf_approvalpage_mob");
        assertEquals("张三的调动申请单", title());
        // The v2 form passes the org's job-control flag as a custom parameter, true for 5101 and
        // false for 5102. Unlike the first form, it titles both bills as a plain transfer
        // application.
        assertEquals(true, view().getFormShowParameter().getCustomParam("evaluationjobisctr"));
        assertTrue(opened.contains("opened hspm_contractinfo_mly (VIEW, pk 7102, in oldcontractcontent)"), opened);
        assertEquals(false, state("tipsalary", "visible"));
        run("open hdm_transferapprove_mv2 pk=5102 status=VIEW parent=wf_approvalpage_mob");
        assertEquals("张三的调动申请单", title());
        assertEquals(false, view().getFormShowParameter().getCustomParam("evaluationjobisctr"));
    }

    @Test
    void aBatchApprovalPreviewsFourCardsAndOpensARowsBill() {
        String opened = run("open hdm_transferbatchapprove_m pk=6201 status=VIEW parent=wf_approvalpage_mob");
        assertTrue(opened.contains("opened hdm_btransferdetail (VIEW, in entrycardflex"), opened);
        assertEquals("批量调动申请单", title());
        assertEquals(false, view("wf_approvalpage_mob").getState("applierimg", "visible"));
        // Five employee rows are counted, but the preview card holds only four. The visibility of
        // more_flex is left unset here, while bill 6202 hides it.
        assertEquals("员工调动信息（5）", state("count_num", "text"));
        assertNull(state("more_flex", "visible"));
        assertEquals(4, view("hdm_btransferdetail").getModel().getEntryRowCount("entryentity"));
        assertEquals(false, view("hdm_btransferdetail").getState("title_flex", "visible"));
        // Clicking a preview row opens that row's own employee detail, with the employee's name in
        // the caption.
        assertTrue(run("rowclick entryentity 1 hdm_btransferdetail").contains("opened hdm_bemptransferdetail (VIEW, pk 5402) \"员工调动信息-李四\""));
        // After closing the detail, more_btn shows all five rows and repeats the count in
        // title_label.
        run("close", "click more_btn");
        assertEquals(5, view().getModel().getEntryRowCount("entryentity"));
        assertEquals("员工调动信息（5）", state("title_label", "text"));
        run("open hdm_transferbatchapprove_m pk=6202 status=VIEW parent=wf_approvalpage_mob");
        assertEquals(false, state("more_flex", "visible"));
    }

    @Test
    void aMobileRequestIsTheUsersOwnAndItsListRanksByStatus() {
        String opened = run("user 1002", "open hdm_mytransferbill_mob");
        assertTrue(opened.contains("opened hspm_contractinfo_mly (VIEW, pk 7102, in oldcontractcontent)"), opened);
        // Originator 3 and employee 3001 are filled in for user 1002 when the form opens.
        assertEquals("3", value("originator"));
        assertEquals(3001L, ((DynamicObject) value("bb_em_tid")).getLong("id"));
        assertEquals(false, state("tipsalary", "visible"));
        // The salary tip appears only once isshowsalary is set.
        run("set isshowsalary true");
        assertEquals(true, state("tipsalary", "visible"));
        // Saving switches the form to VIEW and gives it a pk, and that new bill is expected first
        // in the ranking below.
        assertTrue(run("click btn_save").contains("operation mysave {origin=my}: success"));
        assertEquals("VIEW", view().getFormShowParameter().getStatus().name());
        Object saved = view().getPkId();
        String list = run("click btn_list");
        assertTrue(list.contains("operation transfer_list {origin=my}: cancelled"), list);
        // Each id must appear before the next one in the list text, and the bills numbered DD-101
        // and DD-208 must be absent.
        Object[] ranked = {saved, 5207, 5201, 5202, 5203, 5209, 5106, 5204, 5206, 5205};
        for (int i = 1; i < ranked.length; i++) {
            assertTrue(list.indexOf("  " + ranked[i - 1] + " |") < list.indexOf("  " + ranked[i] + " |"), list);
        }
        assertFalse(list.contains("DD-101") || list.contains("DD-208"), list);
        assertTrue(run("link 5207").contains("opened hdm_mytransferbill (VIEW, pk 5207)"));
    }
}
