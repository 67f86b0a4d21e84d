/*
 * Opens the probation workbench and checks four things: its count cards against the chosen
 * admin-org filter, the lists the cards open, the permission filter of the org picker, and the
 * inquiry and postponement lists. The picked org is kept in the page cache as a JSON array of ids
 * and passed on to every list a card opens. For the same org, therefore, a card's count must equal
 * its list's row count. The tests also cover reminders and withdrawal, including the permission
 * check made again when an operation runs.
 */
package kd.hr.hdm.formplugin.reg.web.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.list.ListView;
import kd.hr.hdm.formplugin.RunnerTestSupport;

/**
 * The probation workbench: cards, org pickers, the inquiry list and items, the
 * postponement to-do list, worked as the runner does on the example data.
 */
class RegWorkBenchTest extends RunnerTestSupport {

    @BeforeEach
    void load() {
        start("examples/reg-data.json");
        run("load examples/probation-data.json", "open hdm_regworkbench");
    }

    @Test
    void theCardsCountForTheChosenOrgsAndOpenTheirLists() {
        assertEquals("2", view("hdm_regtaskcard").getState("regaskcount", "text"));
        // Picking org 202 narrows the inquiry count from 2 to 1 and caches the org as a
        // one-element JSON array of strings.
        run("set baffiliateadminorg 202");
        assertEquals("[\"202\"]", view().getPageCache().get("baffiliateadminorg"));
        assertEquals("1", view("hdm_regtaskcard").getState("regaskcount", "text"));
        String opened = run("click regaskcount hdm_regtaskcard");
        // The list receives the cached org array as a parameter and filters on the assignment's
        // admin org.
        assertTrue(opened.contains("opened bos_list of hdm_regaskquerylist (ADDNEW, {borg=null, baffiliateadminorg=[\"202\"]}) \"转正问询\"")
            && opened.contains("filter hrpi_assignment.adminorg = 202") && opened.contains("| 孙丽 |"), opened);
        // Setting the org back to null removes the cache entry rather than storing an empty array.
        run("close", "set baffiliateadminorg null");
        assertNull(view().getPageCache().get("baffiliateadminorg"));
    }

    @Test
    void aWarningCountOpensAListOfAsManyRows() {
        // The loop runs once with org 202 and once with no org, so each warning card must agree
        // with its list both filtered and unfiltered.
        for (String org : new String[] {"202", "null"}) {
            run("set baffiliateadminorg " + org);
            for (String card : new String[] {"dueregcount", "recentpreregcount"}) {
                Object count = view("hdm_regwarningcard").getState(card, "text");
                run("click " + card + " hdm_regwarningcard");
                // The card count is text, so the row count is turned into a string before
                // comparing.
                assertEquals(count, String.valueOf(((ListView) view()).getRows().size()), card + " for " + org);
                run("close");
            }
        }
    }

    @Test
    void adminOrgsAreOfferedOnlyAsGranted() {
        // After the revoke with org 201, the picker's filter holds only that id. A revoke with no
        // org leaves an empty id list, so no org is offered.
        assertTrue(run("revoke 1001 hdm_probationquery.adminorg 201", "f7 baffiliateadminorg").contains("filter id in [201]\n  201 研发部"));
        String none = run("revoke 1001 hdm_probationquery.adminorg", "f7 baffiliateadminorg");
        assertTrue(none.contains("filter id in []") && !none.contains("研发部"), none);
    }

    @Test
    void theInquiryListShowsDaysAndProgressAndRemindsOnlyThoseWhoOweAReply() {
        String list = run("click regaskcount hdm_regtaskcard");
        // The days-left column is counted from today, so the expected text is computed at run
        // time. Once the deadline has passed, between gives a negative number.
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(2026, 12, 1));
        assertTrue(list.contains("| 2026-12-01 | " + days + "天 | 1020 | 1020 | 1/3"), list);
        // Reminding one person targets only their inquiry rows that still owe a reply, here two
        // ids. A person with none owing gets an error instead.
        assertTrue(run("select 6000000011", "op regaskremind").contains("operation regaskremind on hdm_regaskdetailscard [7200000011, 7200000014]: success"));
        assertTrue(run("select 6000000017", "op regaskremind").contains("error: 选中人员暂无未反馈的问询人，无法执行催办。"));
        // The export file name ends in ten digits, so it is matched by pattern rather than by a
        // fixed name.
        assertTrue(run("export").matches("(?s).*download target/exports/导出列表_转正问询_\\d{10}\\.xlsx.*"));
    }

    @Test
    void itemsAreWithdrawnOnlyUnansweredAndNotOnceTheRightIsGone() {
        run("click regaskcount hdm_regtaskcard", "open hdm_regaskitems pkId=6000000011 parent=hdm_regaskquerylist");
        String items = run("show");
        // An answered item offers only viewregask and an unanswered one only regaskunsubmit, as
        // the two bracketed operation lists show.
        assertTrue(items.contains("7200000012 | 钱多 | 测试部 | 测试岗 | 测试工程师 | 1 |") && items.contains("| [viewregask] | []"), items);
        assertTrue(items.contains("7200000011 | 赵敏 | 研发部 | 开发岗 | 软件工程师 | 未反馈 |") && items.contains("| [] | [regaskunsubmit]"), items);
        assertTrue(run("rowclick billlistap 1", "op regaskunsubmit").contains("success: 撤回成功"));
        // Revoking the query permission while the page is open makes the next operation cancel
        // with a reopen message. The permission is therefore checked again when an operation runs,
        // not only when the page opens.
        String refused = run("revoke 1001 hdm_regaskquerylist.47150e89000000ac", "op viewregask");
        assertTrue(refused.contains("对不起，您的“转正问询”查询权限已发生变更，无法继续操作，请重新打开页面。") && refused.contains("viewregask: cancelled"), refused);
    }

    @Test
    void onlyOpenAsksAreListedAndRemindedWithTheReasonAsked() {
        run("list hdm_regpostponequery");
        // Only the three open asks are listed, and assertEquals on a list also fixes their order
        // by id.
        assertEquals(Arrays.asList(8002L, 8011L, 8012L), ((ListView) view()).getRows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
        assertTrue(run("link 8012").contains("opened hdm_regselfhelp_supply (ADDNEW, pk 8012"));
        run("close", "select 8011,8012");
        // Reminding two selected rows opens a dialog whose user parameter lists both people's
        // names.
        assertTrue(run("op remindconfirmdelay").contains("opened hdm_remindconfirmdelay (ADDNEW, {user=[\"张三\",\"周九\"]})"));
        String reminded = run("set remindreason 请尽快确认", "click btnok");
        // The reason typed in the dialog is passed, together with the app id, to the remind
        // operation.
        assertTrue(reminded.contains("operation remindconfirmdelay {remindreason=请尽快确认, currbizappid=hdm}: success") && reminded.contains("success: 催办成功"), reminded);
    }
}
