/*
 * Works the v2 transfer bill and the quick transfer form on the example data. It checks the anchor
 * list of panels and the embedded contract panel. It checks the link to the contract in effect at
 * the transfer date and where a file uploaded on that panel is stored. It also checks how the org
 * parameters and salary permission shape the anchors. Last come the quick form's prefill, its date
 * limit and its confirm-before-submit step.
 */
package kd.hr.hdm.formplugin.transfer.web.apply.v2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.AttachmentPanel;
import kd.hr.hdm.formplugin.RunnerTestSupport;

/**
 * The transfer bill v2 with its panels and the quick transfer, worked as the runner does on
 * the example data.
 */
class TransferApplyV2Test extends RunnerTestSupport {

    @BeforeEach
    void load() {
        start("examples/transfer-form-data.json");
        run("load examples/transfer-v2-data.json");
    }

    @Test
    void theV2BillShowsItsPanelsAndOpensTheContractInEffect() {
        run("open hdm_transferapply_v2 pk=5011 status=EDIT");
        assertEquals("新增调动代申请", view().getFormShowParameter().getCaption());
        // For this stored bill the anchors include the contract and salary panels, in this order.
        assertEquals("[attachmentpanel 附件, fs_baseinfo 基本信息, fs_transferinfo 调动信息, fs_contractinfo 劳动合同信息, fs_salaryinfo 薪酬任职信息]",
            String.valueOf(state("anchorcontrolap", "items")));
        assertEquals(true, state("embed_contractinfo", "visible"));
        assertEquals(true, state("linkoldcontract", "visible"));
        run("click linkoldcontract");
        // With the bill's own date, the link opens the contract form rather than reporting an
        // error.
        assertEquals("hspm_contractinfo_ly", view().getFormShowParameter().getFormId());
        run("close");
        assertTrue(run("list hdm_transferapply_v2", "link 5011").contains("opened hdm_transferapply_v2 (VIEW, pk 5011)"));
    }

    @Test
    void aFileUploadedOnTheContractPanelIsKeptWithTheBillAcrossSaveAndOpen() {
        run("open hdm_transferapply_v2 pk=5011 status=EDIT", "upload attachmentpanel 变更协议.pdf hlcm_contractchange_ly", "click bar_save");
        // The file is stored under form hlcm_billcontractinfo with the bill id as interid, not
        // under the panel's own form. Reopening the bill shows it again in the sub-form's panel.
        assertTrue(run("rows bos_attachment formid,interid,name").contains("{formid=hlcm_billcontractinfo, interid=5011, name=变更协议.pdf}"));
        run("open hdm_transferapply_v2 pk=5011 status=EDIT");
        AttachmentPanel panel = view("hlcm_contractchange_ly").getControl("attachmentpanel");
        assertEquals("变更协议.pdf", panel.getAttachmentData().get(0).get("name"));
    }

    @Test
    void anchorsFollowTheOrgParametersAndTheSalaryPermission() {
        run("open hdm_transferapply_v2");
        // A new bill lists only the first three anchors and hides the contract panel.
        assertEquals("[attachmentpanel 附件, fs_baseinfo 基本信息, fs_transferinfo 调动信息]", String.valueOf(state("anchorcontrolap", "items")));
        assertEquals(false, state("fs_contractinfo", "visible"));
        assertEquals(true, state("bar_submiteffect", "visible"));
        // After the salary permission is revoked, the salary anchor is dropped while its panel
        // stays visible. Anchors and panel visibility are therefore set separately.
        run("revoke 1001 hdm_transferapply.5UVD14/T1MBB", "open hdm_transferapply_v2 pk=5011 status=EDIT");
        assertTrue(!String.valueOf(state("anchorcontrolap", "items")).contains("fs_salaryinfo"));
        assertEquals(true, state("fs_salaryinfo", "visible"));
    }

    @Test
    void theContractLinkTellsWhenNoneOrSeveralAreInEffect() {
        run("open hdm_transferapply_v2 pk=5011 status=EDIT");
        // The transfer date decides how many contracts are in effect: the later date finds several
        // and the earlier one none. Each case is reported as an error instead of opening a form.
        assertTrue(run("set transferdate 2026-08-01", "click linkoldcontractvector").contains("error: 该员工有多条劳动合同记录"));
        assertTrue(run("set transferdate 2019-01-01", "click linkoldcontract").contains("error: 该员工暂无劳动合同记录"));
        // Turning isshowcontract off hides both the link and the embedded panel.
        run("set isshowcontract false");
        assertEquals(false, state("linkoldcontract", "visible"));
        assertEquals(false, state("embed_contractinfo", "visible"));
    }

    @Test
    void aQuickTransferFillsFromTheAssignmentAndSubmitsOnlyWhenConfirmed() {
        String opened = run("open hdm_transferapplyquick quick_change_assignment_id:=3301 quick_change_employee_id:=3001");
        // The licence error still leaves the form open and prefilled: org 10 and assignment 3301
        // are set, while the employee field stays empty.
        assertTrue(opened.contains("error: 当前许可不支持为员工“张三”办理调动业务，请联系管理员。"), opened);
        assertEquals(10L, ((DynamicObject) value("org")).getLong("id"));
        assertNull(value("bb_em_tid"));
        assertEquals(3301L, ((DynamicObject) value("bb_a_tid")).getLong("id"));
        // A far-future transfer date is refused.
        assertTrue(run("set transferdate 2099-01-01").contains("! 日期不能晚于"));
        // Answering No to the confirmation keeps the bill at status A. Answering Yes submits it,
        // closes the form and opens the employee's file.
        run("click bar_submiteffect", "answer No");
        assertEquals("A", value("billstatus"));
        String submitted = run("click bar_submiteffect", "answer Yes");
        assertTrue(submitted.contains("closed hdm_transferapplyquick") && submitted.contains("opened hspm_ermanfile (VIEW, pk 3001)"), submitted);
        // Employee 3004 with the same assignment has no person card, so opening the form fails
        // with an error.
        assertTrue(run("open hdm_transferapplyquick quick_change_assignment_id:=3301 quick_change_employee_id:=3004")
            .contains("! 无法获取到人员卡片信息，请联系管理员。"));
    }
}
