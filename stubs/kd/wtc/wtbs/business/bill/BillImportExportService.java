/*
 * Stand-in for the sibling module's bill import and export service: what the bill imports read from
 * the import log.
 */
package kd.wtc.wtbs.business.bill;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.hr.hies.common.dto.WriteRowLogParam;
import kd.hr.impt.common.dto.ImportLog;

public class BillImportExportService {

    /** The sheet rows that the import log already holds an error for (none without a log). */
    public static Set<Integer> getImportErrorRowNumber(ImportLog importLog) {
        if (importLog == null) {
            return new HashSet<>();
        }
        return importLog.getRowLogs().stream().map(WriteRowLogParam::getRowIndex).collect(Collectors.toSet());
    }
}
