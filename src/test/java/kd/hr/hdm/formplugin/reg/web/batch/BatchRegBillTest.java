/*
 * Exercises the batch regularisation bill and its list against reg-batch-data.json. List
 * operations check the selection count and bill status before acting, and failures open a result
 * form whose details can be downloaded. In the bill, each entry row's comment, category and
 * effective date drive one another, and saving stores each row as a single bill linked to the
 * batch. New bills need an org before people can be added or imported, and the add picker keeps to
 * that org and the permitted admin orgs.
 */
package kd.hr.hdm.formplugin.reg.web.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.formplugin.RunnerTestSupport;

/**
 * The batch regularisation bill and its list, worked as the runner does on the example data.
 */
class BatchRegBillTest extends RunnerTestSupport {

    /**
     * Each test starts from a fresh load, with the batch bill list current.
     */
    @BeforeEach
    void load() {
        start("examples/reg-batch-data.json");
        run("list hdm_batchregbill");
    }

    /**
     * Reads an entry-row cell and reduces base data to its primary key, so that ids, dates and
     * text compare alike. An empty cell stays null.
     */
    private static Object cell(String field, int row) {
        Object value = view().getModel().getValue(field, row);
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    @Test
    void theListCountsPersonsAndKeepsToTheStatusRules() {
        String list = run("list hdm_batchregbill");
        // The list shows bill 8900000002 with status C and person counts of 2 and 1.
        assertTrue(list.contains("8900000002 | PLZZ-002 | 集团人力 | C | 2 | 1 |"), list);
        // Submit needs exactly one selected bill in draft or resubmit status. Submit-and-effect,
        // run on the still-selected 8900000002, accepts only drafts.
        assertTrue(run("select 8900000001,8900000002", "op submit").contains("error: 一次只能操作一条数据。"));
        assertTrue(run("select 8900000002", "op submit").contains("error: 只能提交单据状态为“暂存”“待重新提交”的单据。"));
        assertTrue(run("op submiteffect").contains("error: 只能提交并生效单据状态为“暂存”的单据。"));
        // Submit-and-effect on 8900000001 fails for a person with no comment. A result form opens
        // with the reason and a fail count of 1, and its details can be downloaded.
        String failed = run("select 8900000001", "op submiteffect");
        assertTrue(failed.contains("opened hdm_batchregoperateresult") && failed.contains("\"reason\":\"请填写“转正意见”。\""), failed);
        assertEquals("提交并生效失败，有", state("opnamelabel", "text"));
        assertEquals("1", state("failpersonlabel", "text"));
        assertTrue(run("click downloaddetail").contains("download target/exports/导出数据_转正人员信息操作反馈_"));
    }

    @Test
    void theCommentTheCategoryAndTheDateFollowEachOther() {
        // After modify, comment 1010 on row 0 fills category 1010, labour relation status 2 and
        // effective date 2026-12-15, and enables the date.
        run("link 8900000001", "click barmodify", "set regcomment 1010 0");
        assertEquals(1010L, cell("regcategory", 0));
        assertEquals(2L, cell("ba_e_laborrelstatus", 0));
        assertEquals("2026-12-15", String.format("%tF", cell("b_effectivedate", 0)));
        assertEquals(true, view().getState("b_effectivedate", "enable@0"));
        // The earlier date 2026-12-10 changes row 0's category to 1020.
        run("set b_effectivedate 2026-12-10 0");
        assertEquals(1020L, cell("regcategory", 0));
        run("set b_effectivedate 2026-12-30 1");
        // On row 1, choosing 1020 with date 2026-12-30 breaks the rule that early regularisation
        // must come before the expected date, so the date is cleared.
        assertTrue(run("set regcategory 1020 1").contains("error: 提前转正下，实际转正日期需早于预转正日期，请重新选择"));
        assertNull(cell("b_effectivedate", 1));
        // Comment 1020 on row 1 clears its date and category and disables the date.
        run("set b_effectivedate 2026-12-30 1", "set regcomment 1020 1");
        assertNull(cell("b_effectivedate", 1));
        assertNull(cell("regcategory", 1));
        assertEquals(false, view().getState("b_effectivedate", "enable@1"));
        // Saving stores bill 8000000021 with mid pointing at batch 8900000001 and category 1020.
        assertTrue(run("click bar_save").contains("operation save: success"));
        assertEquals(8900000001L, row("hdm_regbasebill", 8000000021L).getLong("mid"));
        assertEquals(1020L, row("hdm_regbasebill", 8000000021L).getLong("regcategory_id"));
    }

    @Test
    void theToolbarFollowsTheStatus() {
        // Status C shows discard and retry but not submit. A draft shows submit and hides discard.
        run("link 8900000002");
        assertEquals(true, state("bar_discard", "visible"));
        assertEquals(true, state("donothing_retry", "visible"));
        assertEquals(false, state("bar_submit", "visible"));
        run("close", "link 8900000001");
        assertEquals(true, state("bar_submit", "visible"));
        assertEquals(false, state("bar_discard", "visible"));
        run("click barmodify", "set regcomment 1020 0", "click bar_save");
        // Once submitted, unsubmit appears, and discard opens the batch terminate confirm with the
        // bill's id.
        assertTrue(run("click bar_submit").contains("operation submit: success"));
        assertEquals(true, state("bar_unsubmit", "visible"));
        assertTrue(run("click bar_discard").contains("opened hdm_regbatchtermconfirm (ADDNEW, {pkIds=[8900000001], isFromBatch=true})"));
    }

    @Test
    void aNewBillNeedsRowsAndAnOrgAndTakesTheOrgsEmployeesOnTrial() {
        run("open hdm_batchregbill");
        // A new bill refuses an import before an org is entered, and refuses to save with no entry
        // rows.
        assertTrue(run("op import_entrydata_hr").contains("error: 请先录入“人事管理组织”，再导入人员。"));
        assertTrue(run("click bar_save").contains("error: 待转正人员信息不能为空"));
        // The add-employee picker filters on org 10 and on the admin org left after revoke, which
        // keeps people of other admin orgs out.
        String offered = run("set org 10", "revoke 1001 hdm_regbasebill.adminorg 201", "click addemployee");
        assertTrue(offered.contains("list hrpi_empnewf7querylist: 6 rows") && offered.contains("filter hrpi_assignment.org = 10"), offered);
        assertTrue(offered.contains("filter hrpi_assignment.adminorg in [201]"), offered);
        assertFalse(offered.contains("钱七") || offered.contains("赵六"), offered);
        // Picking two people fills one entry row each with name, probation text and position.
        run("select 3000000001,3000000006", "click btnok");
        assertEquals("孙八", view().getModel().getValue("personname", 1));
        assertEquals("3个月", view().getModel().getValue("probationtext", 1));
        assertEquals(301L, cell("bb_po_position", 0));
    }
}
