/*
 * Calls the two postponement workflow plugins by class name through the runner and checks their
 * effect on stored regularisation bills. The participant plugin returns the user to ask, or an
 * empty list when the person has no user or the bill does not exist. The callback stamps the ask's
 * start time when called without a result. Called with a task result, it sets the answer code and
 * remark and stamps the end time. A bill reference that is not numeric is refused and leaves the
 * stored answer as it was.
 */
package kd.hr.hdm.formplugin.reg.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.formplugin.RunnerTestSupport;

/**
 * The postponement confirmation: its participant, its callback by task result and its form,
 * worked as the runner does on the example data.
 */
class RegPostponeConfirmTest extends RunnerTestSupport {

    /**
     * The bill reference and an optional result argument are appended to this prefix to form one
     * runner command.
     */
    private static final String CALLBACK = "workflow kd.hr.hdm.formplugin.reg.workflow.RegPostponeConfirmPlugin ";

    private static final String PARTICIPANT = "workflow kd.hr.hdm.formplugin.reg.workflow.RegPostponeConfirmAllocationPlugin ";

    @BeforeEach
    void load() {
        start("examples/reg-data.json");
        run("load examples/probation-data.json");
    }

    @Test
    void theConfirmationAsksThePersonAndShowsTheProbation() {
        assertTrue(run(PARTICIPANT + "8011").contains("participants [1002]"));
        // One callback without a result puts bill 8011 into its asking state, which the form shows
        // as answer code 1.
        run(CALLBACK + "8011", "open hdm_regpostponeconfirm pk=8011 status=VIEW");
        assertEquals("1", value("postponeaskresult"));
        // The six-month probation plus the two months postponed gives the eight-month total shown
        // below.
        assertEquals("6个月", value("probationtext"));
        assertEquals("2个月", value("postponeprobationview"));
        assertEquals("8个月", value("probationexview"));
        assertTrue(String.valueOf(state("lbregstatus", "metadata")).contains("caption=审批中, type=label, forecolor=#276FF5"));
    }

    @Test
    void aPersonWithoutUserOrABillNotFoundHasNoParticipant() {
        assertTrue(run(PARTICIPANT + "8012").contains("participants []"));
        assertTrue(run(PARTICIPANT + "8999").contains("participants []"));
    }

    @Test
    void theTaskResultDecidesTheAnswerAndTheRemark() {
        run(CALLBACK + "8011");
        DynamicObject entered = row("hdm_regbasebill", 8011);
        assertNotNull(entered.getDate("postponeaskstarttime"));
        assertNull(entered.getDate("postponeaskendtime"));
        // approve gives answer 2, a fixed remark and an end time; reject gives answer 3 and an
        // empty remark.
        run(CALLBACK + "8011 result=approve", CALLBACK + "8012 result=reject");
        DynamicObject agreed = row("hdm_regbasebill", 8011);
        assertEquals("2", agreed.getString("postponeaskresult"));
        assertEquals("员工已同意延长试用期", agreed.getString("probationremark"));
        assertNotNull(agreed.getDate("postponeaskendtime"));
        DynamicObject disagreed = row("hdm_regbasebill", 8012);
        assertEquals("3", disagreed.getString("postponeaskresult"));
        assertEquals("", disagreed.getString("probationremark"));
        // A bill number given in place of the numeric id fails number parsing, and bill 8012 keeps
        // the answer it was given before.
        assertTrue(run(CALLBACK + "ZZ-012 result=approve").contains("! For input string"));
        assertEquals("3", row("hdm_regbasebill", 8012).getString("postponeaskresult"));
    }
}
