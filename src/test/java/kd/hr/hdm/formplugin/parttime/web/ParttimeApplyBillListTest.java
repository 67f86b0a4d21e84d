/*
 * Exercises the part-time application list, hdm_parttimeapplybill, and the dialogs it opens: the
 * listing and its link, the limits and refusals on unsubmit, terminate and rollback, the reason
 * dialogs and the result page. Each test searches the text returned by run and reads stored rows
 * through row to see what an action changed.
 */
package kd.hr.hdm.formplugin.parttime.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.hr.hdm.formplugin.RunnerTestSupport;

/**
 * The part-time application list and its dialogs, as the runner works them, on the example data.
 */
class ParttimeApplyBillListTest extends RunnerTestSupport {

    @BeforeEach
    void load() {
        start("examples/parttime-data.json");
    }

    @Test
    void theListShowsSingleBillsNewestFirstAndALinkOpensTheBillWithThePersonsName() {
        String list = run("list hdm_parttimeapplybill");
        // Eight rows sorted by effective date descending, with bill 9009 absent; the employee name
        // column is fixed and a person without a photo gets the default image path.
        assertTrue(list.contains("8 rows, by b_effectivedate DESC") && !list.contains("9009 |"), list);
        assertTrue(list.contains("bb_em_tid.name (fixed)") && list.contains("9007 | /images/pc/emotion/default_person_82_82.png | 李四"), list);
        // A link opens the bill in VIEW with a caption carrying the person's name.
        assertTrue(run("link 9002").contains("opened hdm_parttimeapplybill (VIEW, pk 9002) \"兼职申请单-张三\""));
    }

    @Test
    void unsubmitTakesAtMostAHundredBillsAndTerminateAndRetryRefresh() {
        // Builds "select 1,2,...,101", one past the hundred-bill limit on unsubmit, so the click
        // is refused.
        StringBuilder ids = new StringBuilder("select 1");
        for (int i = 2; i <= 101; i++) {
            ids.append(',').append(i);
        }
        assertTrue(run("list hdm_parttimeapplybill", ids.toString(), "click bar_unsubmit").contains("error: 单据撤销最多可选100条。"));
        // A selection that includes the draft bill 9001 is refused as a whole, and 9001 stays at
        // status A.
        assertTrue(run("select 9003,9001", "click bar_terminate").contains("error: 检测到当前单据状态为“暂存”，无需终止流程。"));
        assertEquals("A", row("hdm_parttimeapplybill", 9001).getString("billstatus"));
        // Terminating 9003 alone with a reason shows its row at bill status F and part-time status
        // -1 after the list refreshes.
        String ended = run("select 9003", "click bar_terminate", "set termreason 岗位取消", "click btnok");
        assertTrue(ended.contains("9003 | /images/e001.png | 张三 | JZ-000903 | F | -1") && ended.contains("operation refresh: success"), ended);
        // Retry also ends in a refresh of the list.
        assertTrue(run("click donothing_retry").contains("operation refresh: success"));
    }

    @Test
    void theResultPageShowsItsCountsAndDownloadsItsFile() {
        // The counts are passed as # parameters; the page shows success 2 and fail 1, and OK
        // downloads the given excel url.
        run("open hdm_parttimeresult total#=3 success#=2 fail#=1 excelUrl=/download/result.xlsx");
        assertEquals("2", state("success", "text"));
        assertEquals("1", state("fail", "text"));
        assertTrue(run("click btnok").contains("download /download/result.xlsx"));
    }

    @Test
    void oneBillIsWithdrawnWithTheReasonItsDialogReturns() {
        run("list hdm_parttimeapplybill");
        // Withdrawing two bills at once is refused, the message saying this guards against
        // mistakes.
        assertTrue(run("select 9002,9006", "click bar_rollback").contains("为防止误操作，不支持批量操作“撤回”。"));
        // Closing the reason dialog without OK runs no rollback and 9002 stays at B; with a
        // reason, rollback runs with termreason and brings the bill back to A.
        String closedBare = run("select 9002", "click bar_rollback", "close");
        assertTrue(!closedBare.contains("operation rollback "), closedBare);
        assertEquals("B", row("hdm_parttimeapplybill", 9002).getString("billstatus"));
        String withdrawn = run("click bar_rollback", "set termreason 信息有误", "click btnok");
        assertTrue(withdrawn.contains("operation rollback {termreason=信息有误}: success"), withdrawn);
        assertEquals("A", row("hdm_parttimeapplybill", 9002).getString("billstatus"));
    }
}
