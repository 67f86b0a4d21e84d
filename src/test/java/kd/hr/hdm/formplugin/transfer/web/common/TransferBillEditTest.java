/*
 * Tests the transfer apply edit form by driving it with the runner's text commands and checking
 * what comes back. Each test opens hdm_transferapply and works it with commands such as set,
 * click, f7 and op. It then checks field values with value, control properties with state and
 * stored records with row. The load method runs start on the same example file before every test,
 * so each test begins from that data and not from what an earlier test saved or submitted.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hdm.formplugin.RunnerTestSupport;

/**
 * The transfer bill edit form, opened and worked as the runner does, on the example data.
 */
class TransferBillEditTest extends RunnerTestSupport {

    @BeforeEach
    void load() {
        start("examples/transfer-form-data.json");
    }

    /**
     * Reads the id of a reference field whose value comes back as a DynamicObject. Any other kind
     * of value fails the cast, and a null value fails on getLong.
     */
    private static long id(Object value) {
        return ((DynamicObject) value).getLong("id");
    }

    @Test
    void aNewBillIsFilledSavedAndSubmitted() {
        // A new bill shows save but hides submit. Submit only appears once the bill has been saved
        // and the form has switched to VIEW.
        run("open hdm_transferapply");
        assertEquals("王经理", state("lblcreatorview", "text"));
        assertEquals("0", value("transferstage"));
        assertEquals(true, state("bar_save", "visible"));
        assertEquals(false, state("bar_submit", "visible"));
        run("set aorg 202");
        // run returns the runner's printed output. The position picker must show the filter on the
        // org chosen just before (202) and list only positions under it, so a position from
        // another org must not appear.
        String picker = run("f7 aposition");
        assertTrue(picker.contains("filter adminorg = 202") && picker.contains("303 策划岗"), picker);
        assertFalse(picker.contains("开发岗"), picker);
        run("set aposition 303", "click bar_save");
        // The bill is read back from the store by the id the model holds after saving, so the
        // checks below cover the stored record and not only the form.
        DynamicObject saved = row("hdm_transferapply", view().getModel().getDataEntity().getLong("id"));
        assertEquals(303L, saved.getLong("aposition_id"));
        assertEquals(saved.getString("billno"), state("lblbillnoview", "text"));
        assertEquals(OperationStatus.VIEW, view().getFormShowParameter().getStatus());
        assertEquals(true, state("bar_submit", "visible"));
        run("click bar_submit");
        // Submitting changes the stored billstatus to "B" and brings up unsubmit.
        assertEquals("B", row("hdm_transferapply", saved.getLong("id")).getString("billstatus"));
        assertEquals(true, state("bar_unsubmit", "visible"));
    }

    @Test
    void theTargetOrgFillsItsCompanyAndLeadersAndClearingItEmptiesThem() {
        // Setting aorg fills the company, the aorgbo value and one leader row. Setting aorg to
        // null empties the leaders and also clears ba_po_adminorg.
        run("open hdm_transferapply", "set aorg 202");
        assertEquals(110L, id(value("acompany")));
        assertEquals(202L, value("aorgbo"));
        assertEquals(1, ((DynamicObjectCollection) value("arealityorgleader")).size());
        run("set aorg null");
        assertTrue(((DynamicObjectCollection) value("arealityorgleader")).isEmpty());
        assertNull(value("ba_po_adminorg"));
    }

    @Test
    void thePlannedAndTransferDatesFollowEachOther() {
        // The link works both ways. plandate is copied into transferdate and b_effectivedate, and
        // a later change to transferdate is copied back into plandate.
        run("open hdm_transferapply", "set plandate 2027-01-01");
        assertEquals(value("plandate"), value("transferdate"));
        assertEquals(value("plandate"), value("b_effectivedate"));
        run("set transferdate 2027-02-01");
        assertEquals(value("transferdate"), value("plandate"));
    }

    @Test
    void theEmployeeIsCheckedForHireForACardAndByTheLicence() {
        run("open hdm_transferapply");
        // Employee 3003 is rejected and cleared before any licence check runs, so no licence text
        // appears. Employee 3001 without a position fails on the missing card. Once bb_po_tid is
        // set, the same employee gets past that check and hits the licence refusal, which clears
        // the field again.
        String notHired = run("set bb_em_tid 3003");
        assertNull(value("bb_em_tid"));
        assertFalse(notHired.contains("许可"), notHired);
        assertTrue(run("set bb_em_tid 3001").contains("! 无法获取到人员卡片信息，请联系管理员。"));
        String refused = run("set bb_em_tid null", "set bb_po_tid 3201", "set bb_em_tid 3001");
        assertTrue(refused.contains("error: 当前许可不支持为员工“张三”办理调动业务，请联系管理员。"), refused);
        assertNull(value("bb_em_tid"));
    }

    @Test
    void theToolbarFollowsTheBillStatus() {
        // Bills 5002, 5003 and 5004 in the example data carry different statuses. Opening each in
        // VIEW checks the toolbar buttons that each status shows.
        run("open hdm_transferapply pk=5002 status=VIEW");
        assertEquals(true, state("bar_unsubmit", "visible"));
        assertEquals(true, state("rightmainpanel", "visible"));
        run("open hdm_transferapply pk=5003 status=VIEW");
        assertEquals(true, state("bar_confirm", "visible"));
        run("open hdm_transferapply pk=5004 status=VIEW");
        assertEquals(true, state("bar_viewflowchart", "visible"));
        assertEquals(false, state("bar_termination", "visible"));
    }

    @Test
    void operationsRunWithTheirDialogs() {
        // In the terminate dialog, btnok runs the termination again with the donothing_termination
        // flag and no description. Submit is then refused because the bill is in status B, and
        // unsubmit returns it to "A" in the store.
        run("open hdm_transferapply pk=5002 status=VIEW", "click bar_termination");
        assertEquals("hdm_transferterminate", view().getFormShowParameter().getFormId());
        assertTrue(run("click btnok").contains("operation donothing_termination {donothing_termination=true, terminationDescStr=null}: success"));
        assertTrue(run("click bar_submit").contains("error: 单据状态为B，不能执行此操作。"));
        run("click bar_unsubmit");
        assertEquals("A", row("hdm_transferapply", 5002).getString("billstatus"));
        // The confirm dialog is opened from the bill. op confirm closes it and passes a map from
        // bill id to date, here 5003 with its stored date.
        run("open hdm_transferapply pk=5003 status=VIEW", "click bar_confirm");
        assertEquals("hdm_transferconfirmbill", view().getFormShowParameter().getFormId());
        String confirmed = run("op confirm");
        assertTrue(confirmed.contains("closed hdm_transferconfirmbill") && confirmed.contains("operation donothing_confirm {donothing_confirm_closeCallBack=1, donothing_confirm={5003:\"2027-01-01\"}}: success"), confirmed);
    }

    @Test
    void pickersAreNarrowedByTheBillAndThePermissions() {
        // The job picker has no org list at first. After the revoke command for user 1001 it
        // prints "orgs [10]".
        run("open hdm_transferapply");
        assertFalse(run("f7 ajob").contains("orgs"));
        assertTrue(run("revoke 1001 hdm_transferinbill.orgdesign 10", "f7 ajob").contains("orgs [10]"));
        run("set affaction 201060");
        // bcompany is set through the model directly rather than by the runner's set command. With
        // affaction 201060 chosen, the company picker then excludes that company id.
        view().getModel().setValue("bcompany", 100L);
        assertTrue(run("f7 acompany").contains("filter id != 100"));
    }

    @Test
    void thePersonalCardAndItsBusinessCardShowTheStoredRecords() {
        // The personal card child view shows the stored employee's name and company. The tips
        // command then opens the business card, which shows the department and position.
        run("open hdm_transferapply pk=5002 status=VIEW");
        assertEquals("李四", view("hdm_personalcard").getState("name", "text"));
        assertEquals("华南公司", view("hdm_personalcard").getState("company", "text"));
        run("tips orgleader hdm_personalcard");
        assertEquals("市场部", view("hdm_transferbusinesscard").getState("lbl_department", "text"));
        assertEquals("市场岗", view("hdm_transferbusinesscard").getState("lbl_position", "text"));
    }
}
