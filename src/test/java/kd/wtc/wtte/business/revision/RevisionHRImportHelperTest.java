/*
 * Tests the revision import and export helper on trim and move bills. Import checks run in the
 * order the test calls them. handlerEntryAttItemUnit checks each row's items, fills the unit, and
 * logs bad rows by Excel index. The error rows read from the log are then passed to
 * setMaxAndMinDutyDateToBill and setAttByNum, which fill the bill's date span and resolve files
 * from person numbers. On export, the query step leaves data in a shared params map, and the write
 * step reads it to fill each row's employee number.
 */
package kd.wtc.wtte.business.revision;

import static kd.wtc.wtte.business.revision.RevisionFixture.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.expt.common.plugin.AfterQueryDataEventArgs;
import kd.hr.expt.common.plugin.BeforeWriteDataEventArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hies.common.dto.WriteRowLogParam;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.wtc.wtbs.business.bill.BillImportExportService;
import kd.wtc.wtbs.business.bill.BillUnifyKDStringHelper;

class RevisionHRImportHelperTest {

    private static final String TRIM = "wtte_daydetailtrim";
    private static final String MOVE = "wtte_daydetailmove";

    @BeforeEach
    void data() {
        RevisionFixture.reset();
    }

    /**
     * Items become an array of number objects, and value may be null.
     */
    private static JSONObject entry(String person, String start, String end, Object value, String... items) {
        JSONArray attItems = new JSONArray();
        // a null number is a blank item cell
        Arrays.stream(items).forEach(number -> attItems.add(new JSONObject().fluentPut("number", number)));
        return new JSONObject().fluentPut("personnumber", person).fluentPut("startdate", start)
            .fluentPut("enddate", end).fluentPut("value", value).fluentPut("attitem", attItems);
    }

    /**
     * start is the Excel index of the first entry and the end is start + count - 1, so a bill at 4
     * with two entries covers rows 4 and 5.
     */
    private static ImportBillData bill(String entity, int start, JSONObject... entries) {
        JSONObject main = new JSONObject().fluentPut("$excelIndex", start)
            .fluentPut("entryentity", new JSONArray(new ArrayList<>(Arrays.asList(entries))));
        return new ImportBillData("sheet", start, start + entries.length - 1, entity,
            new JSONObject().fluentPut(entity, main));
    }

    private static JSONArray entries(ImportBillData bill) {
        return bill.getData().getJSONObject(bill.getMainEntityId()).getJSONArray("entryentity");
    }

    /**
     * Two messages for one row are joined with "|", so a duplicate key does not throw.
     */
    private static Map<Integer, String> logs(ImportLog log) {
        return log.getRowLogs().stream().collect(Collectors.toMap(WriteRowLogParam::getRowIndex,
            WriteRowLogParam::getMsg, (a, b) -> a + "|" + b));
    }

    @Test
    void importFillsUnitsSpanAndFilesAndLogsTheBadRows() {
        // Row 2 mixes a blank item cell with two hour items. Row 3 has value 0 and is expected to
        // log notZero. Row 4 mixes hour and day, and row 5 uses type 3.
        ImportBillData good = bill(TRIM, 2, entry("E-1", "2026-07-03", "2026-07-05", 2, null, "RV-OT", "RV-RS"),
            entry("E-2", "2026-07-01", "2026-07-04", 0, "RV-DY"));
        ImportBillData badItems = bill(TRIM, 4, entry("E-1", "2026-07-01", "2026-07-01", 1, "RV-OT", "RV-DY"),
            entry("E-1", "2026-07-01", "2026-07-01", 1, "RV-T3"));
        ImportBillData noFile = bill(TRIM, 6, entry("E-9", "2026-07-01", "2026-07-01", 1, "RV-OT"),
            entry(null, "2026-07-01", "2026-07-01", 1, "RV-OT"));
        List<ImportBillData> bills = Arrays.asList(good, badItems, noFile);
        ImportLog log = new ImportLog();

        RevisionHRImportHelper.handlerEntryAttItemUnit(bills, log, TRIM);
        // The units are filled even for row 3, which is logged.
        assertEquals("hour", entries(good).getJSONObject(0).getString("itemunit"));
        assertEquals("day", entries(good).getJSONObject(1).getString("itemunit"));
        Map<Integer, String> itemLogs = new HashMap<>();
        itemLogs.put(3, RevisionKDStringHelper.notZero());
        itemLogs.put(4, RevisionKDStringHelper.notSameAttItemUnit());
        itemLogs.put(5, RevisionKDStringHelper.attitemTypeError());
        assertEquals(itemLogs, logs(log));

        Set<Integer> errorRows = BillImportExportService.getImportErrorRowNumber(log);
        JSONObject goodMain = good.getData().getJSONObject(TRIM);
        RevisionHRImportHelper.setMaxAndMinDutyDateToBill(goodMain, errorRows);
        // Over 07-03..07-05 and 07-01..07-04, the bill's span is 07-01 to 07-05.
        assertEquals(date("2026-07-01"), goodMain.getDate("revisionstartdate"));
        assertEquals(date("2026-07-05"), goodMain.getDate("revisionenddate"));

        RevisionHRImportHelper.setAttByNum(bills, log, errorRows);
        // E-1 resolves to boid 9621, not to the older version 9622.
        assertEquals(9621L, entries(good).getJSONObject(0).getJSONObject("attfilebase").getLongValue("id"));
        assertEquals("AF-2", entries(good).getJSONObject(1).getJSONObject("attfilebase").getString("number"));
        // the bill whose first row failed is left alone; the other gets one log per unmatched row
        assertNull(entries(badItems).getJSONObject(0).get("attfilebase"));
        // skip(3) drops the three item logs, leaving the file logs of the noFile bill: unknown E-9
        // and a missing person.
        List<String> fileLogs = log.getRowLogs().stream().skip(3).map(WriteRowLogParam::getMsg)
            .collect(Collectors.toList());
        assertEquals(2, fileLogs.size());
        assertEquals(BillUnifyKDStringHelper.attErrorByPersonNum("E-9"), fileLogs.get(0));
        assertEquals(6, log.getRowLogs().get(4).getRowIndex());
    }

    @Test
    void aMoveRowChecksItsTargetOnlyWhenTheSourcePasses() {
        // badTarget has a valid source and a disabled target. badBoth has an original source and a
        // target that is not stored. noTarget names no target.
        JSONObject badTarget = new JSONObject().fluentPut("attitem", new JSONObject().fluentPut("number", "RV-OT"))
            .fluentPut("attitemto", new JSONObject().fluentPut("number", "RV-DI"));
        JSONObject badBoth = new JSONObject().fluentPut("attitem", new JSONObject().fluentPut("number", "RV-OR"))
            .fluentPut("attitemto", new JSONObject().fluentPut("number", "RV-NS"));
        JSONObject noTarget = new JSONObject().fluentPut("attitem", new JSONObject().fluentPut("number", "RV-RS"));
        ImportLog log = new ImportLog();
        RevisionHRImportHelper.handlerEntryAttItemUnit(Arrays.asList(bill(MOVE, 2, badTarget, badBoth, noTarget)),
            log, MOVE);
        assertEquals("hour", badTarget.getString("itemunit"));
        assertEquals("hour", noTarget.getString("itemunit"));
        Map<Integer, String> expected = new HashMap<>();
        expected.put(2, RevisionKDStringHelper.valiteAttitemTo());
        expected.put(3, RevisionKDStringHelper.orginAttitemError());
        // badBoth gets only the source message, and noTarget gets none.
        assertEquals(expected, logs(log));
    }

    @Test
    void aTrimRowWithoutValueIsLoggedLikeAZeroValue() {
        ImportLog log = new ImportLog();
        RevisionHRImportHelper.handlerEntryAttItemUnit(Arrays.asList(bill(TRIM, 2,
            entry("E-1", "2026-07-01", "2026-07-01", null, "RV-OT"))), log, TRIM);
        // A missing value is expected to log the same notZero message as 0.
        assertEquals(Map.of(2, RevisionKDStringHelper.notZero()), logs(log));
    }

    @Test
    void exportWritesTheEmployeeNumberOfTheRowsFile() {
        // A saved trim bill with one row for file 9621 and item 9641 gives the export query
        // something to read.
        DynamicObject trim = RevisionFixture.bill(TRIM, 9651, "TR-1", "C");
        RevisionFixture.row(trim, 9621, "2026-07-01", "2026-07-02", 9641);
        RevisionFixture.save(trim);
        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
        List<DynamicObject> queried = Arrays.asList(new HRBaseServiceHelper(TRIM).loadDynamicObjectArray(
            new kd.bos.orm.query.QFilter[]{new kd.bos.orm.query.QFilter("id", "=", 9651L)}));
        // The query step fills params, which the write step later reads.
        RevisionHRImportHelper.handleExportQueryData(new AfterQueryDataEventArgs(queried, params));

        // Column 0 holds the file number and column 1 the person number, pre-filled with P-OLD.
        List<Map<Integer, Map<String, Object>>> rows = Arrays.asList(sheetRow("AF-1"), sheetRow("AF-9"));
        RevisionHRImportHelper.handleExportWriteData(new BeforeWriteDataEventArgs(rows, params));
        assertEquals("E-1", rows.get(0).get(1).get("val"));
        // AF-9 matches no queried row, so it keeps P-OLD.
        assertEquals("P-OLD", rows.get(1).get(1).get("val"));
    }

    /**
     * The inner maps are mutable HashMaps because the write step replaces "val".
     */
    private static Map<Integer, Map<String, Object>> sheetRow(String fileNumber) {
        Map<Integer, Map<String, Object>> row = new HashMap<>();
        row.put(0, new HashMap<>(Map.of("key", "attfilebase.number", "val", fileNumber)));
        row.put(1, new HashMap<>(Map.of("key", "personnumber", "val", "P-OLD")));
        return row;
    }
}
