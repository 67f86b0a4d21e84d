/*
 * Exercises regularisation inquiries on a probation record loaded from probation-data.json. It
 * covers choosing whom to ask and with which role, refusing to ask about a person who has left or
 * is already regular, and refusing anyone who still has an open inquiry. Replying through the
 * details card is checked as different users: who may open a task, which controls are offered, and
 * how the agree and disagree boxes exclude each other.
 */
package kd.hr.hdm.formplugin.reg.web.ask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.hr.hdm.formplugin.RunnerTestSupport;

/**
 * Inquiries about an employee in probation: choosing whom to ask, the checks before asking,
 * replying, worked as the runner does on the example data.
 */
class RegAskTest extends RunnerTestSupport {

    @BeforeEach
    void load() {
        start("examples/reg-data.json");
        // Each test begins with probation 6000000011 open, on top of the base reg data.
        run("load examples/probation-data.json", "open hdm_probation pk=6000000011");
    }

    @Test
    void theChosenPeopleAreSentWithTheirRoles() {
        run("click bar_regask");
        // The role checkbox for 1016 with role B starts ticked. After it is unticked, choosing
        // 1016 in the picker ticks it again.
        assertEquals(true, value("cbox_1016_B"));
        run("set cbox_1016_B false", "set askpersonf7 1016");
        assertEquals(true, value("cbox_1016_B"));
        // Choosing 1012 and 1013 and then clicking 1012's head image leaves only 1013 in the added
        // flex.
        run("set askpersonf7 1012,1013", "custom headimage1012");
        String added = String.valueOf(state("addflex", "metadata"));
        assertTrue(added.contains("key=flex1013") && !added.contains("flex1012"), added);
        String sent = run("click btnok");
        // The send carries 1011, 1013, 1015 and 1016, each mapped to its role letter in rolemap.
        assertTrue(sent.contains("askperson=[1011,1013,1015,1016], rolemap={1011:\"D\",1013:\"C\",1015:\"A\",1016:\"B\"}"), sent);
        assertTrue(sent.contains("closed hdm_askperson") && sent.contains("success: 发送成功"), sent);
    }

    @Test
    void onlyAnEmployeeOnTrialAndNotRegularisedMayBeAsked() {
        // Probation 6006 is already regularised and 6003 has left, so the inquiry is refused for
        // both.
        assertTrue(run("open hdm_probation pk=6006", "click bar_inquire hdm_regaskdetails").contains("error: 该员工已转正，无法发起问询。"));
        assertTrue(run("open hdm_probation pk=6003", "click bar_inquire hdm_regaskdetails").contains("error: 该员工已离职，无法发起问询。"));
    }

    @Test
    void someoneWithAnOpenInquiryIsNotAskedAgainAndATutorWhoLeadsIsAsLeader() {
        run("click bar_regask", "set cbox_1015_A false");
        // Re-ticking 1015 fails because that person has an unhandled inquiry, and the box is reset
        // to false.
        assertTrue(run("set cbox_1015_A true").contains("error: “赵敏”存在未处理的问询任务，不可重复发送。"));
        assertEquals(false, value("cbox_1015_A"));
        // With the same person passed as superior and as tutor, the rolemap maps 1016 to A rather
        // than B.
        run("open hdm_askperson employee:=3000000011 assignment:=4000000011 trialstartdate=1788220800000"
            + " superior:=[{\"id\":3000000016,\"name\":\"钱多\"}] tutor:=[{\"tutor_id\":3000000016,\"tutor.name\":\"钱多\"}]");
        assertTrue(run("click btnok").contains("rolemap={1011:\"D\",1016:\"A\"}"));
    }

    @Test
    void onlyTheAskedPersonRepliesToTheNewestTask() {
        run("user 1011");
        // As user 1011, withdrawn task 7200000013 does not open, and task 7200000011 is refused
        // because the user is not its handler.
        assertTrue(run("open hdm_regaskdetailscard detailId=7200000013").contains("not opened hdm_regaskdetailscard: 该任务已被撤回，无法继续提交。"));
        assertTrue(run("open hdm_regaskdetailscard detailId=7200000011").contains("! 非问询处理人，无权处理。"));
        run("open hdm_regaskdetailscard detailId=7200000014");
        assertEquals("自我评价：", state("lblaskcomment", "text"));
        // Agree and disagree exclude each other, so ticking disagree after agree clears agree.
        run("set checkboxagree true", "set checkboxdisagree true");
        assertEquals(false, value("checkboxagree"));
        // User 1016 on task 7200000012 gets no submit button, and user 1010 on 7200000015 gets a
        // disabled opinion area.
        run("user 1016", "open hdm_regaskdetailscard detailId=7200000012");
        assertEquals(false, state("bar_submit", "visible"));
        run("user 1010", "open hdm_regaskdetailscard detailId=7200000015");
        assertEquals(false, state("opinionflex", "enable"));
    }
}
