/*
 * Stand-in of the HR platform: exports rows to an Excel file (.xlsx, written with Apache POI) for
 * the user to download: a heading row, then a row per map, a cell per column. The file goes to
 * target/exports/<name>.xlsx (the directory the system property standin.exports names, if set);
 * its path is the address returned.
 */
package kd.hr.hbp.business.servicehelper;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import standin.Values;

public class HRExportDataHelper {

    static {
        // POI logs through the log4j API: its simple logger (errors only) where no other is set
        if (System.getProperty("log4j.provider") == null) {
            System.setProperty("log4j.provider", "org.apache.logging.log4j.simple.internal.SimpleProvider");
        }
    }

    public static String getExportExcelUrl(String fileName, List<Map<String, Object>> dataList, List<HRExportHeadObject> headList)
        throws IOException {
        Path directory = Paths.get(System.getProperty("standin.exports", "target/exports"));
        Files.createDirectories(directory);
        Path file = directory.resolve(fileName + ".xlsx");
        try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(file)) {
            Sheet sheet = workbook.createSheet(fileName);
            Row head = sheet.createRow(0);
            for (int i = 0; i < headList.size(); i++) {
                head.createCell(i).setCellValue(headList.get(i).getColumnAlias());
            }
            for (int r = 0; r < dataList.size(); r++) {
                Row row = sheet.createRow(r + 1);
                for (int i = 0; i < headList.size(); i++) {
                    Object value = dataList.get(r).get(headList.get(i).getColumnId());
                    row.createCell(i).setCellValue(value == null ? "" : Values.text(value));
                }
            }
            workbook.write(out);
        }
        return file.toString();
    }
}
