/*
 * Works the part-time application bill form, hdm_parttimeapplybill, through runner commands on the
 * example data: a new bill and stored bills opened by pk, field changes, a save that needs a
 * confirmation, person-card lookups, licence and employee checks, toolbar visibility by bill and
 * terminating. Each test reads results from the transcript that run returns, from model values
 * through value and view, from control states through state and from stored rows through row. The
 * second test starts from its own file and loads the shared example file after it, so stored rows
 * come in another order than in the other tests.
 */
package kd.hr.hdm.formplugin.parttime.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.formplugin.RunnerTestSupport;

/**
 * The part-time application bill, opened and worked as the runner does, on the example data.
 */
class ParttimeApplyBillEditTest extends RunnerTestSupport {

    @BeforeEach
    void load() {
        start("examples/parttime-data.json");
    }

    @Test
    void aStoredBillIsFilledLinkedAndSavedWithItsReferencesOnTheirBoid() {
        // A new bill opens with the caption for a new part-time application and action 10700102
        // already set; the underscore in the literal only groups digits.
        String opened = run("open hdm_parttimeapplybill");
        assertTrue(opened.contains("\"新增兼职申请单\""), opened);
        assertEquals(1070_0102L, ((DynamicObject) value("affaction")).getLong("id"));
        run("open hdm_parttimeapplybill pk=9001 status=EDIT");
        // Stored bill 9001 opened in EDIT shows its org label text and a QR code whose url starts
        // with JZ2.
        assertEquals("集团人力", state("lblorgview", "text"));
        assertTrue(((String) state("qrcode", "url")).startsWith("JZ2"));
        // The tips command on chargeimage brings up the hdm_partbusinesscard view, whose position
        // label is checked next.
        run("tips chargeimage");
        assertEquals("职位：", view("hdm_partbusinesscard").getState("lbl_postpattern", "text"));
        run("set ba_po_adminorg 2011", "set appdispatchnum FW-01");
        // The first save after changing admin org and dispatch number is cancelled while it waits
        // for a confirmation; answering Yes and saving again stores the bill.
        assertTrue(run("click bar_save").contains("operation save: cancelled"));
        run("answer Yes", "click bar_save");
        // The admin org set as 2011 is stored as 201, the boid the test name refers to, and the
        // remove relation as 801, both on their _id fields.
        DynamicObject saved = row("hdm_parttimeapplybill", 9001);
        assertEquals(201L, saved.getLong("ba_po_adminorg_id"));
        assertEquals(801L, saved.getLong("appremoverel_id"));
        // After the save the form is back in VIEW and offers bar_modify.
        assertEquals(OperationStatus.VIEW, view().getFormShowParameter().getStatus());
        assertEquals(true, state("bar_modify", "visible"));
    }

    @Test
    void thePersonCardTakesThePrimaryCurrentAssignmentAndPostThoughPartTimeOnesComeFirst() {
        // the part-time post 3202, stored before the example data fills it, comes before the primary post 3201,
        // as the part-time assignment 3111 comes before the primary 3101 in the data
        start("src/test/resources/parttime-post-first.json");
        // The card data must name company 110 and assignment 3101, and its labels must show the
        // primary post's org and position, so the lookup has to pick the primary row rather than
        // the first stored one.
        String opened = run("load examples/parttime-data.json", "open hdm_parttimeapplybill pk=9001 status=EDIT");
        assertTrue(opened.contains("\"company_id\":110,") && opened.contains("\"id\":3101,"), opened);
        assertEquals("销售部", state("lbladminorg", "text"));
        assertEquals("标准销售岗", state("lblposition", "text"));
    }

    @Test
    void theEmployeeNeedsAnOrgIsHiredAndIsRefusedByTheLicence() {
        run("open hdm_parttimeapplybill");
        // Picking an employee before an HR org is set is refused with a prompt to enter the
        // personnel management org first.
        assertTrue(run("f7 bb_em_tid").contains("请先录入“人事管理组织”，再添加人员。"));
        // With org 10 the picker lists employee 3001 and leaves the other person out.
        String picker = run("set org 10", "f7 bb_em_tid");
        assertTrue(picker.contains("3001 张三") && !picker.contains("李四"), picker);
        // Choosing 3001 is rejected because the licence does not cover part-time business for that
        // employee, and neither the employee nor the company is kept.
        assertTrue(run("set bb_em_tid 3001").contains("error: 当前许可不支持为员工“张三”办理兼职业务，请联系管理员。"));
        assertNull(value("bb_em_tid"));
        assertNull(value("company"));
        // Saving bill 9007 fails because the employee has left, and saving 9008 because the
        // person's data has been deleted.
        assertTrue(run("open hdm_parttimeapplybill pk=9007 status=EDIT", "click bar_save").contains("操作失败，该员工已离职。"));
        assertTrue(run("open hdm_parttimeapplybill pk=9008 status=EDIT", "click bar_save").contains("操作失败，人员数据已被删除"));
    }

    @Test
    void thePositionAndAdminOrgFillEachOtherAndTheStartDateIsChecked() {
        // Clearing the admin org also clears the position and the company.
        run("open hdm_parttimeapplybill pk=9001 status=EDIT", "set ba_po_adminorg null");
        assertNull(value("ba_po_position"));
        assertNull(value("acompany"));
        // Setting position 301 fills admin org 202 and company 120 from it and disables the job
        // field.
        run("set ba_po_position 301");
        assertEquals(202L, ((DynamicObject) value("ba_po_adminorg")).getLong("id"));
        assertEquals(120L, ((DynamicObject) value("acompany")).getLong("id"));
        assertEquals(false, state("ba_po_job", "enable"));
        // A start date before the hire date is refused with a message naming that date.
        assertTrue(run("set b_effectivedate 2024-01-01").contains("兼职开始日期应晚于或等于入职日期“2024-03-01”。"));
    }

    @Test
    void theToolbarFollowsTheStatusAndTheApprovalPageHidesTheWorkflowPanel() {
        // Bills 9006 and 9003 in VIEW show terminate (bar_discard), 9004 hides both terminate and
        // the flowchart, and 9005 shows the flowchart but not submit.
        run("open hdm_parttimeapplybill pk=9006 status=VIEW");
        assertEquals(true, state("bar_discard", "visible"));
        run("open hdm_parttimeapplybill pk=9003 status=VIEW");
        assertEquals(true, state("bar_discard", "visible"));
        assertEquals(true, state("rightmainpanel", "visible"));
        run("open hdm_parttimeapplybill pk=9004 status=VIEW");
        assertEquals(false, state("bar_discard", "visible"));
        assertEquals(false, state("bar_viewflowchart", "visible"));
        run("open hdm_parttimeapplybill pk=9005 status=VIEW");
        assertEquals(true, state("bar_viewflowchart", "visible"));
        assertEquals(false, state("bar_submit", "visible"));
        // Under the parent wf_approvalpage_bac the right main panel is hidden, on this bill and on
        // hdm_parttimesidebill with the same pk.
        run("open hdm_parttimeapplybill pk=9003 status=VIEW parent=wf_approvalpage_bac");
        assertEquals(false, state("rightmainpanel", "visible"));
        run("open hdm_parttimesidebill pk=9003 status=VIEW parent=wf_approvalpage_bac");
        assertEquals(false, state("rightmainpanel", "visible"));
    }

    @Test
    void terminateRefusesStoredAndEffectiveBillsAndEndsOthersWithAReason() {
        // Terminating stored bill 9001 is refused because it is a draft and needs no termination,
        // and 9004 is refused as not terminable.
        assertTrue(run("open hdm_parttimeapplybill pk=9001 status=VIEW", "click bar_discard").contains("“暂存”，无需终止流程。"));
        assertTrue(run("open hdm_parttimeapplybill pk=9004 status=VIEW", "click bar_discard").contains("不可终止流程。"));
        // For bill 9003 terminate opens a reason dialog; closing it without OK leaves the bill
        // status at C.
        run("open hdm_parttimeapplybill pk=9003 status=VIEW", "click bar_discard");
        assertEquals("终止原因", state("termreason", "caption"));
        run("close");
        assertEquals("C", row("hdm_parttimeapplybill", 9003).getString("billstatus"));
        // Confirming with a reason sets bill status F, part-time status -1, terminating user 1001
        // and the reason, and the toolbar swaps terminate for the flowchart.
        run("click bar_discard", "set termreason 岗位取消", "click btnok");
        DynamicObject ended = row("hdm_parttimeapplybill", 9003);
        assertEquals("F", ended.getString("billstatus"));
        assertEquals("-1", ended.getString("parttimestatus"));
        assertEquals(1001L, ended.getLong("termuser_id"));
        assertEquals("岗位取消", ended.getString("termreason"));
        assertEquals(true, state("bar_viewflowchart", "visible"));
        assertEquals(false, state("bar_discard", "visible"));
    }
}
