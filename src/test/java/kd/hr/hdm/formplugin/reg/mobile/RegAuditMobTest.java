/*
 * Opens regularisation approval forms under the mobile approval page parent and checks what they
 * show: batch bill cards, a single bill's title, tutor, key events and feedback tabs, placeholders
 * when data is missing, replies, node-dependent editing, attachment sync and the v2 tutor list.
 * Setup starts from the regularisation data and loads the mobile data on top. Embedded views are
 * reached by form id through view, and clicks or row clicks meant for an embedded view name it as
 * the last argument.
 */
package kd.hr.hdm.formplugin.reg.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.base.BaseView;
import kd.hr.hdm.formplugin.RunnerTestSupport;

/**
 * Regularisation approval on mobile, worked as the runner does on the example data.
 */
class RegAuditMobTest extends RunnerTestSupport {

    @BeforeEach
    void load() {
        start("examples/reg-data.json");
        run("load examples/reg-mobile-data.json");
    }

    @Test
    void aBatchBillShowsFourCardsAndAllRowsOnMore() {
        // Batch bill 8901 has five rows; the parent shows the batch regularisation bill name and
        // the count label 5.
        run("open hdm_batchregapprove_m pk=8901 status=VIEW parent=wf_approvalpage_mob");
        assertEquals("批量转正申请单", view("wf_approvalpage_mob").getState("billname", "text"));
        assertEquals("员工转正信息（5）", state("count_num", "text"));
        // The card view holds only four of the five rows.
        assertEquals(4, view("hdm_bregentrydetail").getModel().getEntryRowCount("entryentity"));
        // Row 3 opens the detail of pk 8914, titled with the person's name, with probation shown
        // as 90 days.
        String opened = run("rowclick entryentity 3 hdm_bregentrydetail");
        assertTrue(opened.contains("opened hdm_reginfodetail (VIEW, pk 8914) \"员工转正信息-钱七\""), opened);
        assertEquals("90天", value("probationtext"));
        // more_btn opens a view with all five rows and the same count title.
        run("close", "click more_btn");
        assertEquals(5, view().getModel().getEntryRowCount("entryentity"));
        assertEquals("员工转正信息（5）", state("title_label", "text"));
        // Bill 8902 hides the more area.
        run("close", "close", "open hdm_batchregapprove_m pk=8902 status=VIEW parent=wf_approvalpage_mob");
        assertEquals(false, state("more_flex", "visible"));
    }

    @Test
    void anApprovalShowsItsTitleTutorKeyEventsAndFeedback() {
        run("open hdm_regapprove_m pk=8002 status=VIEW parent=wf_approvalpage_mob");
        // The title carries the person's name, and the tutor label the tutor's name.
        assertEquals("张三的转正申请单", state("title", "text"));
        assertEquals("周九", state("tutorname", "text"));
        // Key events are listed newest first, each as date, title and result in brackets.
        assertEquals(Arrays.asList("2026-10-20 主导项目上线: [按期上线，获部门表扬]", "2026-07-15 完成新人培训: [通过入职考试]"),
            state("keyeventline", "nodes"));
        // Probation and postponement are shown as text with their units, and the status control
        // carries forecolor #276FF5.
        assertEquals("6个月", value("probationtext"));
        assertEquals("2个月", value("postponeprobationview"));
        assertTrue(state("status", "metadata").toString().contains("forecolor=#276FF5"));
        // The feedback view counts all 3, 1 without feedback and 2 with, and shows the first ask
        // result.
        BaseView feedback = view("hdm_askdetails_layout_m");
        assertEquals("全部(3)", feedback.getState("tab_allfeedback", "text"));
        assertEquals("未反馈(1)", feedback.getState("tab_nofeedback", "text"));
        assertEquals("已反馈(2)", feedback.getState("tab_feedback", "text"));
        assertEquals(true, feedback.getState("lbaskresult1", "visible"));
    }

    @Test
    void aTutorWithoutCardDataFailsAndNothingToShowShowsPlaceholders() {
        // Bill 8031 has a tutor without card data, so opening it prints the tutor query error.
        assertTrue(run("open hdm_regapprove_m pk=8031 status=VIEW parent=wf_approvalpage_mob")
            .contains("!  query tutor exception,please contract manager"));
        // Bill 8032 has neither tutor nor key events: both areas are hidden and the no-data
        // placeholder is shown.
        run("open hdm_regapprove_m pk=8032 status=VIEW parent=wf_approvalpage_mob");
        assertEquals(false, state("tutorpanelap", "visible"));
        assertEquals(false, state("keyeventline", "visible"));
        assertEquals("暂无数据", state("nodata", "text"));
        // Expanding the feedback shows the empty placeholder, hides the ask panel and counts 0.
        run("click askdown hdm_askdetails_layout_m");
        assertEquals(true, view("hdm_askdetails_layout_m").getState("flexaskfilenodata", "visible"));
        assertEquals(false, view("hdm_askdetails_layout_m").getState("askpanel", "visible"));
        assertEquals("全部(0)", view("hdm_askdetails_layout_m").getState("tab_allfeedback", "text"));
    }

    @Test
    void aReplyOpensForTheFocusedRowOnly() {
        run("open hdm_regapprove_m pk=8002 status=VIEW parent=wf_approvalpage_mob");
        // Replying with no focused row reports that the focused row pk cannot be found.
        assertTrue(run("click askenter hdm_askdetails_layout_m").contains("! can not find focusRowPkId,please contact the administrator"));
        // After focusing row 1, the reply view shows that row's comment and lb_opinion_no rather
        // than lb_opinion_yes.
        run("rowclick ask_billlistap 1 hdm_askdetails_layout_m", "click askenter_had hdm_askdetails_layout_m");
        assertEquals("沟通需加强", value("comment"));
        assertEquals(true, state("lb_opinion_no", "visible"));
        assertEquals(false, state("lb_opinion_yes", "visible"));
    }

    @Test
    void theNodeDecidesWhetherTheApproverEditsAndTheCommentDecidesWhatIsRequired() {
        // User 1010 at UserTask_1 on 8002: reginfoview is hidden and reginfopanel gets no visible
        // state at all, the effective date is hidden, and postponement is required with its unit
        // locked.
        run("user 1010", "open hdm_regselfapprove_m pk=8002 status=EDIT parent=wf_approvalpage_mob taskdefinitionkey=UserTask_1");
        assertEquals(false, state("reginfoview", "visible"));
        assertNull(state("reginfopanel", "visible"));
        assertEquals(false, state("b_effectivedate", "visible"));
        assertEquals(true, state("postponeprobation", "mustinput"));
        assertEquals(false, state("postponeprobationunit", "enable"));
        // The category picker filters on group 1030, and choosing comment 1010 sets labour
        // relation status 2.
        assertTrue(run("f7 regcategory").contains("filter group = 1030"));
        run("set regcomment 1010");
        assertEquals(2L, ((DynamicObject) value("ba_e_laborrelstatus")).getPkValue());
        // User 1001 on 8032 gets the reverse: reginfopanel hidden, reginfoview untouched,
        // effective date required and postponement not.
        run("user 1001", "open hdm_regselfapprove_m pk=8032 status=EDIT parent=wf_approvalpage_mob taskdefinitionkey=UserTask_1");
        assertEquals(false, state("reginfopanel", "visible"));
        assertNull(state("reginfoview", "visible"));
        assertEquals(true, state("b_effectivedate", "mustinput"));
        assertEquals(false, state("postponeprobation", "mustinput"));
    }

    @Test
    void aFileRemovedFromTheBillIsGoneFromTheHrAttachmentsToo() {
        String open = "open hdm_regselfapprove_m pk=8002 status=EDIT parent=wf_approvalpage_mob taskdefinitionkey=UserTask_1";
        // Upload and save, reopen, change the date and save again, then remove the file and save;
        // reopening shows hrattachment empty.
        run("user 1010", open, "upload attachmentpanel a.pdf", "click bar_save", open, "set b_effectivedate 2026-12-01", "click bar_save");
        run("unattach attachmentpanel a.pdf", "click bar_save", open);
        assertEquals("[]", String.valueOf(state("hrattachment", "attachments")));
    }

    @Test
    void theV2ApprovalListsTutorsWithTheirPosts() {
        String opened = run("open hdm_regapprove_mv2 pk=8002 status=VIEW parent=wf_approvalpage_mob");
        // The v2 page lists tutor 7001 on one line with name, company, org, job and position.
        assertTrue(opened.contains("7001 | 周九 | 华东公司 | 测试部 | 测试工程师 | 测试岗"), opened);
    }
}
