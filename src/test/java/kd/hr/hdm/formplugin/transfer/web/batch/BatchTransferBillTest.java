/*
 * Works the batch transfer bill on the example data. It covers adding employees through the
 * lookup, the add-person dialog and the toolbar for each bill status. It also covers a task's row
 * dialog, the list's one-row rules and the operation result dialog. rows reads the open view's
 * entry grid, so it reflects whichever bill or dialog was opened last. Saving the batch writes
 * each row to its own transfer bill, which the tests read back with row.
 */
package kd.hr.hdm.formplugin.transfer.web.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hdm.formplugin.RunnerTestSupport;

/**
 * The batch transfer bill, worked as the runner does on the example data.
 */
class BatchTransferBillTest extends RunnerTestSupport {

    @BeforeEach
    void load() {
        start("examples/transfer-form-data.json");
        run("load examples/transfer-batch-data.json");
    }

    private static DynamicObjectCollection rows() {
        return view().getModel().getEntryEntity("entryentity");
    }

    @Test
    void employeesPickedFromTheLookupBecomeRowsSavedAsTheirTransferBills() {
        run("open hdm_transferbatch");
        // The lookup needs the HR org first. With org 10 set, it lists eligible employees and
        // leaves out one who is not eligible.
        assertTrue(run("click newentry").contains("error: 请先录入“人事管理组织”，再添加人员。"));
        String lookup = run("set org 10", "click newentry");
        assertTrue(lookup.contains("3005 | E005 | 孙七") && !lookup.contains("李四"), lookup);
        run("select 3001,3006", "click btnok");
        assertEquals(2, rows().size());
        // The second employee's row is filled from their assignment, with company 110 and one org
        // leader.
        assertEquals(110L, rows().get(1).getLong("bcompany.id"));
        assertEquals(1, rows().get(1).getDynamicObjectCollection("borgleader").size());
        // An employee without a person card is refused and adds no row, so the count stays at 2.
        assertTrue(run("click newentry", "select 3005", "click btnok").contains("! 无法获取到人员卡片信息，请联系管理员。"));
        assertEquals(2, rows().size());
        run("click bar_save");
        // The row id is also the id of its transfer bill, and saving gives the row the bill number
        // DDE000001.
        long rowId = rows().get(0).getLong("id");
        assertEquals(3001L, row("hdm_transferapply", rowId).getLong("bb_em_tid.id"));
        assertEquals(rows().get(0).getString("ebillno"), "DDE000001");
    }

    @Test
    void theAddPersonDialogRefusesDuplicatesAndDropsAnUnconfirmedRow() {
        run("open hdm_transferbatch pk=6101 status=EDIT", "click insertentry");
        assertEquals("批量调动-新增调动人员", view().getFormShowParameter().getCaption());
        // Using the same employee and position as an existing row is a duplicate. Changing the
        // position to 303 lets the employee in as a third row.
        String duplicate = run("set bb_em_tid 3001", "set aposition 302", "click baritemap");
        assertTrue(duplicate.contains("error: 调动人员信息分录已存在重复数据。"), duplicate);
        run("set aposition 303", "click baritemap");
        assertEquals(3, rows().size());
        assertEquals(303L, rows().get(2).getLong("aposition.id"));
        // Closing the dialog without confirming adds nothing.
        run("click insertentry", "close");
        assertEquals(3, rows().size());
    }

    @Test
    void theToolbarFollowsTheStatusAndRetryWantsAFailedRow() {
        run("open hdm_transferbatch");
        assertEquals(true, state("newentry", "visible"));
        assertEquals(false, state("bar_submit", "visible"));
        run("open hdm_transferbatch pk=6101 status=VIEW");
        assertEquals(true, state("bar_submiteffect", "visible"));
        assertEquals(false, state("newentry", "visible"));
        run("open hdm_transferbatch pk=6103 status=VIEW");
        assertEquals(true, state("donothing_retry", "visible"));
        // Retry with no row selected is cancelled. With row 0 selected, it sets that bill's effect
        // status to 1 and then hides the button.
        assertTrue(run("click donothing_retry").contains("operation donothing_retry: cancelled"));
        run("select entryentity 0", "click donothing_retry");
        assertEquals("1", row("hdm_transferapply", 5304).getString("transfereffectstatus"));
        assertEquals(false, state("donothing_retry", "visible"));
        // Terminating bill 6102 hides both unsubmit and terminate.
        run("open hdm_transferbatch pk=6102 status=VIEW", "click bar_termination", "click btnok");
        assertEquals(false, state("bar_unsubmit", "visible"));
        assertEquals(false, state("bar_termination", "visible"));
    }

    @Test
    void aRowOfAnApprovalTaskIsSavedFromItsDialog() {
        // When the bill is opened from a workflow task, the row link opens a dialog that shows
        // modify. A position change saved there updates both the single bill and the batch's
        // stored row.
        run("open hdm_transferbatch pk=6102 status=VIEW app=wftask", "link entryentity empname 0");
        assertEquals(true, state("bar_modify", "visible"));
        run("click bar_modify", "set aposition 303", "click baritemap");
        assertEquals(303L, row("hdm_transferapply", 5303).getLong("aposition.id"));
        DynamicObject batchRow = row("hdm_transferbatch", 6102).getDynamicObjectCollection("entryentity").get(0);
        assertEquals(303L, batchRow.getLong("aposition.id"));
    }

    @Test
    void theListCountsRowsAndWorksOneDraftAtATime() {
        String list = run("list hdm_transferbatch");
        // The list shows 6102 above 6101. The text of row 6101 carries the org, status A and two
        // counts before the employee names.
        assertTrue(list.indexOf("6102 | PLDD-102") < list.indexOf("6101 | PLDD-101"), list);
        assertTrue(list.contains("6101 | PLDD-101 | 集团人力 | A | 2 | 1 | 张三,周八"), list);
        // Delete takes one row at a time and only in draft status. Rollback refuses several rows
        // with its own message.
        assertTrue(run("select 6101,6102", "click tbldel").contains("error: 一次只能操作一条数据。"));
        assertTrue(run("select 6102", "click tbldel").contains("error: 只能删除单据状态为“暂存”的单据。"));
        assertTrue(run("select 6102,6103", "click tblrollback").contains("error: 为防止误操作，撤回不支持批量操作"));
        // Deleting draft 6101 after confirming also removes its row's transfer bill 5301.
        String deleted = run("select 6101", "click tbldel", "answer OK");
        assertTrue(deleted.contains("success: 删除成功。"), deleted);
        assertEquals(null, row("hdm_transferapply", 5301));
        assertFalse(run("link 6102").contains("!"));
        // Linking opens the bill with a caption built from the bill number.
        assertEquals("批量调动申请-PLDD-102", view().getFormShowParameter().getCaption());
    }

    @Test
    void theResultDialogShowsItsCountsAndExportsItsDetails() {
        // Counts are passed with #= and lists as JSON with :=. The labels show the operation name
        // and the fail count, and the download is a workbook named after the operation.
        String shown = run("open hdm_batchtransferoperateresult operatetype=submiteffect sumperson#=2 successperson#=1 failperson#=1"
            + " errorreason=岗位已满编 exportDataList:=[{\"empname\":\"张三\"}] headDataList:=[{\"columnId\":\"empname\",\"columnAlias\":\"姓名\"}]",
            "click downloaddetail");
        assertEquals("提交并生效失败，有", state("opnamelabel", "text"));
        assertEquals("1", state("failpersonlabel", "text"));
        assertTrue(shown.contains("download ") && shown.contains("提交并生效失败明细.xlsx"), shown);
    }
}
