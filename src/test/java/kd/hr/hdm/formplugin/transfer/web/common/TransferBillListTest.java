/*
 * Tests the transfer apply list and the dialogs opened from it, using the runner on the list
 * example data. Every test first runs LIST. Later commands such as select, click and open with
 * parent=bos_list then act on that list and on the dialogs it opens. The tests cover the list's
 * filter, columns and row order, the selection count each toolbar operation accepts, and the
 * terminate, submit, delete, confirm, tips, info change, rollback and single-confirm dialogs.
 * Those dialogs are checked through their printed operations, their controls and the stored rows
 * they change.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.hr.hdm.formplugin.RunnerTestSupport;

/**
 * The transfer bill list and its dialogs, worked as the runner does on the example data.
 */
class TransferBillListTest extends RunnerTestSupport {

    /**
     * Opens the apply list. Links from its rows open hdm_transferapply.
     */
    private static final String LIST = "list hdm_transferapply billFormId=hdm_transferapply";

    @BeforeEach
    void load() {
        start("examples/transfer-list-data.json");
    }

    /**
     * Builds a select command over a closed id range, for example select(1, 3) gives "select
     * 1,2,3". It is used with 100 and 101 ids to test the unsubmit limit.
     */
    private static String select(long from, long to) {
        return "select " + LongStream.rangeClosed(from, to).mapToObj(String::valueOf).collect(Collectors.joining(","));
    }

    @Test
    void theApplyListShowsApplyBillsAndSubmittedOwnBillsNewestFirst() {
        String list = run(LIST);
        assertTrue(list.contains("filter affaction.name: 201060 跨公司调动, 201070 内部调动"), list);
        assertTrue(list.contains("bb_em_tid.headsculpture (fixed) | bb_em_tid.name (fixed)"), list);
        // The rows are cut from the first appearance of 5005, which must lead as the newest row.
        // Its photo column shows the default image path, while 5001 shows its own image.
        String rows = list.substring(list.indexOf("    5005"));
        assertTrue(rows.startsWith("    5005 | DD-005 | /images/pc/emotion/default_person_82_82.png | 赵六"), rows);
        // Two pairs are checked for relative order (5002 before 5003, 5006 before 5001), and bills
        // DD-004 and DD-101 must not be listed at all.
        assertTrue(rows.indexOf("5002 |") < rows.indexOf("5003 |") && rows.indexOf("5006 |") < rows.indexOf("5001 | DD-001 | /images/emp/e001.png"), rows);
        assertFalse(rows.contains("DD-004") || rows.contains("DD-101"), rows);
        assertTrue(run("filterf7 affaction.name").contains("filter chgcategory.chgevent.id = 1020"));
        assertTrue(run("link 5001").contains("opened hdm_transferapply (VIEW, pk 5001, {menuflag=null}) \"调动申请-张三\""));
    }

    @Test
    void operationsKeepToTheirSelectionLimits() {
        run(LIST, "select 5001,5002");
        // Submit-effect and info change need exactly one row and rollback refuses any batch.
        // Terminate and confirm with nothing selected give a tip rather than an error.
        assertTrue(run("click tblsubmiteffect").contains("error: 一次只能操作一条数据。"));
        assertTrue(run("click tblinfochange").contains("error: 一次只能操作一条数据。"));
        assertTrue(run("click tblrollback").contains("error: 为防止误操作，撤回不支持批量操作"));
        assertTrue(run("select none", "click tblterminate").contains("tip: 请先选择需要终止的单据。"));
        assertTrue(run("click tblconfirm").contains("tip: 请先选择需要确认调动的单据。"));
        // 101 ids trips the count check. Exactly 100 passes it and reaches the unsubmit operation,
        // which reports failed.
        assertTrue(run(select(1, 101), "click tblunsubmit").contains("error: 单据撤销最多可选100条。"));
        String hundred = run(select(1, 100), "click tblunsubmit");
        assertFalse(hundred.contains("最多可选100条"), hundred);
        assertTrue(hundred.contains("operation unsubmit {origin=apply}: failed"), hundred);
        run("select 5001", "click tblsubmiteffect");
        assertEquals("B", row("hdm_transferapply", 5001).getString("billstatus"));
    }

    @Test
    void terminatingOpensItsDialogAndRunsAgainWithTheReason() {
        run(LIST, "select 5002", "click tblterminate");
        assertEquals("hdm_transferterminate", view().getFormShowParameter().getFormId());
        // The reason and description entered in the dialog are passed on as terminationReasonIdStr
        // and as a JSON description keyed by zh_CN.
        String terminated = run("set terminationreason 601", "set terminationdesc 组织架构调整", "click btnok");
        assertTrue(terminated.contains("operation donothing_termination {donothing_termination=true, terminationReasonIdStr=601, "
            + "terminationDescStr={\"zh_CN\":\"组织架构调整\"}}: success"), terminated);
        // Id 9999 is not in the example data, so terminate reports that the record no longer
        // exists.
        assertTrue(run("select 9999", "click tblterminate").contains("error: 数据已不存在，请刷新页面。"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void theSubmitDialogSplitsItsResultAndDeletingExportsTheRowsAndRefreshesTheList() throws Exception {
        // The ids reach the submit dialog as a custom parameter. Of 5001 and 5002, one succeeds
        // and one fails. Row 1 of the export list is the failure, with a reason prefixed by its
        // bill number.
        run(LIST, "open hdm_transfersubmitdialog parent=bos_list ids:=[5001,5002]", "click btnok");
        assertEquals("1", state("successperson", "text"));
        assertEquals("1", state("failperson", "text"));
        List<Map<String, Object>> rows = (List<Map<String, Object>>) view().getFormShowParameter().getCustomParam("exportdatalist");
        assertEquals("李四", rows.get(1).get("name"));
        assertEquals("失败", rows.get(1).get("result"));
        assertEquals("DD-002：单据状态为B，不能执行此操作。", rows.get(1).get("reason"));
        run("close");

        // A delete dialog opened without ids closes as soon as OK is clicked.
        assertTrue(run("open hdm_transferdeletedialog parent=bos_list", "click btnok").contains("closed hdm_transferdeletedialog"));
        run("open hdm_transferdeletedialog parent=bos_list ids:=[5001]", "click btnok");
        assertEquals("人删除成功", state("successoperation", "text"));
        // The viewdetails output ends with "download " and a path. The path is cut 9 characters
        // after that word, trimmed and opened as an xlsx workbook. Its first sheet must hold the
        // header and the deleted employee.
        String download = run("click viewdetails");
        try (InputStream in = Files.newInputStream(Paths.get(download.substring(download.indexOf("download ") + 9).trim()));
             XSSFWorkbook workbook = new XSSFWorkbook(in)) {
            Sheet sheet = workbook.getSheetAt(0);
            assertEquals("姓名", sheet.getRow(0).getCell(0).getStringCellValue());
            assertEquals("张三", sheet.getRow(1).getCell(0).getStringCellValue());
        }
        // Closing the second-confirm dialog also closes the delete dialog. The list must print its
        // refresh (4 rows) before the delete dialog is reported closed, 5001 must be gone from the
        // store, and the list must be the current view again.
        String closed = run("close");
        assertTrue(closed.contains("closed hdm_transfersecondconfirm") && closed.contains("closed hdm_transferdeletedialog"), closed);
        assertTrue(closed.indexOf("list hdm_transferapply: 4 rows") < closed.indexOf("closed hdm_transferdeletedialog"), closed);
        assertNull(row("hdm_transferapply", 5001));
        assertTrue(view().isClosed() == false && "bos_list".equals(view().getFormShowParameter().getFormId()));
    }

    @Test
    void confirmingArrivalOpensOneBillOrTheBatchWithEditableDates() {
        // With two rows selected the batch confirm opens. Editing the date on entry row 0 changes
        // only 5003's date, and 5006 keeps its own. With one row selected the single confirm opens
        // with the stored date.
        run(LIST, "select 5003,5006", "click tblconfirm");
        assertEquals("hdm_transfermulconfirm", view().getFormShowParameter().getFormId());
        String confirmed = run("set b_effectivedate 2027-01-15 0", "op confirm");
        assertTrue(confirmed.contains("donothing_confirm={5003:\"2027-01-15\",5006:\"2027-01-10\"}}: success"), confirmed);
        run("select 5003", "click tblconfirm");
        assertEquals("hdm_transferconfirmbill", view().getFormShowParameter().getFormId());
        assertTrue(run("op confirm").contains("donothing_confirm={5003:\"2027-01-01\"}}: success"));
        // The unknown id 9999 is dropped, so the notarize dialog passes on only one entry in
        // datas.
        run("open hdm_transfernotarize parent=bos_list ids:=[5003,9999]", "click btnok");
        assertEquals(1, ((List<?>) view().getFormShowParameter().getCustomParam("datas")).size());
        assertTrue(run("close").contains("closed hdm_transfernotarize"));
    }

    @Test
    void theTipsInfoChangeAndRollbackDialogsReportBackToTheList() {
        // The message map is shown as numbered HTML. OK runs the list submit again with
        // isValidateTips=false.
        run(LIST, "open hdm_transfertipsconfirm parent=bos_list callback=closeCallBackSubmit message:={\"5002\":\"日期早于入职日期\"}");
        assertEquals("1、日期早于入职日期</br></br>", state("htmlap", "content"));
        assertTrue(run("click btnok").contains("operation donoting_submitlist {isValidateTips=false, currbizappid=hdm}: success"));
        // The info change dialog saves the new aorg onto the stored bill and reports success.
        String changed = run("select 5002", "click tblinfochange", "set aorg 202", "click btnok");
        assertTrue(changed.contains("{isInfoChange=true}: success") && changed.contains("success: 信息变更成功"), changed);
        assertEquals(202L, row("hdm_transferapply", 5002).getLong("aorg_id"));
        // The rollback reason id and the free-text reason are passed on as the operation's
        // parameters.
        String rolledBack = run("click tblrollback", "set rollbackreason 611", "set termreason 误提交", "click btnok");
        assertTrue(rolledBack.contains("operation rollback {termreason=误提交, rollBackReasonIdStr=611, currbizappid=hdm}: success"), rolledBack);
    }

    @Test
    void confirmingOneArrivalChecksCrossDatesStaffingAndThenTakesEffect() {
        // The single confirm dialog is checked one step at a time. arealitycompany is required but
        // disabled. The first OK raises the cross-date question; answering Cancel clears the date,
        // so the next OK reports the required date. Org 201 has no free staffing and fails. Org
        // 202 succeeds, storing transferstatus "4" and the new date.
        run(LIST, "open hdm_transfersingleconfirm parent=bos_list id:=5003 entityNum=hdm_transferapply");
        assertEquals(true, state("arealitycompany", "mustinput"));
        assertEquals(false, state("arealitycompany", "enable"));
        assertTrue(run("click btnok").contains("confirm [callback_crossdate]: 员工张三在2027-01-01之后已有生效的人事变动"));
        run("answer Cancel");
        assertNull(value("b_effectivedate"));
        assertTrue(run("click btnok").contains("error: 请填写实际调动日期。"));
        assertTrue(run("set b_effectivedate 2027-03-01", "set ba_po_adminorg 201", "click btnok")
            .contains("error: 实际调入部门研发部已无空余编制，不能确认到岗。"));
        String effected = run("set ba_po_adminorg 202", "click btnok");
        assertTrue(effected.contains("success: 操作成功，调动结果同步中。"), effected);
        assertEquals("4", row("hdm_transferapply", 5003).getString("transferstatus"));
        assertEquals("2027-03-01", String.format("%tF", row("hdm_transferapply", 5003).getDate("b_effectivedate")));
    }

    @Test
    void aBillChangedMeanwhileIsShownAgainAndAnEffectiveBillFails() {
        // An info change on 5006 alters plandate while the confirm dialog is open. The next OK
        // notices the change and loads the new date, and the OK after that reports the confirm
        // failure.
        run(LIST, "open hdm_transfersingleconfirm parent=bos_list id:=5006 entityNum=hdm_transferapply",
            "open hdm_infochangebill pk=5006 parent=bos_list", "set plandate 2027-02-15", "click btnok");
        assertTrue(run("click btnok").contains("error: 实际调动日期,已发生变更，请再次确认"));
        assertEquals("2027-02-15", String.format("%tF", value("b_effectivedate")));
        assertTrue(run("click btnok").contains("error: 该员工确认到岗执行失败，请执行“重新同步人员信息”进行重试。"));
        // Revoking donothing_confirm from user 1001 makes a fresh confirm dialog refuse on
        // permission.
        run("revoke 1001 hdm_transferapply.donothing_confirm", "open hdm_transfersingleconfirm parent=bos_list id:=5003 entityNum=hdm_transferapply");
        assertTrue(run("click btnok").contains("error: 无“确认到岗”的权限，请联系管理员。"));
    }
}
