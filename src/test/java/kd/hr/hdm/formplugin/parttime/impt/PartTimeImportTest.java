/*
 * Checks part-time import and export end to end through the command runner. Each test starts from
 * the batch example data as user 1001, opens a bill or list, runs an import file and compares the
 * printed counts and per-row messages. It then reads the resulting entry rows or the exported
 * workbook. The tests cover the HR entry import, its validator order, a department founding-date
 * check, the classic entry import, and the list import with export.
 */
package kd.hr.hdm.formplugin.parttime.impt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hdm.formplugin.RunnerTestSupport;
import standin.Store;

/**
 * Part-time import and export: the batch bill's HR and classic entry imports, the part-time
 * bill list's import and export, as the runner works them on the example data and files.
 */
class PartTimeImportTest extends RunnerTestSupport {

    @BeforeEach
    void load() {
        start("examples/parttime-batch-data.json");
    }

    @Test
    void hrImportAddsTheRowsEveryValidatorPassedWithTheirFilledFields() {
        // Revokes one permission of user 1001 on the part-time bill before importing; the expected
        // output includes a row refused for missing management permission.
        run("open hdm_batchparttime pk=7001 status=EDIT", "revoke 1001 hdm_parttimeapplybill.ba_po_job 402");
        String imported = run("click import_entrydata_hr", "import examples/parttime-batch-import-hr.xlsx");
        // Eight rows are read and only two pass every validator; each refused row prints its row
        // number and reason.
        assertTrue(imported.contains("import 兼职人员 into entryentity: 8 rows, 2 added, 6 failed"), imported);
        assertTrue(imported.contains("兼职人员 row 4: 导入失败，失败原因：该兼职岗位所属行政组织与兼职部门不一致。"), imported);
        assertTrue(imported.contains("兼职人员 row 5: 已存在相同的兼职单据，请重新调整。"), imported);
        assertTrue(imported.contains("兼职人员 row 6: 您没有“兼职职位”“销售员”的管理权限。"), imported);
        DynamicObjectCollection rows = view().getModel().getEntryEntity("entryentity");
        // Index 2 is the third entry row. The checks confirm the import filled its employee, both
        // companies, the job and a non-empty bill number.
        DynamicObject added = rows.get(2);
        assertEquals(3006L, added.getLong("employee.id"));
        assertEquals(110L, added.getLong("company.id"));
        assertEquals(120L, added.getLong("acompany.id"));
        assertEquals(402L, added.getLong("ba_po_job.id"));
        assertFalse(added.getString("ebillno").isEmpty());
    }

    @Test
    void aRowTheFirstValidatorRefusesIsSkippedByTheLaterOnes() {
        run("open hdm_batchparttime pk=7001 status=EDIT");
        String imported = run("click import_entrydata_hr", "import examples/parttime-batch-import-hr.xlsx");
        // rows 3 (no post) and 7 (an unknown employee) get one message each, though row 7's post is another org's
        assertTrue(imported.contains("row 3: “兼职岗位”和“兼职职位”不能同时为空，请至少填写一个。"), imported);
        assertTrue(imported.contains("row 7: “员工”的值“E009”不存在或不可用。"), imported);
        // split drops only trailing empty strings, so the piece count minus one gives the number
        // of occurrences: text with row 4 twice splits into three pieces, giving 2. Row 4 passes
        // the first check and gets two messages, while row 7 stops at its first.
        assertEquals(2, imported.split("row 4: ").length - 1, imported);
        assertEquals(1, imported.split("row 7: ").length - 1, imported);
        assertTrue(imported.contains("row 4: 兼职开始日期应晚于或等于当前岗位的生效日期“2026-03-01”。"), imported);
    }

    @Test
    void aRowStartingBeforeItsDepartmentWasFoundedIsRefused() throws Exception {
        // Moves department 201's founding date to 2031-01-01 and saves it, so an import start date
        // before that is refused with the date in the message.
        DynamicObject department = row("haos_adminorghr", 201);
        department.set("firstbsed", HRDateTimeUtils.parseDate("2031-01-01"));
        Store.get().save(department);
        run("open hdm_batchparttime pk=7001 status=EDIT");
        String imported = run("click import_entrydata_hr", "import examples/parttime-batch-import-hr.xlsx");
        assertTrue(imported.contains("row 9: 兼职开始日期应晚于或等于当前兼职部门的成立日期“2031-01-01”。"), imported);
    }

    @Test
    void theClassicImportDropsTheRowsTheControllerRefusedByTheirRowNumber() {
        run("open hdm_batchparttime");
        // Without an HR org the classic import refuses to start; after set org 10 it runs.
        assertTrue(run("click importentry").contains("请先录入“人事管理组织”，再导入人员。"));
        String imported = run("set org 10", "click importentry", "import examples/parttime-batch-import.xlsx");
        assertTrue(imported.contains("4 rows, 1 added, 3 failed, total 4"), imported);
        assertTrue(imported.contains("兼职人员 row 4: 兼职开始日期应晚于或等于当前岗位的生效日期“2020-01-01”。"), imported);
        DynamicObjectCollection rows = view().getModel().getEntryEntity("entryentity");
        // The new bill starts empty, so the one added row is the only entry, employee 3004 in
        // bb_em_tid.
        assertEquals(1, rows.size());
        assertEquals(3004L, rows.get(0).getLong("bb_em_tid.id"));
    }

    @Test
    void theListImportSavesItsBillsAsAnHrImportAndTheExportListsTheEnabledActions() throws Exception {
        run("list hdm_parttimeapplybill");
        String imported = run("import examples/parttime-list-import.xlsx");
        // The list import saves through the save operation, with source=hr_import as its option.
        assertTrue(imported.contains("operation save on 2 objects: failed {source=hr_import}"), imported);
        assertTrue(imported.contains("兼职申请单 row 3: “变动类型”的值“1090_S”不存在或不可用。"), imported);
        assertTrue(imported.contains("3 rows, 1 saved, 2 failed"), imported);
        String exported = run("export");
        assertTrue(exported.contains("export hdm_parttimeapplybill: 1 rows") && exported.contains("affaction: 1 values"), exported);
        // "download " is nine characters long, so the rest of the output after it is the path of
        // the exported file.
        String file = exported.substring(exported.indexOf("download ") + 9).trim();
        try (InputStream in = Files.newInputStream(Paths.get(file)); Workbook workbook = WorkbookFactory.create(in)) {
            // POI rows and cells are zero-based, so row 1 is the first data row under the header:
            // the action sheet lists 1070_S and the main sheet holds E004.
            assertEquals("1070_S", workbook.getSheet("affaction").getRow(1).getCell(1).getStringCellValue());
            assertEquals("E004", workbook.getSheetAt(0).getRow(1).getCell(2).getStringCellValue());
        }
    }
}
