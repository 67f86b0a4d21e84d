/*
 * Exercises the v2 regularisation bill, the quick regularisation form and the v2 list against
 * reg-data.json. The comment drives whether the salary form is embedded and which sections the
 * anchor control lists. A revoked permission and a deleted app parameter row narrow those sections
 * further. The quick form stores a bill only after its confirmation is answered OK, which the
 * tests check by counting stored rows.
 */
package kd.hr.hdm.formplugin.reg.web.applybill.v2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.formplugin.RunnerTestSupport;
import standin.Store;

/**
 * The regularisation bill v2, the quick regularisation and the v2 list, worked as the runner
 * does on the example data.
 */
class RegBillV2Test extends RunnerTestSupport {

    @BeforeEach
    void load() {
        start("examples/reg-data.json");
    }

    /**
     * Renders the anchor control's items as text, so that tests can check which sections are
     * linked and in what order.
     */
    private static String anchors() {
        return String.valueOf(state("anchorcontrolap", "items"));
    }

    @Test
    void theV2BillListsTutorsAndShowsTheSalaryPanelOnAgreement() {
        run("open hdm_regbasebill_v2", "set org 10");
        // In v2, picking employee 3001 raises no licence message and embeds the tutor list, while
        // employee 3002 hides the tutor panel.
        String picked = run("set bb_em_tid 3001");
        assertTrue(picked.contains("opened bos_list of hdm_emptutorv2_ly (ADDNEW, in viewtutorflex)") && picked.contains("7001 | 周九 | E3007"), picked);
        assertFalse(picked.contains("许可"), picked);
        run("set bb_em_tid 3002");
        assertEquals(false, state("fs_paneltutor", "visible"));
        run("open hdm_regbasebill_v2 pk=8001 status=EDIT");
        // Comment 1010 embeds the salary form for bill 8001, sets isshowsalary and appends the job
        // and salary sections to the anchors.
        assertTrue(run("set regcomment 1010").contains("opened hcdm_regsalary_ly (EDIT, pk 8001, in embed_salaryinfo)"));
        assertEquals(true, value("isshowsalary"));
        assertTrue(anchors().endsWith("fs_jobpostinfo 任职信息, fs_salaryinfo 福利待遇信息]"), anchors());
        assertTrue(run("list hdm_regbasebill_v2").contains("8002 | ZZ-002 | 张三 | D | 延期转正"));
    }

    @Test
    void disagreeingOrLackingThePermissionDropsAnchors() {
        // Comment 1020 clears isshowsalary, hides the embedded salary form and removes both
        // sections from the anchors.
        run("open hdm_regbasebill_v2 pk=8001 status=EDIT", "set regcomment 1020");
        assertEquals(false, value("isshowsalary"));
        assertEquals(false, state("embed_salaryinfo", "visible"));
        assertFalse(anchors().contains("fs_salaryinfo") || anchors().contains("fs_jobpostinfo"), anchors());
        // With that permission revoked for user 1001, comment 1010 keeps the job section but not
        // the salary one.
        run("revoke 1001 hdm_regbasebill.5UVD14/T1MBB", "open hdm_regbasebill_v2 pk=8001 status=EDIT", "set regcomment 1010");
        assertTrue(anchors().contains("fs_jobpostinfo") && !anchors().contains("fs_salaryinfo"), anchors());
        // Once app parameter row 7401 is deleted, the salary section is hidden on bill 8002.
        Store.get().delete("hpfs_appparam", 7401L);
        run("open hdm_regbasebill_v2 pk=8002 status=EDIT");
        assertEquals(false, state("fs_salaryinfo", "visible"));
    }

    @Test
    void aQuickRegularisationTakesEffectOnlyOnceConfirmed() {
        // The quick form takes the assignment and employee as open parameters and derives org 10
        // from them.
        run("open hdm_regbasebillquick quick_change_assignment_id:=4001 quick_change_employee_id:=3001");
        assertEquals(10L, ((DynamicObject) value("org")).getLong("id"));
        // A far-future effective date is refused with a message about the latest allowed date.
        assertTrue(run("set b_effectivedate 2099-01-01").contains("! 日期不能晚于"));
        run("set bb_em_tid 3001", "set regcomment 1010", "set b_effectivedate 2026-12-01");
        // Submit-and-effect first asks for confirmation, and Cancel stores nothing, leaving 6
        // bills.
        assertTrue(run("click bar_submiteffect").contains("confirm [CALLBACK_QUIT_REG_CONFIRM]: 确认提交转正信息？ 确定后将直接生效，请核实信息无误。"));
        run("answer Cancel");
        assertEquals(6, Store.get().rows("hdm_regbasebill").size());
        run("click bar_submiteffect");
        // Answering OK stores a seventh bill, closes the quick form and opens the employee file
        // for 3001.
        String submitted = run("answer OK");
        assertTrue(submitted.contains("closed hdm_regbasebillquick\n  opened hspm_ermanfile (VIEW, pk 3001)"), submitted);
        assertEquals(7, Store.get().rows("hdm_regbasebill").size());
    }
}
