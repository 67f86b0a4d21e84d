/*
 * Works the employee's own regularisation bill on mobile as user 1002, set in setup after both
 * data files: a new bill's defaults, editing the work summary, saving, submitting and the
 * submitted page, withdrawing, saving a sent-back bill, key events and their query right, the
 * pickers and the salary tip. The id helper reads a reference field of the current view as its id.
 */
package kd.hr.hdm.formplugin.reg.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.formplugin.RunnerTestSupport;

/**
 * Regularisation self-service on mobile, worked as the runner does on the example data.
 */
class RegSelfHelpMobTest extends RunnerTestSupport {

    @BeforeEach
    void load() {
        start("examples/reg-data.json");
        run("load examples/reg-mobile-data.json", "user 1002");
    }

    private static long id(String field) {
        // Casts the current view's value to DynamicObject, so it only fits reference fields and
        // throws on a null value.
        return ((DynamicObject) value(field)).getLong("id");
    }

    @Test
    void anEmployeeWritesSavesAndSubmitsARequest() {
        // A new bill is filled for the logged-in employee 3001 with type 1, comment and category
        // 1010, sync status -2, the mobile flag and a key-event count of 1.
        run("open hdm_regselfhelpbill_mob");
        assertEquals(3001L, id("bb_em_tid"));
        assertEquals("1", value("regbilltype"));
        assertEquals(1010L, id("regcomment"));
        assertEquals(1010L, id("regcategory"));
        assertEquals("-2", value("syncstatus"));
        assertEquals(true, value("ismobile"));
        assertEquals("张三的转正申请单", state("title", "text"));
        assertEquals("1", state("keyeventcount", "text"));
        // The work summary is edited in its own dialog and copied back into the bill on btnsave.
        run("click bar_editworksum", "set worksum 完成了三个项目", "click btnsave");
        assertEquals("完成了三个项目", value("worksum"));
        // Save reports success through an ImageWithText_m message; submit opens hdm_self_submited,
        // moves the bill to B and sets status forecolor #1BA854.
        assertTrue(run("click bar_save").contains("message (ImageWithText_m): 保存成功"));
        String submitted = run("click bar_submit");
        assertTrue(submitted.contains("opened hdm_self_submited"), submitted);
        assertEquals("B", value("billstatus"));
        assertTrue(state("status", "metadata").toString().contains("forecolor=#1BA854"));
        // The view button on the submitted page opens the v2 bill in VIEW on the same pk.
        assertTrue(run("click view hdm_self_submited").contains("opened hdm_regselfhelpbill_mobv2 (VIEW, pk " + view().getPkId()));
    }

    @Test
    void theEntryPageIsRefusedByTheLicence() {
        String opened = run("open hdm_regselfhelpentry_mob");
        // The entry page shows its caption and then the licence refusal for regularisation
        // business.
        assertTrue(opened.contains("caption 转正申请\n! 当前许可不支持为员工“张三”办理转正业务，请联系管理员。"), opened);
    }

    @Test
    void withdrawingAsksAndOnlyASubmittedBillIsWithdrawn() {
        run("open hdm_regselfhelpbill_mob", "click bar_submit");
        // Unsubmit asks for confirmation; the status stays B until Yes, then returns to A.
        assertTrue(run("click bar_unsubmit").contains("confirm [unsubmit]"));
        assertEquals("B", value("billstatus"));
        run("answer Yes");
        assertEquals("A", value("billstatus"));
        run("open hdm_regselfhelpbill_mob pk=8002 status=VIEW");
        // Bill 8002 in VIEW is refused because only submitted bills can be withdrawn, and the
        // operation is cancelled.
        assertTrue(run("click bar_unsubmit").contains("error: 只能撤销单据状态为“已提交”的单据。\n  operation unsubmit: cancelled"));
    }

    @Test
    void aBillSentBackIsAgreedOnTheExpectedDateWhenSaved() {
        // Saving the sent-back bill 8006 stores comment 1010 and an effective date equal to
        // preactualdate.
        run("open hdm_regselfhelpbill_mob pk=8006 status=EDIT", "click bar_save");
        DynamicObject bill = row("hdm_regbasebill", 8006);
        assertEquals(1010L, bill.getLong("regcomment.id"));
        assertEquals(bill.getDate("preactualdate"), bill.getDate("b_effectivedate"));
    }

    @Test
    void keyEventsAreCountedAndNeedTheQueryRightInTheApp() {
        // Adding key event 7501 and deleting it brings the count to 0 and shows the add panel.
        run("open hdm_regselfhelpbill_mob pk=8006 status=EDIT", "click keyeventaddflex", "select 7501", "click bar_delete");
        assertEquals("0", view("hdm_regselfhelpbill_mob").getState("keyeventcount", "text"));
        assertEquals(true, view("hdm_regselfhelpbill_mob").getState("addpanel", "visible"));
        // With that query right on hdm_regevent in app hssc revoked for 1002, the key-event panel
        // is hidden unless the page is opened with hraiaShowAppId=hssc.
        run("revoke 1002 hdm_regevent.47150e89000000ac hssc", "open hdm_regselfhelpbill_mob pk=8006 status=EDIT");
        assertEquals(false, state("keyeventpanel", "visible"));
        run("open hdm_regselfhelpbill_mob pk=8006 status=EDIT hraiaShowAppId=hssc");
        assertEquals(true, state("keyeventpanel", "visible"));
    }

    @Test
    void thePickersOfferTheBillsActionsAndTheActionsStatuses() {
        run("open hdm_regselfhelpbill_mob");
        // The action picker offers only 10100102; once it is chosen, the labour status picker
        // offers only status 2.
        assertTrue(run("f7 affaction").contains("filter id in [10100102]"));
        run("set affaction 10100102");
        assertTrue(run("f7 ba_e_laborrelstatus").contains("filter id in [2]\n  2 正式"));
    }

    @Test
    void theSalaryTipFollowsTheSalaryShown() {
        run("open hdm_regselfhelpbill_mobv2");
        assertEquals(false, state("tipsalary", "visible"));
        // Setting isshowsalary true opens the salary form in embed_salaryinfo and shows the salary
        // tip.
        assertTrue(run("set isshowsalary true").contains("opened hcdm_regsalary_ly (ADDNEW, in embed_salaryinfo)"));
        assertEquals(true, state("tipsalary", "visible"));
    }
}
