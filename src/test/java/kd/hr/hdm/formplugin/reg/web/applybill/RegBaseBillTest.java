/*
 * Exercises the HR regularisation bill hdm_regbasebill and its dialogs by opening bills from
 * reg-data.json with given pk, status and parameters. Each test sets fields and clicks buttons,
 * then checks model values, control states, stored rows and the runner output. The field rules are
 * shown in sequence: the comment drives the category, the category and effective date drive each
 * other, and the postponement length drives the derived dates. Employee, licence and status checks
 * are shown to cancel operations before anything is stored.
 */
package kd.hr.hdm.formplugin.reg.web.applybill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.formplugin.RunnerTestSupport;

/**
 * The HR regularisation bill and its dialogs, worked as the runner does on the example data.
 */
class RegBaseBillTest extends RunnerTestSupport {

    /**
     * Every test starts from reg-data.json loaded afresh.
     */
    @BeforeEach
    void load() {
        start("examples/reg-data.json");
    }

    /**
     * Returns the id of a base-data field in the current model, or 0 when the field is empty, so
     * that assertions can compare ids without null checks.
     */
    private static long id(String field) {
        DynamicObject value = (DynamicObject) value(field);
        return value == null ? 0L : value.getLong("id");
    }

    @Test
    void aStoredBillIsShownFilledSavedAndSubmitted() {
        run("open hdm_regbasebill pk=8001 status=EDIT");
        assertEquals("转正申请 - 张三", view().getFormShowParameter().getCaption());
        assertEquals("ZZ-001", state("billnolabel", "text"));
        assertEquals("暂存", ((Map<?, ?>) state("lbregstatus", "metadata")).get("caption"));
        assertEquals("6个月", value("probationtext"));
        assertEquals("周九", value("tutor"));
        assertEquals(true, state("chargepanel", "visible"));
        // The tips command on the superior image opens a business card built from the superior's
        // relation id, name and number.
        assertTrue(run("tips superiorimage hdm_regbasebill").contains("opened hdm_regbusinesscard (ADDNEW, {empposrel=5005, name=钱七, number=E3005})"));
        // Setting the comment to 1010 and an effective date, then saving, switches the form to
        // VIEW and writes category 1010 to stored row 8001. The approval record panel is then
        // keyed by the bill id.
        run("set regcomment 1010", "set b_effectivedate 2027-01-01", "click bar_save");
        assertEquals(OperationStatus.VIEW, view().getFormShowParameter().getStatus());
        assertEquals(1010L, row("hdm_regbasebill", 8001).getLong("regcategory_id"));
        assertEquals("8001", state("approvalrecordap", "businesskey"));
        // Submitting stores billstatus B and restyles the status label with a new caption and
        // colour.
        run("click bar_submit");
        assertEquals("B", row("hdm_regbasebill", 8001).getString("billstatus"));
        assertEquals("已提交", ((Map<?, ?>) state("lbregstatus", "metadata")).get("caption"));
        assertEquals("#276FF5", ((Map<?, ?>) state("lbregstatus", "metadata")).get("forecolor"));
    }

    @Test
    void theEmployeePickerNeedsTheOrgAndKeepsToPermittedOrgs() {
        run("open hdm_regbasebill");
        // The employee picker is cancelled with an error until an HR management org has been
        // entered.
        assertTrue(run("f7 bb_em_tid").contains("cancelled\n  error: 请先录入“人事管理组织”，再添加人员。"));
        // After the org is set and the permission is changed with revoke, the picker filters
        // assignments on adminorg [202]. People of other admin orgs drop out of the picker.
        run("set org 10", "revoke 1001 hdm_regbasebill.adminorg 202");
        String picker = run("f7 bb_em_tid");
        assertTrue(picker.contains("filter hrpi_assignment.adminorg in [202]") && picker.contains("3006 孙八"), picker);
        assertFalse(picker.contains("3001 张三") || picker.contains("3002 李四"), picker);
    }

    @Test
    void theLicenceRefusesAPickedOrPassedEmployee() {
        run("open hdm_regbasebill", "set org 10");
        // The comment field starts disabled. After the refused pick it ends up enabled, even
        // though the employee field has been cleared.
        assertEquals(false, state("regcomment", "enable"));
        // Picking employee 3001 fails the licence check, so the employee and trial start date are
        // cleared. The position 301 from the pick stays, and the person card is hidden.
        String refused = run("set bb_em_tid 3001");
        assertTrue(refused.contains("error: 当前许可不支持为员工“张三”办理转正业务，请联系管理员。"), refused);
        assertNull(value("bb_em_tid"));
        assertNull(value("trialstartdate"));
        assertEquals(301L, id("ba_po_position"));
        assertEquals(false, state("personinfocard", "visible"));
        assertEquals(true, state("regcomment", "enable"));
        // Passing the employee as an open parameter with := hits the same check. The org passed
        // alongside it is kept, while the employee is dropped.
        assertTrue(run("open hdm_regbasebill bb_em_tid:=3001 org.id:=10").contains("当前许可不支持为员工“张三”"));
        assertEquals(10L, id("org"));
        assertNull(value("bb_em_tid"));
    }

    @Test
    void theCommentTheCategoryAndTheDatesFollowEachOther() {
        // Comment 1010 shows the effective date and makes it required. It also limits the category
        // picker to group 1010, which holds categories 1010 and 1020.
        run("open hdm_regbasebill pk=8001 status=EDIT", "set regcomment 1010");
        assertEquals(true, state("b_effectivedate", "visible"));
        assertEquals(true, state("b_effectivedate", "mustinput"));
        assertTrue(run("f7 regcategory").contains("filter group = 1010\n  1010 正常转正\n  1020 提前转正\n"));
        // The category follows the date: 2027-01-01 gives 1010 and the earlier 2026-12-20 gives
        // 1020. Setting the date to null then leaves 2026-12-20 in place.
        run("set b_effectivedate 2027-01-01");
        assertEquals(1010L, id("regcategory"));
        run("set b_effectivedate 2026-12-20");
        assertEquals(1020L, id("regcategory"));
        run("set b_effectivedate null");
        assertEquals("2026-12-20", String.format("%tF", value("b_effectivedate")));
        // Choosing category 1030 sets the comment to 1030, hides the effective date and makes the
        // postponement required, with unit M. Saving without a postponement fails.
        run("set regcategory 1030");
        assertEquals(1030L, id("regcomment"));
        assertEquals(false, state("b_effectivedate", "visible"));
        assertEquals(true, state("postponeprobation", "mustinput"));
        assertEquals("M", value("postponeprobationunit"));
        assertTrue(run("click bar_save").contains("error: 请填写“申请延长试用期”。"));
        // A postponement of 2 months gives postponedate 2027-03-01 and an extended probation of 8
        // months, the stored 6 plus 2.
        run("set postponeprobation 2");
        assertEquals("2027-03-01", String.format("%tF", value("postponedate")));
        assertEquals("8个月", value("probationexview"));
    }

    @Test
    void aDeletedOrDepartedEmployeeStopsEveryOperation() {
        // Bill 8004's employee data has been deleted, so save is cancelled. Bill 8005's employee
        // has left, so submit is cancelled and the stored status stays A.
        run("open hdm_regbasebill pk=8004 status=EDIT");
        assertTrue(run("click bar_save").contains("error: 操作失败，人员数据已被删除，可能是入职撤回导致，请检查数据。\n  operation save: cancelled"));
        run("open hdm_regbasebill pk=8005 status=EDIT");
        assertTrue(run("click bar_submit").contains("error: 操作失败，该员工已离职。\n  operation submit: cancelled"));
        assertEquals("A", row("hdm_regbasebill", 8005).getString("billstatus"));
    }

    @Test
    void terminatingChecksTheReasonAndRunsOnTheStoredBill() {
        // Terminate opens hdm_regtermconfirm, where a 256-character reason is rejected and a
        // 255-character one accepted.
        run("open hdm_regbasebill pk=8001 status=VIEW", "click bar_term");
        assertEquals("hdm_regtermconfirm", view().getFormShowParameter().getFormId());
        run("set termreason " + "长".repeat(256));
        assertTrue(run("click btnok").contains("error: 字段“终止流程原因”输入长度应小于255字符。"));
        run("set termreason " + "长".repeat(255));
        // On acceptance, the terminate operation runs on stored bill 8001, then the bill refreshes
        // and the dialog closes.
        String terminated = run("click btnok");
        assertTrue(terminated.contains("operation donothing_terminate on hdm_regbasebill [8001]: success")
            && terminated.contains("success: 终止成功。\n  operation refresh: success\n  closed hdm_regtermconfirm"), terminated);
    }

    @Test
    void remindingListsTheApproversOrTellsWhyNot() {
        // On bill 8002, remind opens a dialog that already names the pending approver. On 8003 the
        // process has ended, so only a message appears, and on 8001 there is a
        // workflow-information tip.
        run("open hdm_regbasebill pk=8002 status=VIEW");
        assertTrue(run("click bar_wfremind").contains("opened hdm_wfremind (ADDNEW, {user=钱七})"));
        assertEquals("钱七", value("user"));
        run("set remindreason 请尽快审批");
        assertTrue(run("click btnok").contains("{remindreason=请尽快审批, currbizappid=hdm}\n  success: 催办成功"));
        run("open hdm_regbasebill pk=8003 status=VIEW");
        assertTrue(run("click bar_wfremind").contains("message: 流程已结束，没有可催办的审批人。"));
        run("open hdm_regbasebill pk=8001 status=VIEW");
        assertTrue(run("click bar_wfremind").contains("tip: 流程信息异常。"));
    }

    @Test
    void theSidePanelAndTheButtonsFollowHowTheBillIsOpened() {
        // A new bill, and one opened with showway=hstc, both keep the right side panel hidden.
        run("open hdm_regbasebill");
        assertEquals(false, state("rightmainpanel", "visible"));
        run("open hdm_regbasebill pk=8001 showway=hstc status=EDIT");
        assertEquals(false, state("rightmainpanel", "visible"));
        // Opening from a workflow task, with taskdefinitionkey and businessKey, locks the category
        // and hides the title panel.
        run("open hdm_regbasebill pk=8002 taskdefinitionkey=node1 businessKey=8002");
        assertEquals(false, state("regcategory", "enable"));
        assertEquals(false, state("titlepanelflex", "visible"));
        // The list=list parameter forces VIEW and shows the side panel.
        run("open hdm_regbasebill pk=8001 list=list");
        assertEquals(OperationStatus.VIEW, view().getFormShowParameter().getStatus());
        assertEquals(true, state("rightmainpanel", "visible"));
        // Bill 8003 opened in VIEW hides both submit and remind.
        run("open hdm_regbasebill pk=8003 status=VIEW");
        assertEquals(false, state("bar_submit", "visible"));
        assertEquals(false, state("bar_wfremind", "visible"));
    }

    @Test
    void closingAsksOnlyAfterEditsToTheBusinessFields() {
        // Closing without edits closes at once. After a business field changes, closing first asks
        // the unsaved-changes question, and Yes closes the bill.
        assertTrue(run("open hdm_regbasebill pk=8001 status=EDIT", "close").contains("closed hdm_regbasebill"));
        run("open hdm_regbasebill pk=8001 status=EDIT", "set regcomment 1010");
        assertTrue(run("close").contains("confirm [bos_closeunsaved]"));
        assertTrue(run("answer Yes").contains("closed hdm_regbasebill"));
    }

    @Test
    void theRollbackDialogShowsItsTipAndReturnsTheReason() {
        // The rollback dialog shows the batch tip when its own form id is passed as true, and the
        // single tip otherwise. Confirming with a reason closes it.
        run("open hdm_regrollbackconfirm hdm_regrollbackconfirm=true");
        assertEquals(true, state("batchregtipsap", "visible"));
        assertEquals(false, state("singleregtipsap", "visible"));
        run("open hdm_regrollbackconfirm");
        assertEquals(true, state("singleregtipsap", "visible"));
        run("set termreason 数据有误");
        assertTrue(run("click btnok").contains("closed hdm_regrollbackconfirm"));
    }
}
