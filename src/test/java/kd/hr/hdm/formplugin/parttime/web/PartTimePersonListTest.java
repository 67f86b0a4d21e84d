/*
 * Drives ending a part-time post through runner commands on the example part-time data, which the
 * @BeforeEach method starts again before every test. Each test chains run calls and searches the
 * transcript text they return with contains, then reads the current view, its model values or
 * control states. The first two tests end posts from the hdm_empposorgrel list through the
 * endparttime button and its dialog. The third works the hdm_partfile list and the
 * hdm_partfile_reform page with its embedded info and post views.
 */
package kd.hr.hdm.formplugin.parttime.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.formplugin.RunnerTestSupport;

/**
 * Ending a part-time post: from the post list, the person's part-time file and its reformed
 * page, as the runner does, on the example data.
 */
class PartTimePersonListTest extends RunnerTestSupport {

    @BeforeEach
    void load() {
        // Every test begins from this file, so the ids used below, such as posts 3201, 3202 and
        // 3203 and actions 10110 and 10140, refer to rows in it.
        start("examples/parttime-data.json");
    }

    @Test
    void oneRowIsEndedWithItsDateAndAction() {
        String list = run("list hdm_empposorgrel");
        // The list must show four rows and no line starting with "3209 |"; the list text is passed
        // as the failure message so a mismatch prints what was shown.
        assertTrue(list.contains("4 rows") && !list.contains("3209 |"), list);
        run("select 3202", "click endparttime");
        // Opening the dialog for the single selected post 3202 fills its action with 10110, the
        // same id that is later sent back with the end date.
        assertEquals(10110L, ((DynamicObject) value("affaction")).getLong("id"));
        // The action picker is filtered to the two ids 10140 and 10110; 10140 is the one the
        // primary post gets in the next test.
        assertTrue(run("f7 affaction").contains("filter id in [10140, 10110]"));
        // An empty action does not stop OK from reporting the endparttime operation as a success,
        // and the check below shows the current view is still the hdm_endparttime form.
        assertTrue(run("set affaction null", "click btnok").contains("operation endparttime: success"));
        assertEquals("hdm_endparttime", view().getFormShowParameter().getFormId());
        // The second OK sends back the end date and action 10110, shows the message that ending
        // succeeded and data is syncing to the person and should be refreshed later, and clears
        // the list selection; all three must be in the one transcript.
        String ended = run("set affaction 10110", "set partenddate 2026-12-31", "click btnok");
        assertTrue(ended.contains("partenddate=2026-12-31, affactionId=10110") && ended.contains("终止兼职成功，数据同步人员中，请稍后刷新数据查看。")
            && ended.contains("selection cleared"), ended);
    }

    @Test
    void thePrimaryPostDefaultsToItsOwnActionAndTheBatchFormNeedsDatesForRowsWithAnAction() {
        run("list hdm_empposorgrel", "select 3201,3202", "click endparttime");
        // Selecting 3201 and 3202 gives one entry row per post: row 1 holds post 3202 with action
        // 10110, while row 0 gets 10140.
        assertEquals(10140L, ((DynamicObject) view().getModel().getValue("affaction", 0)).getLong("id"));
        assertEquals(10110L, ((DynamicObject) view().getModel().getValue("affaction", 1)).getLong("id"));
        assertEquals(3202L, view().getModel().getEntryEntity("entryentity").get(1).getLong("id"));
        // OK with no dates set fails on the rule that the part-time end date is required.
        assertTrue(run("click btnok").contains("error: 兼职结束日期必填。"));
        // Setting the date only on row 1 and clearing row 0's action passes the check: the
        // returned data holds just 3202, keyed by its id as a string, so a row without an action
        // needs no date and is left out.
        String ended = run("set partenddate 2026-12-31 1", "set affaction null 0", "click btnok");
        assertTrue(ended.contains("returnData={\"3202\":{\"affactionId\":10110,\"partenddate\":\"2026-12-31\"}}"), ended);
    }

    @Test
    void theFileOffersItsEndOnlyWhileInForceAndTheReformedPageShowsItsDetails() {
        run("list hdm_partfile erfileid:=3203");
        // Post 3203 is passed as erfileid; its file has already ended, so the end button is hidden
        // and running the operation directly shows the message that the file has ended and must
        // not be ended again.
        assertEquals(false, state("endparttime", "visible"));
        assertTrue(run("op endparttime").contains("当前档案已终止，请勿重复操作。"));
        run("open hdm_partfile_reform pk=9901 status=VIEW erfileId:=3202");
        // On the reformed page for post 3202 the info view has no end date and shows
        // ba_po_position, and the embedded post view holds position 302.
        assertNull(view("hdm_partfileinfo_reform").getModel().getValue("enddate"));
        assertEquals(true, view("hdm_partfileinfo_reform").getState("ba_po_position", "visible"));
        assertEquals(302L, ((DynamicObject) view("hdm_partempposorg_reform").getModel().getValue("bb_po_position")).getLong("id"));
        // Ending from this page and closing its dialog with success true updates both embedded
        // forms, partembedformap and mainembedformap.
        String closed = run("op endparttime", "close {\"success\":\"true\"}");
        assertTrue(closed.contains("updated partembedformap") && closed.contains("updated mainembedformap"), closed);
        run("open hdm_partfile_reform pk=9902 status=VIEW erfileId:=3203");
        // For the ended post 3203 the info view shows bjob and has an end date.
        assertEquals(true, view("hdm_partfileinfo_reform").getState("bjob", "visible"));
        assertFalse(view("hdm_partfileinfo_reform").getModel().getValue("enddate") == null);
    }
}
