/*
 * Tests the approval callbacks on transfer apply bills in two ways. One is the runner's "workflow
 * <class> <id>" command; the other is calling notify directly with an AgentExecution that carries
 * the bill id and entity number. Checks read the stored statuses of the bill, its change record in
 * hpfs_chgrecord and its staffing row in haos_staffoccupy. The last test subclasses
 * AbstractTransferWorkflowPlugin to show how notify handles an exception thrown during execution.
 */
package kd.hr.hdm.formplugin.transfer.web.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.workflow.api.AgentExecution;
import kd.hr.hdm.formplugin.RunnerTestSupport;
import kd.hr.hdm.formplugin.transfer.web.workflow.apply.TransferApplyAuditPassWorkflowPlugin;
import kd.hr.hdm.formplugin.transfer.web.workflow.in.TransferInRejectWorkflowPlugin;
import kd.hr.hdm.formplugin.transfer.web.workflow.in.TransferInSecondAgreeWorkflowPlugin;
import standin.Store;

/**
 * Transfer approval callbacks on the example data, as the runner runs them.
 */
class TransferWorkflowPluginTest extends RunnerTestSupport {

    @BeforeEach
    void load() {
        start("examples/transfer-data.json");
    }

    /**
     * Gives the plugin only what these tests need: the bill id as the business key string and
     * hdm_transferapply as the entity number.
     */
    private static AgentExecution execution(long billId) {
        return new AgentExecution() {
            @Override
            public String getBusinessKey() {
                return String.valueOf(billId);
            }

            @Override
            public String getEntityNumber() {
                return "hdm_transferapply";
            }
        };
    }

    @Test
    void terminationSetsStatusesDiscardsRecordsAndReleasesStaffing() {
        // Termination sets the bill's transfer, bill and transfer-out statuses, marks the change
        // record "-1" and sets the staffing occupation to "0".
        run("workflow kd.hr.hdm.formplugin.transfer.web.workflow.terminal.TransferTerminalWorkflowPlugin 5002");
        DynamicObject bill = row("hdm_transferapply", 5002);
        assertEquals("3", bill.getString("transferstatus"));
        assertEquals("E", bill.getString("billstatus"));
        assertEquals("E", bill.getString("transferoutstatus"));
        assertEquals("A", bill.getString("transferinstatus"));
        assertEquals("-1", row("hpfs_chgrecord", 7002).getString("datastatus"));
        assertEquals("0", row("haos_staffoccupy", 8001).getString("occupystatus"));
    }

    @Test
    void terminationInTheTransferInStageMarksTheInStatus() {
        // transferstage is saved as "2" before the plugin runs. That swaps which of the out and in
        // statuses becomes "E", compared with the test above.
        DynamicObject bill = row("hdm_transferapply", 5002);
        bill.set("transferstage", "2");
        Store.get().save(bill);
        run("workflow kd.hr.hdm.formplugin.transfer.web.workflow.terminal.TransferTerminalWorkflowPlugin 5002");
        assertEquals("A", row("hdm_transferapply", 5002).getString("transferoutstatus"));
        assertEquals("E", row("hdm_transferapply", 5002).getString("transferinstatus"));
    }

    @Test
    void approvalPutsTheBillIntoEffect() {
        run("workflow kd.hr.hdm.formplugin.transfer.web.workflow.apply.TransferApplyAuditPassWorkflowPlugin 5001");
        assertEquals("4", row("hdm_transferapply", 5001).getString("transferstatus"));
        assertEquals("1", row("hdm_transferapply", 5001).getString("transfereffectstatus"));
        assertEquals("1", row("hpfs_chgrecord", 7001).getString("datastatus"));
    }

    @Test
    void aFailedEffectComesOutAsTheValidationMessage() {
        // The first notify puts 5001 into effect. A second notify on the same bill throws with the
        // bill number in the message, and the second-agree plugin gives the same message.
        new TransferApplyAuditPassWorkflowPlugin().notify(execution(5001));
        KDBizException error = assertThrows(KDBizException.class,
            () -> new TransferApplyAuditPassWorkflowPlugin().notify(execution(5001)));
        assertEquals("调动单DD-001已生效，不能重复生效。", error.getMessage());
        KDBizException joined = assertThrows(KDBizException.class,
            () -> new TransferInSecondAgreeWorkflowPlugin().notify(execution(5001)));
        assertEquals("调动单DD-001已生效，不能重复生效。", joined.getMessage());
    }

    @Test
    void aTerminatedBillIsLeftAlone() {
        // The reject plugin leaves bill 5003 unchanged, at transferstatus "3" and transferinstatus
        // "A".
        new TransferInRejectWorkflowPlugin().notify(execution(5003));
        assertEquals("3", row("hdm_transferapply", 5003).getString("transferstatus"));
        assertEquals("A", row("hdm_transferapply", 5003).getString("transferinstatus"));
    }

    @Test
    void anExceptionRollsBackTheSaveAndUsesTheDefaultMessageWhenEmpty() {
        // ownExecute changes billstatus on the bill in memory, then ownEndExecute throws an
        // exception with no message. notify turns this into a KDBizException with the default
        // message, and the stored billstatus stays "C", so the change from ownExecute is not
        // saved.
        AbstractTransferWorkflowPlugin failing = new AbstractTransferWorkflowPlugin() {
            @Override
            protected void ownExecute(DynamicObject transferBill) {
                transferBill.set("billstatus", "B");
            }

            @Override
            protected void ownEndExecute(DynamicObject bill) {
                throw new IllegalStateException();
            }
        };
        KDBizException error = assertThrows(KDBizException.class, () -> failing.notify(execution(5001)));
        assertEquals("工作流插件执行异常。", error.getMessage());
        assertEquals("C", row("hdm_transferapply", 5001).getString("billstatus"));
    }
}
