/*
 * Stand-in for the HR import framework's import log: keeps the row errors it is given, in order,
 * for the import to report.
 */
package kd.hr.impt.common.dto;

import java.util.ArrayList;
import java.util.List;

import kd.hr.hies.common.dto.WriteRowLogParam;

public class ImportLog {

    private final List<WriteRowLogParam> rowLogs = new ArrayList<>();

    public void writeRowLog(WriteRowLogParam param) {
        rowLogs.add(param);
    }

    /** An error for the whole bill, rows startIndex..endIndex of the sheet. */
    public void writeRowLog(String sheetName, int startIndex, int endIndex, String msg) {
        rowLogs.add(new WriteRowLogParam(sheetName, startIndex, endIndex, startIndex, 0, msg));
    }

    public List<WriteRowLogParam> getRowLogs() {
        return rowLogs;
    }
}
