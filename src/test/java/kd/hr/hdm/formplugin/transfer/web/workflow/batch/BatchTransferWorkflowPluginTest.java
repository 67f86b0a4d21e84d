/*
 * Tests the batch transfer approval callbacks through the runner's workflow command on the shared
 * transfer example data. Each test runs one batch plugin against batch bill 6001 or 6002. It then
 * reads the batch bill, its entryentity rows, the linked apply bills or a change record back from
 * Store.
 */
package kd.hr.hdm.formplugin.transfer.web.workflow.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.formplugin.RunnerTestSupport;
import standin.Store;

/**
 * Batch transfer approval callbacks on the example data, as the runner runs them.
 */
class BatchTransferWorkflowPluginTest extends RunnerTestSupport {

    @BeforeEach
    void load() {
        start("examples/transfer-data.json");
    }

    /**
     * Loads from Store on every call, so each check sees what the last plugin saved.
     */
    private static DynamicObject batch(long id) {
        return Store.get().load("hdm_transferbatch", id);
    }

    /**
     * Prefixes the plugin's simple class name with the batch package and runs it on the given bill
     * id.
     */
    private void workflow(String plugin, long billId) {
        run("workflow kd.hr.hdm.formplugin.transfer.web.workflow.batch." + plugin + " " + billId);
    }

    @Test
    void rejectionSetsTheBillAndEveryEntryAndReleasesThem() {
        // Rejection sets the bill and every entry to "G", sets each entry's transferstatus to "1"
        // and marks change record 7101 "-1".
        workflow("BatchTransferRejectWorkflowPlugin", 6001);
        assertEquals("G", batch(6001).getString("billstatus"));
        for (DynamicObject entry : batch(6001).getDynamicObjectCollection("entryentity")) {
            assertEquals("1", entry.getString("transferstatus"));
            assertEquals("G", entry.getString("entrybillstatus"));
        }
        assertEquals("-1", Store.get().load("hpfs_chgrecord", 7101).getString("datastatus"));
    }

    @Test
    void agreeAndEndPutsEveryEntryIntoEffect() {
        // Agree-and-end sets the batch to "C" and both linked apply bills, 5101 and 5102, to
        // transferstatus "4".
        workflow("BatchTransferAgreeAndEndWorkflowPlugin", 6001);
        assertEquals("C", batch(6001).getString("billstatus"));
        assertEquals("4", Store.get().load("hdm_transferapply", 5101).getString("transferstatus"));
        assertEquals("4", Store.get().load("hdm_transferapply", 5102).getString("transferstatus"));
    }

    @Test
    void agreeAndTerminateSetTheirStatuses() {
        // Agree sets the second entry's status to "D". Terminating afterwards sets the bill to "E"
        // and the first entry's transferstatus to "3".
        workflow("BatchTransferAgreeWorkflowPlugin", 6001);
        assertEquals("D", batch(6001).getDynamicObjectCollection("entryentity").get(1).getString("entrybillstatus"));
        workflow("BatchTransferTerminateWorkflowPlugin", 6001);
        assertEquals("E", batch(6001).getString("billstatus"));
        assertEquals("3", batch(6001).getDynamicObjectCollection("entryentity").get(0).getString("transferstatus"));
    }

    @Test
    void aDiscardedBillIsLeftAlone() {
        // Batch 6002 keeps status "F" on the bill and its entry after terminate runs.
        workflow("BatchTransferTerminateWorkflowPlugin", 6002);
        assertEquals("F", batch(6002).getString("billstatus"));
        assertEquals("F", batch(6002).getDynamicObjectCollection("entryentity").get(0).getString("entrybillstatus"));
    }
}
