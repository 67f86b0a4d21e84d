/*
 * Opens probation records from the loaded example data and checks what the views derive from them.
 * The view test covers the caption, tutor, status label, inquiry feed and toolbar visibility.
 * Other tests cover the key-event defaults and date check, how attachments are stored, and two
 * template forms. Each test starts from the same two data files loaded before it runs.
 */
package kd.hr.hdm.formplugin.reg.web.person;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.hr.hdm.formplugin.RunnerTestSupport;
import standin.Store;

/**
 * An employee's probation view: person, status, trace, key events, attachments and the card
 * view, worked as the runner does on the example data.
 */
class RegPersonalViewTest extends RunnerTestSupport {

    @BeforeEach
    void load() {
        start("examples/reg-data.json");
        run("load examples/probation-data.json");
    }

    @Test
    void theViewShowsThePersonTheirStatusAndTrace() {
        run("open hdm_probation pk=6000000011");
        assertEquals("试用期信息单 - 刘一", view().getFormShowParameter().getCaption());
        assertEquals("钱多", value("tutor"));
        assertEquals("转正中", ((Map<?, ?>) state("regstatus", "metadata")).get("caption"));
        // The apply button is hidden, yet a click on it still runs; the licence check then refuses
        // it, so no form is opened.
        assertEquals(false, state("bar_regapply", "visible"));
        assertTrue(String.valueOf(state("flexmsgflowlist", "metadata")).contains("key=msgcontent0, caption=钱多反馈了转正问询"));
        String applied = run("click bar_regapply");
        assertTrue(applied.contains("error: 当前许可不支持为员工“刘一”办理转正业务") && !applied.contains("opened"), applied);
    }

    @Test
    void aRegularisedEmployeeCanNoLongerBeWorkedOn() {
        run("open hdm_probation pk=6006");
        // For an employee who is already regularised the inquiry button is hidden and the no-data
        // panel is shown instead.
        assertEquals(false, state("bar_regask", "visible"));
        assertEquals(true, state("flexnodata", "visible"));
        // The key-event sub-form hides its toolbar too, so no event can be added for this
        // employee.
        assertEquals(false, view("hdm_regevent").getState("toolbarap", "visible"));
        // An upload here is rejected, not ignored, because the attachment panel is read-only.
        assertTrue(run("upload attachmentpanel a.pdf hdm_regattach").contains("! the attachment panel attachmentpanel is read-only"));
    }

    @Test
    void keyEventsTakeTheirSourceAndAreNotDatedBeforeTheTrial() {
        run("open hdm_probation pk=6000000011", "click bar_new hdm_regevent");
        // A key event added from the probation view gets import source 1. Opened directly with the
        // employee passed as a parameter, it gets source 2.
        assertEquals("1", value("importsource"));
        // A date before the employee's entry date is rejected with an error. The later date is
        // accepted, and the saved row then appears in the event list.
        assertTrue(run("set occurdate 2026-08-01").contains("error: 事件日期应晚于或等于入职日期，请重新选择。"));
        assertTrue(run("set occurdate 2026-10-08", "click bar_save").contains("| 2026-10-08 |  | 王经理 | 1 | 1"));
        run("open hdm_regevent employee:=3000000011");
        assertEquals("2", value("importsource"));
    }

    @Test
    void uploadsAreTemporaryAttachmentsOfTheEmployee() {
        // Two uploads followed by one removal leave a single attachment row, so removal deletes
        // the stored row.
        run("open hdm_probation pk=6000000011", "upload attachmentpanel a.pdf hdm_regattach", "upload attachmentpanel b.pdf hdm_regattach",
            "unattach attachmentpanel a.pdf hdm_regattach");
        assertEquals(1, Store.get().rows("bos_attachment").size());
        assertEquals("b.pdf", Store.get().rows("bos_attachment").get(0).get("name"));
        // interid holds the employee id as a string, not as a number.
        assertEquals("3000000011", Store.get().rows("bos_attachment").get(0).get("interid"));
    }

    @Test
    void theCardViewStyleIsPassedOnUnchanged() {
        run("open hdm_cardviewtpl");
        // The style value is compared verbatim, so the form must pass it on without re-encoding
        // it.
        assertEquals("eyJ0eXBlIjoiMCIsImNvbnRlbnQiOiIkID4gZGl2ID4gZGl2ID4gZGl2ID4gZGl2ID4gZGl2ID4gZGl2IC50YWJsZS1jb25maWctb3BlcmF0aW9uIHsgZGlzcGxheTogbm9uZTsgfSJ9",
            ((Map<?, ?>) state("flexpanelap1", "metadata")).get("cstyles"));
        run("open hdm_regeventgroup");
        // The key-event group form hides its new button.
        assertFalse((Boolean) state("btnnew", "visible"));
    }
}
