/*
 * Tests the services that check and save daily attendance records (AttRecordTransferService) and
 * period totals (AttPerRecordTransferService) sent in with source key SHR. Before each test the
 * LOOKUPS script clears the record tables and loads the versioned lookups. The daily and period
 * helpers build entity objects whose items are written in attresultstr_tag as comma-separated
 * "number:value" pairs. The rows helper renders each result row as space-separated text so that
 * whole tables can be compared as strings. The tests show failures reported by record id, version
 * ids filled in for each record's own day, item numbers converted, and item values split by unit.
 */
package kd.wtc.wtte.business.transfer.attrecord;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.StandInStore;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtte.common.transfer.SHRAttPeriodRecordModel;

class AttRecordTransferTest {

    /**
     * Employee 7001 has attendance file 8001 (version 8101 to 2026-11-15 with admin org 6002, 8102 from
     * 2026-11-16 with admin org 6001) and assignment 5001; job 4001, admin org 6001 and items X1 (hours),
     * X2 (days) have one version to 2026-11-15 and one from 2026-11-16 (the rows with iscurrentversion
     * '1' are the current ones, not history versions). Personal periods of file 8001: October (9100,
     * period 9000 "202610") and November (9101, period 9001 "202611"). Source number OLD1 converts to X1.
     */
    private static final String LOOKUPS = """
            DELETE FROM t_wtte_attrecorddetail;
            DELETE FROM t_wtte_attrecordbase;
            DELETE FROM t_wtte_atttotaldetail;
            DELETE FROM t_wtte_atttotalbase;
            DELETE FROM t_wtp_attfilebase;
            DELETE FROM t_haos_adminorghr;
            DELETE FROM t_hbjm_jobhr;
            DELETE FROM t_hrpi_assignment;
            DELETE FROM t_wtbd_attitem;
            DELETE FROM t_wtp_attperiodentry;
            DELETE FROM t_wtp_perattperiod;
            DELETE FROM t_isc_value_conver_rule;
            INSERT INTO t_wtp_attfilebase (fid, fboid, femployeeid, faffiliateadminorgid, fadminorgid, fassignmentid,
                fstartdate, fenddate, fbsed, fbsled, fiscurrentversion) VALUES
                (8101, 8001, 7001, 6002, 6001, 5001, '2026-01-01', '2999-12-31', '2026-01-01', '2026-11-15', '0'),
                (8102, 8001, 7001, 6001, 6001, 5001, '2026-01-01', '2999-12-31', '2026-11-16', '2999-12-31', '1');
            INSERT INTO t_haos_adminorghr (fid, fboid, fbsed, fbsled, fdatastatus, fiscurrentversion) VALUES
                (6001, 6001, '2026-11-16', '2999-12-31', '1', '1'),
                (6101, 6001, '2026-01-01', '2026-11-15', '2', '0'), (6102, 6001, '2026-11-16', '2999-12-31', '1', '0'),
                (6201, 6002, '2026-01-01', '2999-12-31', '1', '0');
            INSERT INTO t_hbjm_jobhr (fid, fboid, fbsed, fbsled, fdatastatus, fiscurrentversion) VALUES
                (4001, 4001, '2026-11-16', '2999-12-31', '1', '1'),
                (4101, 4001, '2026-01-01', '2026-11-15', '2', '0'), (4102, 4001, '2026-11-16', '2999-12-31', '1', '0');
            INSERT INTO t_hrpi_assignment (fid, fboid) VALUES (5001, 5001);
            INSERT INTO t_wtbd_attitem (fid, fnumber, fboid, fbsed, fbsled, fdatastatus, fiscurrentversion, funit,
                fitemtype, fisorginattitem) VALUES
                (3101, 'X1', 3001, '2026-01-01', '2026-11-15', '2', '0', 'hour', 'A', '1'),
                (3102, 'X1', 3001, '2026-11-16', '2999-12-31', '1', '0', 'hour', 'A', '1'),
                (3201, 'X2', 3002, '2026-01-01', '2999-12-31', '1', '0', 'day', 'B', '0'),
                (3301, 'X3', 3003, '2026-01-01', '2999-12-31', '1', '0', 'minute', 'B', '0');
            INSERT INTO t_wtp_attperiodentry (fid, fnumber, fbegindate, fenddate) VALUES
                (9000, '202610', '2026-10-01', '2026-10-31'), (9001, '202611', '2026-11-01', '2026-11-30');
            INSERT INTO t_wtp_perattperiod (fid, fperattperiodid, fattfileboid, fattfilevidid, femployeeid,
                fperiodentryid, fperattbegindate, fperattenddate) VALUES
                (9100, 'P-202610', 8001, 8101, 7001, 9000, '2026-10-01', '2026-10-31'),
                (9101, 'P-202611', 8001, 8102, 7001, 9001, '2026-11-01', '2026-11-30');
            INSERT INTO t_isc_value_conver_rule (fid, fnumber, ftlb_tag) VALUES
                (1, 'D6BB072B_number', STRINGDECODE('OLD1 : X1\\n\\nX9:X1:X2\\n'));
            """;

    @BeforeEach
    void loadData() {
        // Runs every statement of LOOKUPS in order, so each test starts from the same rows.
        StandInStore.get().runScript(LOOKUPS);
    }

    private static DynamicObject daily(long id, long employee, String ownDate, String items) {
        // Job and department are given as the ids 4001 and 6001. A save replaces them with the
        // version in force on the record's day, as the version test shows.
        DynamicObject dy = new HRBaseServiceHelper("wtte_attrecordbase").generateEmptyDynamicObject();
        dy.set("id", id);
        dy.set("employeeid", employee);
        dy.set("orgid", 10L);
        dy.set("owndate", Date.valueOf(ownDate));
        dy.set("sourcesyskey", "SHR");
        dy.set("jobvid", 4001L);
        dy.set("departmentvid", 6001L);
        dy.set("attresultstr_tag", items);
        return dy;
    }

    private static DynamicObject period(long id, long employee, long attPeriod, String begin, String end,
                                        String items) {
        // Every period record points at attendance file 8001, whatever its employee.
        DynamicObject dy = new HRBaseServiceHelper("wtte_atttotalbase").generateEmptyDynamicObject();
        dy.set("id", id);
        dy.set("employeeid", employee);
        dy.set("orgid", 10L);
        dy.set("perattperiodid", attPeriod);
        dy.set("perperiodbegindate", Date.valueOf(begin));
        dy.set("perperiodenddate", Date.valueOf(end));
        dy.set("attfileid", 8001L);
        dy.set("departmentvid", 6001L);
        dy.set("jobvid", 4001L);
        dy.set("attresultstr_tag", items);
        return dy;
    }

    private static List<String> rows(String sql) {
        List<String> result = new ArrayList<>();
        for (Row row : StandInStore.get().queryDataSet(sql).remaining()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < row.getRowMeta().getFieldCount(); i++) {
                Object v = row.get(i);
                // toPlainString after stripTrailingZeros turns 7200.000 into "7200" rather than
                // "7.2E+3", and 8.00 into "8". Null columns print as "null".
                sb.append(i == 0 ? "" : " ").append(v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros()
                        .toPlainString() : v);
            }
            result.add(sb.toString());
        }
        return result;
    }

    @Test
    void dailyRowsAreCheckedThenSavedWithTheirVersionsAndItemDetails() {
        // Row 1000 has the same employee and day as source record 1003.
        StandInStore.get().execute("INSERT INTO t_wtte_attrecordbase (fid, femployeeid, fowndate) VALUES "
                + "(1000, 7001, '2026-11-02')");
        DynamicObject[] source = {daily(1001, 7001, "2026-11-20", "X1:2"), daily(1003, 7001, "2026-11-02", "X1:1"),
                daily(1004, 7001, "2026-11-21", "X1:1,NOPE:2"), daily(1005, 7002, "2026-11-20", "X1:1")};
        AttRecordTransferService service = new AttRecordTransferService();

        Map<Long, String> fails = new TreeMap<>(service.checkSHRAttRecord(new ExtendedDataEntity[]{
            new ExtendedDataEntity(source[0]), new ExtendedDataEntity(source[1]), new ExtendedDataEntity(source[2]),
            new ExtendedDataEntity(source[3])}));
        // 1004 fails because NOPE is not a known item, and 1005 because employee 7002 has no
        // attendance file. Record 1003 passes the check.
        assertEquals(List.of(1004L, 1005L), new ArrayList<>(fails.keySet()));
        assertEquals("考勤项目:NOPE不存在。", fails.get(1004L));
        // The check alone writes no record.
        assertEquals(List.of("1000"), rows("SELECT fid FROM t_wtte_attrecordbase"));

        service.saveSHRAttRecord(source);

        // All four records are saved, but only 1001 lands: 1003 is skipped next to the existing
        // 1000, and 1000 keeps its empty file fields.
        assertEquals(List.of("1000 null null null", "1001 8001 8102 P-202611"), rows("SELECT fid, fattfileid, "
                + "fattfilevidid, fattperattperiodid FROM t_wtte_attrecordbase ORDER BY fid"));
        // X1 is counted in hours, so a value of 2 is stored as 7200 seconds (2 × 3600) with fvalue
        // 0. The item gets version 3102 and base id 3001.
        assertEquals(List.of("1001 3102 3001 0 7200 2"), rows("SELECT fmid, fattitemvid, fattitemid, fvalue, "
                + "fvaluesecond, fvaluestring FROM t_wtte_attrecorddetail"));
    }

    @Test
    void eachRecordGetsTheVersionsInForceOnItsOwnDate() {
        // 1001 falls on the last day of the first versions and 1002 on the first day of the
        // second.
        new AttRecordTransferService().saveSHRAttRecord(new DynamicObject[]{daily(1001, 7001, "2026-11-15", "X1:1"),
                daily(1002, 7001, "2026-11-16", "X1:1")});

        // Each lookup gets the history version valid on that day, not the current-version rows
        // 4001 or 6001. The affiliate org follows the file version: file 8101 points to org 6002,
        // which gives 6201, and file 8102 points to 6001, which gives 6102. Both days fall in
        // period 9001.
        assertEquals(List.of("1001 4101 6101 8101 6201 5001 9001 9101", "1002 4102 6102 8102 6102 5001 9001 9101"),
                rows("SELECT fid, fjobvid, fdepartmentvid, fattfilevidid, faffiliateadminorgvid, fassignment, "
                        + "fperattperiodid, fattperattperiodpk FROM t_wtte_attrecordbase ORDER BY fid"));
        assertEquals(List.of("1001 3101", "1002 3102"),
                rows("SELECT fmid, fattitemvid FROM t_wtte_attrecorddetail ORDER BY fmid"));
    }

    @Test
    void itemStringsAreSplitIntoConvertedNumbersAndValuesByUnit() {
        // OLD1 is converted to X1 (3102) and counted in hours, so 1.5 becomes 5400 seconds. X2 is
        // in days, so 0.5 goes to fvalue with 0 seconds. X3 is in minutes, so 2 becomes 120
        // seconds. The entries junk and X2:1:2 add no row of their own.
        new AttRecordTransferService().saveSHRAttRecord(new DynamicObject[]{
            daily(1001, 7001, "2026-11-20", "OLD1:1.5,X2:0.5,X3:2,junk,X2:1:2")});
        List<DynamicObject> models = new ArrayList<>();
        AttPerRecordTransferService periodService = new AttPerRecordTransferService();
        // List.of is immutable, so a mutable copy is what the service receives. The item entries
        // of the models that checkData returns are collected for inspection.
        periodService.checkData(new ArrayList<>(List.of(period(2001, 7001, 9001, "2026-11-01", "2026-11-30",
                "OLD1:8,X2:1:9,X3,X4:1")))).forEach(m -> models.addAll(m.getAttItemEntry()));

        assertEquals(List.of("3102 0 5400 1.5", "3201 0.5 0 0.5", "3301 0 120 2"), rows("SELECT fattitemvid, fvalue, "
                + "fvaluesecond, fvaluelong FROM t_wtte_attrecorddetail ORDER BY fattitemvid"));
        // a period string keeps the first value of an entry with extra colons and skips unknown items
        assertEquals(List.of("3102 8 0", "3201 1 1"), models.stream().map(d -> d.getLong("attitemvid") + " "
                + d.getBigDecimal("valuelong").stripTrailingZeros().toPlainString() + " " + d.getString("attitemtype"))
                .toList());
    }

    @Test
    void periodRecordsAreMatchedToTheirPersonalPeriodAndSavedWithTheirDetails() {
        // Row 2000 already holds employee 7001 for period 9000.
        StandInStore.get().execute("INSERT INTO t_wtte_atttotalbase (fid, femployeeid, fperattperiodidid, forgid, "
                + "fdepartmentvidid) VALUES (2000, 7001, 9000, 10, 6101)");
        List<DynamicObject> source = new ArrayList<>(List.of(
                period(2001, 7001, 9001, "2026-11-01", "2026-11-30", "X1:8,X2:1.5"),
                period(2002, 7002, 9001, "2026-11-01", "2026-11-30", "X1:8"),
                period(2003, 7001, 9000, "2026-10-01", "2026-10-31", "X1:8"),
                period(2004, 7001, 9001, "2026-11-01", "2026-11-30", "X1:abc")));
        AttPerRecordTransferService service = new AttPerRecordTransferService();

        service.syncData(source);

        // The fail map is copied into a TreeMap so its keys come out in order. Record 2003 is not
        // counted as a failure.
        assertEquals(List.of(2002L, 2004L), new ArrayList<>(new TreeMap<>(service.getFailMap()).keySet()));
        assertEquals("考勤项目“X1”的值不是数值类型。", service.getFailMap().get(2004L));
        // Only 2001 is added. It gets personal period P-202611 and the department and job versions
        // 6102 and 4102, which cover the period's last day. 2003 is neither saved nor failed.
        assertEquals(List.of("2000 9000 null 6101 null", "2001 9001 P-202611 6102 4102"), rows("SELECT fid, "
                + "fperattperiodidid, fattperattperiodid, fdepartmentvidid, fjobvid FROM t_wtte_atttotalbase ORDER BY fid"));
        // Details take the personal period's entry id 9001, and values come out as plain numbers:
        // X1 is 8 and X2 is 1.5.
        assertEquals(List.of("2001 9001 3102 8", "2001 9001 3201 1.5"), rows("SELECT fmid, fperattperiodid, "
                + "fattitemvid, fvaluelong FROM t_wtte_atttotaldetail ORDER BY fattitemvid"));
    }

    @Test
    void aPeriodRecordWhosePeriodNumberDiffersIsMatchedByThePeriodId() {
        DynamicObject record = period(2001, 7001, 9001, "2026-11-01", "2026-11-30", "X1:8");
        DynamicObject entry = new HRBaseServiceHelper("wtp_attperiodentry").generateEmptyDynamicObject();
        entry.set("id", 9001L);
        // The period object carries id 9001 but a number that differs from the stored one.
        entry.set("number", "2026/11");
        record.set("perattperiodid", entry);
        AttPerRecordTransferService service = new AttPerRecordTransferService();

        service.syncData(new ArrayList<>(List.of(record)));

        // Matching by id is enough: there is no failure, and the record gets personal period
        // P-202611.
        assertEquals(Map.of(), service.getFailMap());
        assertEquals(List.of("2001 P-202611"), rows("SELECT fid, fattperattperiodid FROM t_wtte_atttotalbase"));
    }
}
