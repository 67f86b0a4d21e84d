/*
 * Works the batch part-time bill, hdm_batchparttime, on the batch example data: adding employees
 * as entry rows, how admin org, position and job fill or clear each other per row, date checks, a
 * save that fails and then succeeds, toolbar visibility by bill, and the list's submit, rollback
 * and terminate. A successful save stores each entry row as its own hdm_parttimeapplybill, found
 * by row id, whose mid points back to the batch bill. The rows helper reads the entry rows of
 * whichever view is current.
 */
package kd.hr.hdm.formplugin.parttime.web.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hdm.formplugin.RunnerTestSupport;

/**
 * The batch part-time bill, worked as the runner does on the example data.
 */
class BatchParttimeBillTest extends RunnerTestSupport {

    @BeforeEach
    void load() {
        start("examples/parttime-batch-data.json");
    }

    private static DynamicObjectCollection rows() {
        // Reads the current view's entryentity, so it only fits while the batch bill is the open
        // view.
        return view().getModel().getEntryEntity("entryentity");
    }

    @Test
    void pickedEmployeesBecomeRowsSavedAsTheirPartTimeBills() {
        run("open hdm_batchparttime");
        // Saving with no rows fails because part-time personnel info must not be empty.
        assertTrue(run("click bar_save").contains("兼职人员信息不能为空"));
        // Adding employees 3004 and 3006 under org 10 makes two rows; the second is numbered
        // JZB-000002 and filled with org 201, position 303 and job 401.
        run("set org 10", "click addemployee", "select 3004,3006", "click btnok");
        assertEquals("JZB-000002", rows().get(1).getString("ebillno"));
        assertEquals(201L, rows().get(1).getLong("bb_po_adminorg.id"));
        assertEquals(303L, rows().get(1).getLong("bb_po_position.id"));
        assertEquals(401L, rows().get(1).getLong("bb_po_job.id"));
        // Row 0's job 401 is cleared when the admin org becomes 201 but kept when it becomes 202.
        run("set ba_po_job 401 0", "set ba_po_adminorg 201 0");
        assertNull(rows().get(0).get("ba_po_job"));
        run("set ba_po_job 401 0", "set ba_po_adminorg 202 0");
        assertEquals(401L, rows().get(0).getLong("ba_po_job.id"));
        // Setting position 301 replaces the job with 402, locks the job field on that row, and
        // fills company 120 and superior 3205.
        run("set ba_po_position 301 0");
        assertEquals(402L, rows().get(0).getLong("ba_po_job.id"));
        assertEquals(false, state("ba_po_job", "enable@0"));
        assertEquals(120L, rows().get(0).getLong("acompany.id"));
        assertEquals(3205L, rows().get(0).getDynamicObjectCollection("ba_su_superior").get(0).getLong("fbasedataid_id"));
        // A start date before the employment start date is refused with a message naming that
        // date.
        assertTrue(run("set b_effectivedate 2020-01-01 0").contains("兼职开始日期应晚于或等于用工开始日期“2021-01-01”。"));
        run("set b_effectivedate 2026-06-01 0");
        // With row 1 still without a start date, the save is cancelled and the shown result
        // reports a failure with one failed person; downloaddetail then offers a download.
        String failed = run("click bar_save", "show");
        assertTrue(failed.contains("operation save: cancelled") && failed.contains("[opnamelabel] text=保存失败，有")
            && failed.contains("[failpersonlabel] text=1"), failed);
        assertTrue(run("click downloaddetail").contains("download "));
        // Once row 1 also has a date the save succeeds and the form turns to VIEW.
        run("close", "set b_effectivedate 2026-06-01 1", "click bar_save");
        assertEquals("VIEW", view().getFormShowParameter().getStatus().name());
        // Each row id is also the pk of a stored hdm_parttimeapplybill whose mid is the batch
        // bill's pk; row 0's stored bill has position 304.
        long rowId = rows().get(1).getLong("id");
        assertEquals(view().getModel().getDataEntity().getPkValue(), row("hdm_parttimeapplybill", rowId).get("mid"));
        assertEquals(304L, row("hdm_parttimeapplybill", rows().get(0).getLong("id")).getLong("bb_po_position.id"));
        assertEquals(true, state("lblbiillstatus", "visible"));
    }

    @Test
    void theToolbarFollowsTheStatusAndTheRows() {
        // Bill 7001 in VIEW offers submit-and-effect but not save, 7005 in EDIT offers import but
        // not submit, 7003 shows retry and terminate, and 7006 shows neither.
        run("open hdm_batchparttime pk=7001 status=VIEW");
        assertEquals(true, state("bar_submiteffect", "visible"));
        assertEquals(false, state("bar_save", "visible"));
        run("open hdm_batchparttime pk=7005 status=EDIT");
        assertEquals(true, state("import_entrydata_hr", "visible"));
        assertEquals(false, state("bar_submit", "visible"));
        run("open hdm_batchparttime pk=7003 status=VIEW");
        assertEquals(true, state("donothing_retry", "visible"));
        assertEquals(true, state("bar_terminate", "visible"));
        run("open hdm_batchparttime pk=7006 status=VIEW");
        assertEquals(false, state("donothing_retry", "visible"));
        assertEquals(false, state("bar_terminate", "visible"));
    }

    @Test
    void theListActsOnOneBillOfAnAcceptedStatus() {
        run("list hdm_batchparttime");
        // List actions take one bill at a time; submit needs a draft or awaiting-resubmission
        // bill, and submit-and-effect a draft.
        assertTrue(run("select 7001,7005", "click tblsubmit").contains("一次只能操作一条数据。"));
        assertTrue(run("select 7003", "click tblsubmit").contains("只能提交单据状态为“暂存”“待重新提交”的单据。"));
        assertTrue(run("select 7005", "click tblsubmiteffect").contains("只能提交并生效单据状态为“暂存”的单据。"));
        // 7005 is still selected, so submit passes and moves it to B.
        run("click tblsubmit");
        assertEquals("B", row("hdm_batchparttime", 7005).getString("billstatus"));
        assertTrue(run("link 7001").contains("\"批量兼职申请-PLJZ-7001\""));
    }

    @Test
    void aWithdrawnBillDiscardsEveryRow() {
        // Closing the rollback dialog without OK leaves 7002 at B; with a reason it becomes F, its
        // row bill 70021 gets part-time status -1 and process instance 8801 is removed.
        run("list hdm_batchparttime", "select 7002", "click tblrollback", "close");
        assertEquals("B", row("hdm_batchparttime", 7002).getString("billstatus"));
        run("click tblrollback", "set termreason 人员调整", "click btnok");
        assertEquals("F", row("hdm_batchparttime", 7002).getString("billstatus"));
        assertEquals("-1", row("hdm_parttimeapplybill", 70021).getString("parttimestatus"));
        assertNull(row("wf_processinstance", 8801));
        // 7001 is refused because only submitted or in-approval bills can be withdrawn.
        assertTrue(run("select 7001", "click tblrollback", "click btnok").contains("只能撤回单据状态为“已提交”“审批中”的单据。"));
    }

    @Test
    void terminatingFollowsTheBillStatusAndItsRows() {
        run("list hdm_batchparttime");
        // Terminate is refused for 7001 as needing no termination, for 7004 as not terminable, and
        // for 7006 because every row is already part-time or terminated.
        assertTrue(run("select 7001", "click tblterminate", "click btnok").contains("无需终止流程"));
        assertTrue(run("select 7004", "click tblterminate", "click btnok").contains("不可终止流程"));
        assertTrue(run("select 7006", "click tblterminate", "click btnok").contains("均为“已兼职”或“兼职流程终止”"));
        // Terminating 7002 sets it to F, row 70021 and change record 8901 to -1, and removes
        // instance 8801.
        run("select 7002", "click tblterminate", "set termreason 流程终止", "click btnok");
        assertEquals("F", row("hdm_batchparttime", 7002).getString("billstatus"));
        assertEquals("-1", row("hdm_parttimeapplybill", 70021).getString("parttimestatus"));
        assertEquals("-1", row("hpfs_chgrecord", 8901).getString("datastatus"));
        assertNull(row("wf_processinstance", 8801));
        // Terminating 7003 leaves the batch bill at C; its row 70031 keeps part-time status 1
        // while row 70032 turns to F.
        run("select 7003", "click tblterminate", "click btnok");
        assertEquals("C", row("hdm_batchparttime", 7003).getString("billstatus"));
        assertEquals("1", row("hdm_parttimeapplybill", 70031).getString("parttimestatus"));
        assertEquals("F", row("hdm_parttimeapplybill", 70032).getString("billstatus"));
    }

    @Test
    void retryWantsASelectedRow() {
        run("open hdm_batchparttime pk=7003 status=VIEW");
        // Retry with no entry row selected is cancelled; with row 1 selected it runs effect on
        // that row's bill 70032 and nothing is cancelled.
        assertTrue(run("click donothing_retry").contains("operation donothing_retry: cancelled"));
        String retried = run("select entryentity 1", "click donothing_retry");
        assertTrue(retried.contains("operation effect on hdm_parttimeapplybill [70032]: success"), retried);
        assertFalse(retried.contains("cancelled"));
    }
}
