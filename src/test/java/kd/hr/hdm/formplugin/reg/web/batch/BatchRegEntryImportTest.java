/*
 * Drives the batch regularisation bill through the runner and checks the validators its entry
 * import applies to each spreadsheet row. The first test imports a ten-row file into a stored
 * bill. It then matches every expected error message and confirms that the grid did not grow. The
 * second test saves the bill so its rows become stored single bills. It then shows that importing
 * the same file into a new batch for the same org is refused for an employee who already holds
 * one.
 */
package kd.hr.hdm.formplugin.reg.web.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.formplugin.RunnerTestSupport;
import standin.Store;

/**
 * The batch regularisation entry import and its validators, run on the example file.
 */
class BatchRegEntryImportTest extends RunnerTestSupport {

    @Test
    void everyRowFailsItsCheckAndNoneEntersTheGrid() {
        start("examples/reg-batch-data.json");
        run("open hdm_batchregbill pk=8900000001 status=EDIT", "click importentry");
        String imported = run("import examples/reg-batch-import.xlsx");
        // Each message is looked for as a substring, so its position in the transcript is not
        // checked. Rows 7 and 9 each expect two messages, which shows that one row can fail more
        // than one check.
        String[] expected = {"10 rows, 0 added, 10 failed",
            "row 2: “转正分类”为必填项。",
            "row 3: 请检查该员工的工号、姓名是否正确。",
            "row 4: 该员工无试用期信息，无法发起转正申请。",
            "row 5: 实际转正日期应晚于或等于试用开始日期“2026-10-01”，请修改。",
            "row 6: 转正分类“特批转正”已禁用，请修改。",
            "row 7: 转正分类“延期转正”对应的转正意见应为“不同意转正”，请修改。",
            "row 7: 检测到转正分类为“延期转正”，批量转正申请暂不支持延期转正，请修改。",
            "row 8: 当前模板中待转正人员存在重复数据：E106孙八，请检查。",
            "row 9: 检测到“李四”存在其他的转正事务，单据编号为“ZZ-102”，不可重复发起。",
            "row 9: 已存在相同的转正单据，请重新调整。",
            "row 10: 检测到“赵六”已发生“调动（DD-301）”，不可发起转正。",
            "row 11: 张三（E101）许可校验异常，无法发起转正，请联系系统管理员确认许可信息。"};
        for (String message : expected) {
            assertTrue(imported.contains(message), message + "\n" + imported);
        }
        // a row failing the employee's file checks goes to no later check: only one message for the date
        assertEquals(1, imported.split("row 5: ", -1).length - 1, imported);
        // The summary line says 0 added, so the two grid rows are the ones the stored bill already
        // held before the import.
        assertEquals(2, view().getModel().getEntryEntity("entryentity").size());
    }

    @Test
    void rowsOfAStoredBatchKeepTheirNumberAndOrgAndAnotherBatchRefusesTheirEmployees() {
        start("examples/reg-batch-data.json");
        // Saving the batch after setting regcomment writes its rows out as single bills, which the
        // query below finds by employee and status A.
        run("open hdm_batchregbill pk=8900000001 status=EDIT", "set regcomment 1020 0", "click bar_save");
        // get(0) needs at least one match; an empty result ends the test with an exception rather
        // than a failed assertion.
        DynamicObject stored = Store.get().query("hdm_regbasebill", new QFilter("bb_em_tid", "=", 3000000008L),
            new QFilter("billstatus", "=", "A")).get(0);
        assertEquals("ZZE-021", stored.getString("billno"));
        assertEquals(10L, stored.getLong("org_id"));
        // A new batch for the same org 10 imports the same file, and its row 6 is now refused as a
        // duplicate of the bill stored above.
        run("open hdm_batchregbill", "set org 10", "click importentry");
        String imported = run("import examples/reg-batch-import.xlsx");
        assertTrue(imported.contains("row 6: 已存在相同的转正单据，请重新调整。"), imported);
    }
}
