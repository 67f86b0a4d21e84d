/*
 * Drives the probation staff list and the regularisation application list through runner commands,
 * then searches the returned text for row counts, filters, opened forms and messages. Before each
 * test the batch example data is loaded and hdm_probationquery is listed, so select and op
 * commands act on that list. After a command opens a form, the test closes it so that the next
 * select acts on the list again.
 */
package kd.hr.hdm.formplugin.reg.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.hr.hdm.formplugin.RunnerTestSupport;

/**
 * The probation staff list and starting regularisation from it, and the application list.
 */
class RegProbationListTest extends RunnerTestSupport {

    /**
     * Every test starts from a fresh load of reg-batch-data.json, with the probation query as the
     * current list.
     */
    @BeforeEach
    void load() {
        start("examples/reg-batch-data.json");
        run("list hdm_probationquery");
    }

    @Test
    void aBlankStatusShowsAndFiltersAsPending() {
        // Filtering on status 1010 also matches rows whose status is null, which is why the output
        // carries the extra null clause. The blank-status row 6000000003 then prints 1010 in both
        // status columns.
        String pending = run("filters hdm_regprocess.regstatus=1010");
        assertTrue(pending.contains("7 rows") && pending.contains("or hdm_regprocess.regstatus is null)"), pending);
        assertTrue(pending.contains("6000000003 | 王五 | E103 | 集团人力 | 2026-09-01 | 90 | D | 90天 | 2026-11-30 | 1010 | 1010 | "), pending);
        assertFalse(pending.contains("李四"), pending);
        // Filtering on the other status value yields a single row, against seven for the pending
        // filter.
        assertTrue(run("filters hdm_regprocess.regstatus=1020").contains("1 rows"));
        // Only the export path and file-name prefix are checked, because contains matches the text
        // up to that point.
        assertTrue(run("export").contains("download target/exports/导出列表_试用期人员_"));
    }

    @Test
    void anInquiryIsForOnePerson() {
        // With nothing selected, and with two rows selected, the inquiry operation reports an
        // error instead of opening a form.
        assertTrue(run("op regask").contains("error: 请选择要执行的数据。"));
        assertTrue(run("select 6000000001,6000000002", "op regask").contains("error: 仅能为单个试用人员发起转正问询。"));
        // A single selected row opens hdm_askperson with that row's employee and assignment ids.
        // The tutor parameter is a JSON array of tutor id and name objects.
        String asked = run("select 6000000001", "op regask");
        assertTrue(asked.contains("opened hdm_askperson (ADDNEW, {employee=3000000001, assignment=4000000001"), asked);
        assertTrue(asked.contains("tutor=[{\"tutor_id\":3000000007,\"tutor.name\":\"周九\""), asked);
        // Closing the inquiry form with true returns to the list, which then reports that the
        // inquiry was sent.
        assertTrue(run("close true").contains("success: 发送成功"));
    }

    @Test
    void oneRowOpensTheBillInProcessElseTheLicenceRefuses() {
        // Row 6000000003 already has an application bill, so that bill opens in VIEW with a tip
        // instead of a new bill being started.
        String open = run("select 6000000003", "op regapply");
        assertTrue(open.contains("opened hdm_regselfhelp_supply (VIEW, pk 8000000003"), open);
        assertTrue(open.contains("tip: 该员工已有转正申请单，已自动为您跳转。"), open);
        // Closing returns to the list so that the next select works on it.
        run("close");
        // Row 6000000008 leads to its batch bill rather than a single bill.
        assertTrue(run("select 6000000008", "op regapply").contains("opened hdm_batchregbill (VIEW, pk 8900000001"));
        run("close");
        // For 6000000001 the licence check fails and no form opens. For 6000000005 the start is
        // refused because the person has left.
        String refused = run("select 6000000001", "op regapply");
        assertTrue(refused.contains("error: 张三（E101）许可校验异常，无法发起转正，请联系系统管理员确认许可信息。"), refused);
        assertFalse(refused.contains("opened"), refused);
        assertTrue(run("select 6000000005", "op regapply").contains("error: 员工“钱七”已离职，无法发起转正申请。"));
    }

    @Test
    void severalRowsNeedOneHrOrg() {
        // Rows 6000000001 and 6000000004 belong to different HR management orgs, so a batch start
        // stops before any form opens.
        String mixed = run("select 6000000001,6000000004", "op regapply");
        assertTrue(mixed.contains("error: 选中人员的人事管理组织不一致无法批量发起转正申请。"), mixed);
        assertFalse(mixed.contains("opened"), mixed);
    }

    @Test
    void severalRowsRefusedByTheLicenceAreCountedAsFailedAndOpenNoBatchBill() {
        // With two rows both refused by the licence, the confirmation dialog still opens but its
        // data list is empty. Here sumlabel 2 counts the selected rows, incongruentlabel 2 the
        // failures and coincidentlabel 0 the passes, and each failure carries its own
        // validateDescription.
        String counted = run("select 6000000001,6000000006", "op regapply");
        assertTrue(counted.contains("opened hdm_batchregmulconfirm") && counted.contains("data=[], sumlabel=2") && counted.contains("incongruentlabel=2, coincidentlabel=0"), counted);
        assertTrue(counted.contains("\"validateDescription\":\"张三（E101）许可校验异常，无法发起转正，请联系系统管理员确认许可信息。\""), counted);
        assertTrue(counted.contains("\"validateDescription\":\"孙八（E106）许可校验异常，无法发起转正，请联系系统管理员确认许可信息。\""), counted);
        // Confirming when no rows passed opens nothing, so no batch bill form appears.
        String ok = run("click btnok");
        assertFalse(ok.contains("opened"), ok);
    }

    @Test
    void theApplicationListShowsSingleBillsAndRollsBackOneAtATime() {
        // The application list filters on mid = 0, the field that saved batch entries use to point
        // at their batch bill, and shows 3 rows.
        String list = run("list hdm_regbasebill");
        assertTrue(list.contains("3 rows") && list.contains("filter mid = 0"), list);
        // Linking bill 8000000003 opens the self-help supplement form, while linking 8000000002
        // opens the HR bill.
        assertTrue(run("link 8000000003").contains("opened hdm_regselfhelp_supply"));
        run("close");
        assertTrue(run("link 8000000002").contains("opened hdm_regbasebill (ADDNEW, pk 8000000002"));
        run("close");
        // Rolling back two bills at once is refused. For a single bill the reason dialog passes
        // termreason to the rollback operation along with currbizappid hdm.
        assertTrue(run("select 8000000002,8000000003", "op rollbackvalidate").contains("error: 为防止误操作，撤回不支持批量操作"));
        run("select 8000000002", "op rollbackvalidate", "set termreason 信息有误");
        assertTrue(run("click btnok").contains("operation rollback {termreason=信息有误, currbizappid=hdm}: success"));
        // Reminding on bill 8000000003 gives a workflow-information tip. On 8000000002 it opens a
        // dialog whose reason is sent on confirm.
        assertTrue(run("select 8000000003", "op wfremind").contains("tip: 流程信息异常。"));
        run("select 8000000002", "op wfremind", "set remindreason 请尽快审批");
        assertEquals(true, run("click btnok").contains("success: 催办成功"));
    }
}
