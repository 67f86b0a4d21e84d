package kd.hr.hdm.formplugin.parttime.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.hr.hdm.formplugin.RunnerTestSupport;

/**
 * The part-time application list (P2) and its dialogs, as the runner works them, on the example data.
 */
class ParttimeApplyBillListTest extends RunnerTestSupport {

    @BeforeEach
    void load() {
        start("examples/parttime-data.json");
    }

    @Test
    void oneBillIsWithdrawnWithTheReasonItsDialogReturns() {
        run("list hdm_parttimeapplybill");
        assertTrue(run("select 9002,9006", "click bar_rollback").contains("为防止误操作，不支持批量操作“撤回”。"));
        String closedBare = run("select 9002", "click bar_rollback", "close");
        assertTrue(!closedBare.contains("operation rollback "), closedBare);
        assertEquals("B", row("hdm_parttimeapplybill", 9002).getString("billstatus"));
        String withdrawn = run("click bar_rollback", "set termreason 信息有误", "click btnok");
        assertTrue(withdrawn.contains("operation rollback {termreason=信息有误}: success"), withdrawn);
        assertEquals("A", row("hdm_parttimeapplybill", 9002).getString("billstatus"));
    }
}
