/*
 * Opens the transfer-in and transfer-out bill lists and forms on the example data. It checks which
 * bills each list holds, how a bill opens and what modify unlocks. It also checks that each side's
 * form shows the other side's attachments. The menuflag and billFormId parameters choose the side:
 * the in list leaves out 5103 and the out list leaves out 5101, while 5102 and 5104 appear in
 * both.
 */
package kd.hr.hdm.formplugin.transfer.web.billin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.hr.hdm.formplugin.RunnerTestSupport;

/**
 * The transfer-in and transfer-out bills and their lists, worked as the runner does on the example data.
 */
class TransferInOutBillTest extends RunnerTestSupport {

    @BeforeEach
    void load() {
        start("examples/transfer-list-data.json");
    }

    @Test
    void anInBillIsAddedViewedAndModifiedFromItsList() {
        String list = run("list hdm_transferinbill billFormId=hdm_transferinbill menuflag=in");
        assertTrue(list.contains("hdm_transferinbill: 3 rows") && list.contains("5104 |") && list.contains("5102 |") && list.contains("5101 |"), list);
        assertFalse(list.contains("5103 |"), list);
        assertTrue(run("click tbladd").contains("opened hdm_transferinbill (ADDNEW) \"新增调入申请\""));
        // A new in bill gets originator 2. Closing it asks whether to leave, and Yes closes
        // without saving.
        assertEquals("2", value("originator"));
        run("close", "answer Yes");
        assertTrue(run("link 5101").contains("\"调入申请-张三\""));
        assertEquals(OperationStatus.VIEW, view().getFormShowParameter().getStatus());
        assertEquals(false, state("transferineditpanel", "visible"));
        // An empty target company is shown as a dash.
        assertEquals("-", state("lblcompanytarget", "text"));
        // Modify reveals the edit panel but keeps the job field disabled.
        run("click bar_modify");
        assertEquals(true, state("transferineditpanel", "visible"));
        assertEquals(false, state("ajob", "enable"));
    }

    @Test
    void theOutListLocksTheTargetOfBillsTheOtherSideRaised() {
        String list = run("list hdm_transferoutbill billFormId=hdm_transferoutbill menuflag=out");
        assertTrue(list.contains("5104 |") && list.contains("5103 |") && list.contains("5102 |"), list);
        assertFalse(list.contains("5101 |"), list);
        // For bill 5102, modify keeps the edit panel hidden and leaves the enable state of aorg
        // unset. For 5104, it shows the panel and disables both aorg and the superior field.
        run("link 5102");
        assertEquals("研发部", state("lbladminorgtarget", "text"));
        run("click bar_modify");
        assertEquals(false, state("transferouteditpanel", "visible"));
        assertNull(state("aorg", "enable"));
        run("close", "link 5104", "click bar_modify");
        assertEquals(true, state("transferouteditpanel", "visible"));
        assertEquals(false, state("aorg", "enable"));
        assertEquals(false, state("ba_su_superior", "enable"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void eachBillAddsTheOtherFormsAttachmentsSavedOnceAndTheStageViewsShowTheirOrg() {
        // Both forms of bill 5102 are saved first. Afterwards each view lists two attachments, the
        // second being the file added on the other side.
        run("open hdm_transferinbill pk=5102 status=EDIT", "click bar_save", "open hdm_transferoutbill pk=5102 status=EDIT", "click bar_save");
        run("open hdm_transferinbill pk=5102 status=VIEW");
        assertEquals(2, ((List<Map<String, Object>>) state("attachmentpanel", "attachments")).size());
        assertEquals("调出说明.pdf", ((List<Map<String, Object>>) state("attachmentpanel", "attachments")).get(1).get("name"));
        run("open hdm_transferoutbill pk=5102 status=VIEW");
        assertEquals(2, ((List<Map<String, Object>>) state("attachmentpanel", "attachments")).size());
        assertEquals("接收确认.pdf", ((List<Map<String, Object>>) state("attachmentpanel", "attachments")).get(1).get("name"));
        // The in and out stage views of bill 5101 each show a different org in the same label.
        run("open hdm_transferstageinview pk=5101 status=VIEW");
        assertEquals("集团人力", state("lblorgview", "text"));
        run("open hdm_transferstageoutview pk=5101 status=VIEW");
        assertEquals("华南人力", state("lblorgview", "text"));
    }
}
