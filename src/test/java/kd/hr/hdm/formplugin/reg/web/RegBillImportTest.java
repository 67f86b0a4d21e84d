/*
 * Imports regularisation bills and key events from example spreadsheets through their lists, and
 * checks the list export and its template. Results are read from the runner's transcript and, for
 * stored bills and events, from Store queries with QFilter conditions. The imported helper finds
 * the single stored bill of an employee so each test can check how its fields were filled.
 */
package kd.hr.hdm.formplugin.reg.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.formplugin.RunnerTestSupport;
import standin.Store;

/**
 * Regularisation bill import and export, and key-event import, on the example files.
 */
class RegBillImportTest extends RunnerTestSupport {

    @BeforeEach
    void load() {
        start("examples/reg-batch-data.json");
    }

    private static DynamicObject imported(long employeeId) {
        // Finds the bills of that employee whose billno matches ZZ0%; the test fails here unless
        // exactly one is found.
        List<DynamicObject> bills = Store.get().query("hdm_regbasebill", new QFilter("bb_em_tid", "=", employeeId), new QFilter("billno", "like", "ZZ0%"));
        assertEquals(1, bills.size());
        return bills.get(0);
    }

    @Test
    void failingRowsAreDroppedAndTheRestSaved() {
        String imported = run("list hdm_regbasebill", "import examples/reg-bill-import.xlsx");
        // Eleven rows give one save of 4 objects with batchimport set and 7 failures, each with
        // its row number and reason: duplicate employee number in the batch, wrong change action,
        // an actual date needed for an approved bill, category and comment mismatch, postponement
        // length or unit required, unknown employee E105, and a duplicate of row 9.
        String[] expected = {"operation save on 4 objects: success {batchimport=true}", "11 rows, 4 saved, 7 failed",
            "row 6: 当前导入批次中工号重复，请核实。",
            "row 7: 变动操作填写有误，请修改。",
            "row 8: 如果转正意见为“同意转正”，需填写“实际转正日期”。",
            "row 9: “转正分类”和“转正意见”不匹配，请重新选择。",
            "row 10: 转正意见为“不同意转正”且转正分类为“延期转正”时，“延长试用期长度/单位”必填。",
            "row 11: “员工”的值“E105”不存在或不可用。",
            "row 12: 数据与第9行重复。"};
        for (String message : expected) {
            // Each message is checked on its own, and a failure prints the missing message above
            // the whole transcript.
            assertTrue(imported.contains(message), message + "\n" + imported);
        }
    }

    @Test
    void theOrgCompanyChargerJobAndGradeAreFilledIn() {
        run("list hdm_regbasebill", "import examples/reg-bill-import.xlsx");
        // Employee 3000000001 is filled from its position: org 202, company 110, job 402, grade
        // 503 with scheme 601 and no job level.
        DynamicObject byPosition = imported(3000000001L);
        assertEquals(202L, byPosition.getLong("ba_po_adminorg_id"));
        assertEquals(110L, byPosition.getLong("acompany_id"));
        assertEquals(402L, byPosition.getLong("ba_po_job_id"));
        assertEquals(503L, byPosition.getLong("ajobgrade_id"));
        assertEquals(601L, byPosition.getLong("ajobgradescm_id"));
        assertNull(byPosition.getDynamicObject("ajoblevel"));
        // Employee 3000000006 gets company 100 from its org and responsible person 5000000007.
        DynamicObject byOrg = imported(3000000006L);
        assertEquals(100L, byOrg.getLong("acompany_id"));
        assertEquals(5000000007L, byOrg.getDynamicObjectCollection("aresponsible").get(0).get("fbasedataid_id"));
        // Employee 3000000008 keeps org 201, position 301 and job 401.
        DynamicObject none = imported(3000000008L);
        assertEquals(201L, none.getLong("ba_po_adminorg_id"));
        assertEquals(301L, none.getLong("ba_po_position_id"));
        assertEquals(401L, none.getLong("ba_po_job_id"));
        DynamicObject evaluated = imported(3000000004L);
        // Employee 3000000004 gets grade 502 and company 110.
        assertEquals(502L, evaluated.getLong("ajobgrade_id"));
        assertEquals(110L, evaluated.getLong("acompany_id"));
    }

    @Test
    void theExportOffersTheActionsOfRegularisationAndTheTemplateNoEmployee() {
        String exported = run("list hdm_regbasebill", "export");
        // The export offers 2 action values and downloads to a file under target/exports.
        assertTrue(exported.contains("affaction: 2 values"), exported);
        assertTrue(exported.contains("download target/exports/导出列表_转正申请单_"), exported);
        String template = run("export template");
        // The template has no rows and no employee values but still offers the two actions.
        assertTrue(template.contains("0 rows; bb_em_tid: 0 values; affaction: 2 values"), template);
    }

    @Test
    void keyEventsMatchTheTrialPeriodByNumberStartAndAssignment() {
        String imported = run("list hdm_regevent", "import examples/reg-event-import.xlsx");
        // Six rows give 2 saved and 4 failed; three of the failures are the trial-period misses
        // checked next.
        assertTrue(imported.contains("6 rows, 2 saved, 4 failed"), imported);
        // no trial period of that number (row 5), of an earlier start (row 4) or of another assignment (row 7)
        for (String row : new String[] {"row 4: ", "row 5: ", "row 7: "}) {
            assertTrue(imported.contains(row + "未匹配到该员工的试用期信息，请检查工号、试用开始日期与任职。"), imported);
        }
        List<DynamicObject> events = Store.get().query("hdm_regevent", new QFilter("employee", "=", 3000000006L));
        // The event of 3000000006 takes assignment 4000000006, its trial start date, import source
        // 1 and operator 1001; %tF prints the date as year-month-day.
        assertEquals(4000000006L, events.get(0).getLong("assignment_id"));
        assertEquals("2026-10-01", String.format("%tF", events.get(0).getDate("trialstartdate")));
        assertEquals("1", events.get(0).getString("importsource"));
        assertEquals(1001L, events.get(0).getLong("bizoperator_id"));
        // Employee 3000000001 ends with exactly one event.
        assertEquals(1, Store.get().query("hdm_regevent", new QFilter("employee", "=", 3000000001L)).size());
    }
}
