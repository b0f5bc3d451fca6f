/*
 * Exercises ReportListHelper queries against ReportFixture data: summing item columns over detail
 * rows of given main records, the fallback when a filter cannot be written as raw SQL, collecting
 * employee and assignment ids from a DataSet, and picking each assignment's latest service record.
 * The system property kd.wtc.wtte.attreport.tempTableThreshold switches queryDataSetSingleTable
 * between passing the main ids directly and through a temp table; the tests that set it expect the
 * same rows both ways.
 */
package kd.wtc.wtte.business.attreport;

import static kd.wtc.wtte.business.viewcalsteps.ReportFixture.date;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtte.business.viewcalsteps.ReportFixture;

class ReportListHelperTest {

    /**
     * The main record ids the detail queries are restricted to; with two ids, a threshold of 1
     * sends them through the temp table.
     */
    private static final Set<Long> MAINS = Set.of(10101L, 10103L);

    @BeforeEach
    void data() {
        ReportFixture.reset();
    }

    @AfterEach
    void threshold() {
        // Clearing the property after each test keeps a threshold set in one test from choosing
        // the path of the next.
        System.clearProperty("kd.wtc.wtte.attreport.tempTableThreshold");
    }

    /**
     * The select list of sum expressions the helper builds for the two item columns.
     */
    private static String sumSelects() {
        return new ReportListHelper().sumAttItemSqlDB(new LinkedHashSet<>(List.of("apenditem_10061", "apenditem_10062")));
    }

    /**
     * Reads every row into plain lists so two DataSets compare with equals; BigDecimals lose
     * trailing zeros so 6.50 and 6.5 count as equal.
     */
    private static List<List<Object>> rows(DataSet dataSet) {
        List<List<Object>> rows = new ArrayList<>();
        for (Row row : dataSet) {
            List<Object> values = new ArrayList<>();
            for (int i = 0; i < dataSet.getRowMeta().getFieldCount(); i++) {
                Object value = row.get(i);
                values.add(value instanceof BigDecimal ? ((BigDecimal) value).stripTrailingZeros() : value);
            }
            rows.add(values);
        }
        return rows;
    }

    @Test
    void itemSumsOfTheGivenMainRecordsBecomeTheTotalRow() {
        // A null entry sits in the filter array and the query still runs.
        QFilter[] filters = {new QFilter("owndate", "<=", date("2026-11-10")), null};
        DataSet sums = new ReportListHelper().queryDataSetSingleTable("wtte_attrecorddetail", sumSelects(), filters, MAINS);
        // over the threshold the ids go through a temp table joined on fmid: the same sums
        System.setProperty("kd.wtc.wtte.attreport.tempTableThreshold", "1");
        // A copy is read here so that sums itself is left for convertSumRow below.
        assertEquals(rows(sums.copy()), rows(new ReportListHelper().queryDataSetSingleTable("wtte_attrecorddetail",
            sumSelects(), filters, MAINS)));

        // Report columns are matched to sum columns without regard to case: APENDITEM_10061 still
        // receives its total, and name, which has no sum, stays null.
        RowMeta report = new RowMeta(new String[]{"name", "APENDITEM_10061", "apenditem_10062"},
            new Class<?>[]{String.class, BigDecimal.class, BigDecimal.class});
        Object[] total = new ReportListHelper().convertSumRow(report, sums);
        assertEquals(null, total[0]);
        assertEquals(new BigDecimal("6.5"), ((BigDecimal) total[1]).stripTrailingZeros());
        // compareTo ignores scale, so a zero of any scale such as 0.00 passes.
        assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal) total[2]));
    }

    @Test
    void aFilterTheRawSqlCannotHoldFallsBackToTheOrmInBothPaths() {
        // the dotted path is no column: both raw-SQL paths fail and the ORM reads the same rows, by the
        // property names it was given
        QFilter[] filters = {new QFilter("attmain.orgid", "=", 10001L)};
        List<List<Object>> in = rows(new ReportListHelper().queryDataSetSingleTable("wtte_attrecorddetail",
            "id, owndate, attitemid", filters, MAINS));
        System.setProperty("kd.wtc.wtte.attreport.tempTableThreshold", "2");
        List<List<Object>> temp = rows(new ReportListHelper().queryDataSetSingleTable("wtte_attrecorddetail",
            "id, owndate, attitemid", filters, MAINS));
        assertEquals(in, temp);
        // The three detail ids are compared as a set, so the test does not depend on row order.
        assertEquals(Set.of(10201L, 10202L, 10204L), Set.of(in.get(0).get(0), in.get(1).get(0), in.get(2).get(0)));
        assertEquals(3, in.size());
        // After both fallbacks no table with the T_TMP_PK_ prefix is left in the schema.
        assertEquals(0, ReportFixture.count("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME LIKE 'T_TMP_PK_%'"));
    }

    @Test
    void employeeAndAssignmentIdsAreReadByColumnName() {
        // Employee 1 and assignment 7 each appear twice; the result sets hold each id once.
        DataSet dataSet = new DataSet(new String[]{"assignment", "name", "employeeid"},
            new Class<?>[]{Long.class, String.class, Long.class},
            new ArrayList<>(Arrays.asList(new Object[]{7L, "a", 1L}, new Object[]{8L, "b", 1L}, new Object[]{7L, "c", 2L})));
        // Columns are found by name, so the assignment column coming first does not matter.
        Map<String, Set<Long>> ids = new ReportListHelper().getEmployeeAndAssignmentIds(dataSet);
        assertEquals(Set.of(1L, 2L), ids.get("employeeid"));
        assertEquals(Set.of(7L, 8L), ids.get("assignment"));
        // A DataSet with no rows and no assignment column still yields an empty assignment set
        // rather than a missing key.
        assertArrayEquals(new Object[]{}, new ReportListHelper().getEmployeeAndAssignmentIds(
            new DataSet(new String[]{"employeeid"}, new Class<?>[]{Long.class}, new ArrayList<>())).get("assignment").toArray());
    }

    @Test
    void eachAssignmentGivesItsLatestStartingServiceRecord() {
        // Removes rows in the id range used here so the inserts below do not clash with existing
        // ids.
        ReportFixture.sql("DELETE FROM t_hrpi_perserlen WHERE fid BETWEEN 10000 AND 10999");
        // Assignment 10081 has two records and 10701 starts later; assignment 10082 has only
        // 10703, so the expected result is 10701 and 10703.
        ReportFixture.sql("INSERT INTO t_hrpi_perserlen (fid, femployeeid, fassignmentid, fstartdate) VALUES "
            + "(10701, 10051, 10081, ?), (10702, 10051, 10081, ?), (10703, 10051, 10082, ?)",
            date("2026-03-01"), date("2020-01-01"), date("2025-01-01"));
        List<List<Object>> latest = rows(new ReportListHelper().queryPerserlenInfoByEmployeeId(Set.of(10051L),
            "id,assignment,startdate", null));
        assertEquals(Set.of(10701L, 10703L), Set.of(latest.get(0).get(0), latest.get(1).get(0)));
        assertEquals(2, latest.size());
    }
}
