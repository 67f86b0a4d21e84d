/*
 * Exercises the employee's own regularisation request forms, acting as a chosen user against
 * reg-data.json. Opening a self-help form fills the request from the user's own employee and then
 * applies the checks on trial, leaving and licence. The supplement form is also checked as an HR
 * user sees it. The opened-form count from Forms shows that a refused open leaves no form behind.
 */
package kd.hr.hdm.formplugin.reg.web.applybill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.formplugin.RunnerTestSupport;
import standin.Forms;

/**
 * An employee's own regularisation request on the web, worked as the runner does on the
 * example data.
 */
class WebRegSelfHelpTest extends RunnerTestSupport {

    @BeforeEach
    void load() {
        start("examples/reg-data.json");
        // Unless a test switches user, it acts as user 1002, whose employee is 3001.
        run("user 1002");
    }

    @Test
    void anEmployeeOnTrialFillsAndSubmitsTheirRequest() {
        // Opening the v2 form fills the user's employee, bill type 1, number and probation text,
        // and embeds a tutor list in viewtutorflex.
        String opened = run("open hdm_regselfhelpbill_v2");
        assertTrue(opened.contains("opened bos_list of hdm_emptutorv2_ly (ADDNEW, in viewtutorflex)") && opened.contains("7001 | 周九 | E3007"), opened);
        assertEquals(3001L, ((DynamicObject) value("bb_em_tid")).getLong("id"));
        assertEquals("1", value("regbilltype"));
        assertEquals("E3001", value("number"));
        assertEquals("6个月", value("probationtext"));
        run("set worksum 完成了三个项目");
        // Submitting opens a submitted page. Once it is closed, the bill is shown in VIEW with
        // status B and the matching status caption.
        assertTrue(run("click bar_submit").contains("opened hdm_reg_self_submited_pc (VIEW)"));
        run("close");
        assertEquals("转正申请 - 张三", view().getTitle());
        assertEquals(OperationStatus.VIEW, view().getFormShowParameter().getStatus());
        assertEquals("B", value("billstatus"));
        assertEquals("已提交", ((Map<?, ?>) state("lbregstatusremark", "metadata")).get("caption"));
    }

    @Test
    void theLicenceRefusesTheFirstFormUnlessOpenedFromTheWorkflow() {
        // The older self-help form is refused by the licence, so the count of opened forms is
        // unchanged.
        int before = Forms.opened().size();
        assertTrue(run("open hdm_regselfhelpbill").contains("! 您的许可校验异常，无法发起转正，请联系系统管理员确认许可信息。"));
        assertEquals(before, Forms.opened().size());
        // Opens with SCENE=approve go ahead, and the flowchart uses each bill's own form: 8006
        // under hdm_regselfhelpbill and 8002 under hdm_regbasebill.
        run("open hdm_regselfhelpbill pk=8006 status=VIEW SCENE=approve");
        assertEquals("ZZ-006", value("billno"));
        assertTrue(run("click bar_viewflowchart").contains("opened workflow flowchart of hdm_regselfhelpbill (bill 8006)"));
        run("open hdm_regselfhelpbill pk=8002 status=VIEW SCENE=approve");
        assertTrue(run("click bar_viewflowchart").contains("opened workflow flowchart of hdm_regbasebill (bill 8002)"));
    }

    @Test
    void onlyAnEmployeeStillOnTrialMayApply() {
        // User 1004 has left, so opening gives a confirm, the trial start date stays empty and
        // Cancel closes the form. User 1003 is already regular, and user 1006 is in a leaving
        // process.
        run("user 1004");
        assertTrue(run("open hdm_regselfhelpbill_v2").contains("confirm [reg_self_validate_bullet_frame]: 您已离职导致无法继续发起转正申请。"));
        assertNull(value("trialstartdate"));
        assertTrue(run("answer Cancel").contains("closed hdm_regselfhelpbill_v2"));
        run("user 1003");
        assertTrue(run("open hdm_regselfhelpbill_v2").contains("您已是正式员工，无需发起转正申请。"));
        run("user 1006");
        assertTrue(run("open hdm_regselfhelpbill_v2").contains("离职流程中的员工不允许发起转正申请。"));
    }

    @Test
    void hrSupplementsABillSentBackToTheEmployee() {
        run("user 1001");
        // User 1001 opening self-service bill 8006 in EDIT gets a tip that the employee must
        // resubmit. The attachment is hidden and the flowchart button has no visible state set.
        assertTrue(run("open hdm_regselfhelp_supply pk=8006 status=EDIT").contains("tip: 该单据是通过“员工自助”申请，需由员工本人核实后重新提交单据。"));
        assertEquals(false, state("attachment", "visible"));
        assertNull(state("bar_viewflowchart", "visible"));
        assertEquals("M", value("probationunitex"));
        // For bill 8002 the flowchart button is shown.
        run("open hdm_regselfhelp_supply pk=8002 status=VIEW");
        assertEquals(true, state("bar_viewflowchart", "visible"));
    }
}
