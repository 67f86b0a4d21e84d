/*
 * Stand-in of the HR platform's import: the import log. Row errors are kept by sheet, then by the
 * row's start index (its Excel row number), in a ConcurrentHashMap as the host keeps them.
 */
package kd.hr.impt.common.dto;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImportLog {

    private final Map<String, Map<Integer, ImportRowErrorLog>> rowErrors = new LinkedHashMap<>();

    /** The row errors: sheet name to the rows' errors by start index. */
    public Map<String, Map<Integer, ImportRowErrorLog>> getRowErrors() {
        return rowErrors;
    }

    /** Logs an error on the rows from start to end of a sheet, under the start index. */
    public synchronized void writeRowLog(String sheetName, int startIndex, int endIndex, String message) {
        rowErrors.computeIfAbsent(sheetName, sheet -> new ConcurrentHashMap<>())
            .computeIfAbsent(startIndex, index -> new ImportRowErrorLog(startIndex, endIndex)).getMessages().add(message);
    }
}
