/*
 * Tests the self-service transfer forms as employee user 1002, using the runner on the my-transfer
 * example data. The tests cover a new request's defaults, the refusals on the entry page, toolbar
 * visibility by status and open mode, and the own-request list with its submit rule. They also
 * cover the leader and HR views and the v2 form's anchors and contract section. Each test issues
 * commands through run and checks field values, control properties and stored rows.
 */
package kd.hr.hdm.formplugin.transfer.web.mytransfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.formplugin.RunnerTestSupport;

/**
 * My transfer: an employee's own request, worked as the runner does on the example data, as
 * the employee 张三 (user 1002).
 */
class MyTransferTest extends RunnerTestSupport {

    /**
     * The toolbar keys whose visibility depends on bill status. This order fixes the order of the
     * buttons() output.
     */
    private static final String[] BUTTONS = {"bar_modify", "bar_save", "bar_submit", "bar_unsubmit", "bar_del", "bar_viewflowchart", "showhistorybill"};

    @BeforeEach
    void load() {
        start("examples/mytransfer-data.json");
        run("user 1002");
    }

    /** The toolbar buttons shown, of those the status decides. */
    private static String buttons() {
        // Keeps only the keys whose visible state is exactly Boolean.TRUE, so null and false are
        // both dropped. A new request, for example, gives "[bar_save, bar_submit,
        // showhistorybill]".
        return Arrays.toString(Arrays.stream(BUTTONS).filter(key -> Boolean.TRUE.equals(state(key, "visible"))).toArray());
    }

    @Test
    void aNewRequestIsTheUsersOwnFromThePlanDate() {
        // The plandate parameter fills transferdate and b_effectivedate. The form still opens
        // after the licence refusal, with no employee set and the data not marked as changed. A
        // plandate in 2027/01/01 form reports a date format error.
        String opened = run("open hdm_mytransferbill plandate=2027-01-01");
        assertTrue(opened.contains("opened hdm_mytransferbill (ADDNEW, {plandate=2027-01-01}) \"新增调动申请\""), opened);
        assertTrue(opened.contains("error: 当前许可不支持为员工“张三”办理调动业务，请联系管理员。"), opened);
        assertEquals("2027-01-01", String.format("%tF", value("transferdate")));
        assertEquals("2027-01-01", String.format("%tF", value("b_effectivedate")));
        assertEquals("3", value("originator"));
        assertNull(value("bb_em_tid"));
        assertEquals(10L, ((DynamicObject) value("org")).getLong("id"));
        assertEquals("张三", state("lblmycreatorview", "text"));
        assertFalse(view().getModel().getDataChanged());
        assertEquals("[bar_save, bar_submit, showhistorybill]", buttons());
        assertTrue(run("open hdm_mytransferbill plandate=2027/01/01").contains("! transferdate date format error"));
    }

    @Test
    void theEntryPageRefusesWithoutAPrimaryAssignmentAndOnTheLicence() {
        // User 1002 gets the licence exception. User 1007 is refused for lacking a primary
        // assignment.
        assertTrue(run("open hdm_mytransferjump").contains("! 许可校验异常，请联系管理员。"));
        assertTrue(run("user 1007", "open hdm_mytransferjump").contains("! 未找到您的主任职信息，不能发起调动申请，请联系管理员。"));
    }

    @Test
    void theToolbarFollowsTheStatusAndTheOpenMode() {
        run("open hdm_mytransferbill pk=5201 status=VIEW");
        assertEquals("[bar_modify, bar_submit, bar_del, showhistorybill]", buttons());
        assertEquals("DD-201", state("lblmybillnoview", "text"));
        assertEquals("集团人力", state("lblorgview", "text"));
        // Modify followed by save returns the form to VIEW. Submit then swaps the buttons, and
        // unsubmit (origin=my) restores "A" in the store.
        run("click bar_modify", "click bar_save");
        assertEquals("VIEW", view().getFormShowParameter().getStatus().name());
        run("click bar_submit");
        assertEquals("[bar_unsubmit, bar_viewflowchart, showhistorybill]", buttons());
        assertTrue(run("click bar_unsubmit").contains("operation unsubmit {origin=my}: success"));
        assertEquals("A", row("hdm_transferapply", 5201).getString("billstatus"));
        // The same bill 5202 shows different buttons in EDIT and VIEW. Bills 5204 and 5205 differ
        // in whether the termination panel is visible.
        run("open hdm_mytransferbill pk=5202 status=EDIT");
        assertEquals("[bar_save, bar_submit]", buttons());
        run("open hdm_mytransferbill pk=5202 status=VIEW");
        assertEquals("[bar_modify, bar_submit, bar_viewflowchart, showhistorybill]", buttons());
        run("open hdm_mytransferbill pk=5204 status=VIEW");
        assertEquals("[showhistorybill]", buttons());
        assertEquals(false, state("teminateflexpanel", "visible"));
        run("open hdm_mytransferbill pk=5205 status=VIEW");
        assertEquals("[bar_viewflowchart, showhistorybill]", buttons());
        assertEquals(true, state("teminateflexpanel", "visible"));
    }

    @Test
    void withdrawingABillDeletedMeanwhileIsRefused() {
        // 5203 is deleted through the list while its bill form stays open. The two closes return
        // to that form, and unsubmit then finds the bill gone and is cancelled.
        run("open hdm_mytransferbill pk=5203 status=VIEW", "list hdm_mytransferbill", "link 5203", "op delete", "close", "close");
        String withdrawn = run("click bar_unsubmit");
        assertTrue(withdrawn.contains("error: 数据已不存在，请刷新页面。") && withdrawn.contains("operation unsubmit: cancelled"), withdrawn);
    }

    @Test
    void theListShowsOwnRequestsWithTheirApproversAndSubmitsOneAtATime() {
        String list = run("list hdm_mytransferbill");
        // Own requests are sorted by createtime and then transferdate, both descending. The
        // approver column lists three names followed by "...".
        assertTrue(list.contains("9 rows, by createtime desc,transferdate desc"), list);
        assertFalse(list.contains("DD-101") || list.contains("DD-208"), list);
        assertTrue(list.contains("5203 | DD-203 | 张三 | B | 部门审批/刘审批,陈审批,周审批... |"), list);
        assertTrue(list.contains("5106 | DD-106 | 张三 | D | HR审批/王经理 |"), list);
        // Submitting two rows is refused and leaves 5201 unchanged. One row submits and stores
        // "B".
        assertTrue(run("select 5201,5202", "click tblsubmit").contains("error: 一次只能操作一条数据。"));
        assertEquals("A", row("hdm_transferapply", 5201).getString("billstatus"));
        assertTrue(run("select 5201", "click tblsubmit").contains("operation submit {origin=my}: success"));
        assertEquals("B", row("hdm_transferapply", 5201).getString("billstatus"));
        // Links and the new button both open the v2 bill form.
        assertTrue(run("link 5106").contains("opened hdm_mytransferbill_v2 (VIEW, pk 5106) \"张三的调动申请\""));
        assertTrue(run("close", "click tblnew").contains("opened hdm_mytransferbill_v2 (ADDNEW) \"新增调动申请\""));
    }

    @Test
    void theLeaderSeesTargetLabelsAndPanelsByModeAndStatus() {
        // In the leader view, a target without a location shows "-". Modify switches to EDIT,
        // which also shows the transfer-out panel.
        run("open hdm_mytransferleader pk=5209 status=VIEW");
        assertEquals("华南公司", state("lblcompanytarget", "text"));
        assertEquals("-", state("lbllocaltiontarget", "text"));
        assertEquals(true, state("transferineditpanel", "visible"));
        assertEquals(false, state("transferouteditpanel", "visible"));
        run("click bar_modify");
        assertEquals("EDIT", view().getFormShowParameter().getStatus().name());
        assertEquals(true, state("transferouteditpanel", "visible"));
        run("open hdm_mytransferleader pk=5106 status=VIEW");
        assertEquals(false, state("transferineditpanel", "visible"));
        // The HR form in EDIT makes plandate and chgreason required.
        run("open hdm_mytransferhr pk=5106 status=EDIT");
        assertEquals(true, state("plandate", "mustinput"));
        assertEquals(true, state("chgreason", "mustinput"));
    }

    @Test
    void theV2AnchorsFollowTheOrgAndNewPanelsFallBackToThePrimaryAssignment() {
        // The anchor items for bill 5207 list three sections. A new v2 form sets ishandlecontract
        // and shows the contract section.
        run("open hdm_mytransferbill_v2 pk=5207 status=VIEW");
        assertEquals("[fs_baseinfo 基本信息, fs_transferinfo 调动信息, attachmentpanel 附件]", String.valueOf(state("anchorcontrolap", "items")));
        run("open hdm_mytransferbill_v2");
        assertEquals(true, value("ishandlecontract"));
        assertEquals(true, state("fs_contractinfo", "visible"));
    }
}
