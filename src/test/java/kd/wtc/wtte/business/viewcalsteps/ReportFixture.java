package kd.wtc.wtte.business.viewcalsteps;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.StandInStore;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Test data of the report tests (ids 10000-10999): orgs 10001 and 10002; org 10001's period scheme
 * 10011 with the periods 10021 (November 2026) and 10022 (December 2026); files 10031 (Anna, admin
 * org 10041) and 10032 (Ben, admin org 10042); items 10061 and 10062; daily records 10101-10105 with
 * item details, and period totals 10301-10304.
 */
public final class ReportFixture {

    /**
     * Other tests keep their own rows in these tables, so reset deletes only ids 10000-10999 here.
     */
    private static final String[] SHARED = {"t_bos_org", "t_wtp_attperiod", "t_wtp_attperiodentry",
        "t_wtp_attfilebase", "t_haos_adminorghr", "t_wtbd_attitem", "t_wtte_attrecordbase",
        "t_wtte_attrecorddetail", "t_wtte_atttotalbase", "t_wtte_atttotaldetail", "t_wtabm_vaapply"};
    /**
     * These tables are emptied completely on every reset.
     */
    private static final String[] OWN = {"t_wtte_accmtrecord", "t_wtte_accmtperiod", "t_wtte_datajson"};

    private ReportFixture() {
    }

    /**
     * The params bind in order to the ? placeholders of sql.
     */
    public static void sql(String sql, Object... params) {
        StandInStore.get().execute(sql, params);
    }

    /**
     * Reads the first column of the first row as a long and narrows it to int, so the query must
     * return at least one row with a numeric first column. The try block closes the data set.
     */
    public static int count(String sql) {
        try (kd.bos.algo.DataSet rows = StandInStore.get().queryDataSet(sql)) {
            return rows.next().getLong(0).intValue();
        }
    }

    /**
     * java.sql.Date.valueOf takes only yyyy-[m]m-[d]d and throws IllegalArgumentException
     * otherwise. The result is local midnight of that day, rewrapped as a plain java.util.Date.
     */
    public static Date date(String iso) {
        return new Date(java.sql.Date.valueOf(iso).getTime());
    }

    /**
     * Deleting before inserting lets reset run repeatedly without duplicate-id inserts.
     */
    public static void reset() {
        for (String table : SHARED) {
            sql("DELETE FROM " + table + " WHERE fid BETWEEN 10000 AND 10999");
        }
        for (String table : OWN) {
            sql("DELETE FROM " + table);
        }
        sql("INSERT INTO t_bos_org (fid) VALUES (10001), (10002)");
        sql("INSERT INTO t_wtp_attperiod (fid, forgid) VALUES (10011, 10001)");
        sql("INSERT INTO t_wtp_attperiodentry (fid, fmasterid, fbegindate, fenddate) VALUES (?, ?, ?, ?), (?, ?, ?, ?)",
            10021, 10011, date("2026-11-01"), date("2026-11-30"), 10022, 10011, date("2026-12-01"),
            date("2026-12-31"));
        sql("INSERT INTO t_haos_adminorghr (fid) VALUES (10041), (10042)");
        sql("INSERT INTO t_wtp_attfilebase (fid, fboid, ftextname, fadminorgid, femployeeid) VALUES "
            + "(10031, 10031, 'Anna', 10041, 10051), (10032, 10032, 'Ben', 10042, 10052)");
        sql("INSERT INTO t_wtbd_attitem (fid, fboid, fname, fdataaccuracy) VALUES "
            + "(10061, 10060, 'Overtime', 2), (10062, 10062, 'Leave', 4)");
        // Anna (file 10031) has two November days and one December day in org 10001 and one
        // November day in org 10002. Ben (10032) has one November day in org 10001.
        record(10101, 10031, 10001, "2026-11-05", 10021);
        record(10102, 10031, 10001, "2026-11-20", 10021);
        record(10103, 10032, 10001, "2026-11-05", 10021);
        record(10104, 10031, 10002, "2026-11-06", 10021);
        record(10105, 10031, 10001, "2026-12-02", 10022);
        // Record 10101 carries two items (2.5 of 10061 with type "0", 0 of 10062 with type "1"),
        // 10102 and 10103 one each. Records 10104 and 10105 have no details.
        detail(10201, 10101, 10061, "0", "2.5", "2026-11-05");
        detail(10202, 10101, 10062, "1", "0", "2026-11-05");
        detail(10203, 10102, 10061, "0", "1", "2026-11-20");
        detail(10204, 10103, 10061, "0", "4", "2026-11-05");
        // One period total per file, org and period pair that the daily records cover.
        total(10301, 10031, 10001, 10021);
        total(10302, 10032, 10001, 10021);
        total(10303, 10031, 10001, 10022);
        total(10304, 10031, 10002, 10021);
    }

    private static void record(long id, long file, long org, String day, long period) {
        // The file id is written both as the file and as its version id.
        sql("INSERT INTO t_wtte_attrecordbase (fid, fattfileid, fattfilevidid, forgid, fowndate, fperattperiodid) "
            + "VALUES (?, ?, ?, ?, ?, ?)", id, file, file, org, date(day), period);
    }

    private static void detail(long id, long main, long item, String type, String value, String day) {
        // The value is given as text and parsed to BigDecimal, so amounts such as "2.5" are stored
        // exactly.
        sql("INSERT INTO t_wtte_attrecorddetail (fid, fmid, fattitemid, fattitemtype, fvaluelong, fowndate) "
            + "VALUES (?, ?, ?, ?, ?, ?)", id, main, item, type, new java.math.BigDecimal(value), date(day));
    }

    private static void total(long id, long file, long org, long period) {
        sql("INSERT INTO t_wtte_atttotalbase (fid, fattfileid, fattfilevidid, forgid, fperattperiodidid) "
            + "VALUES (?, ?, ?, ?, ?)", id, file, file, org, period);
    }

    /** The whole row of the entity with this id, as a filter panel holds it. */
    public static DynamicObject one(String entity, long id) {
        return new HRBaseServiceHelper(entity).queryOne(id);
    }

    /** The rows of the entity with these ids, as a multi-select filter field holds them. */
    public static DynamicObjectCollection many(String entity, Long... ids) {
        DynamicObject[] rows = new HRBaseServiceHelper(entity).loadDynamicObjectArray(ids);
        // The collection takes its type from the first loaded row, so at least one id must be
        // given and found, or rows[0] fails. It has no parent.
        return new DynamicObjectCollection(rows[0].getDynamicObjectType(), null, Arrays.asList(rows));
    }

    public static ReportQueryParam query(FilterInfo filter) {
        ReportQueryParam param = new ReportQueryParam();
        param.setFilter(filter);
        return param;
    }

    /** The ids of the entity's rows that the filters select (rows of other tests left out). */
    public static Set<Long> ids(String entity, List<QFilter> filters) {
        // Copies the caller's list so the id-range filters added below do not change it.
        List<QFilter> own = new java.util.ArrayList<>(filters);
        own.add(new QFilter("id", ">=", 10000L));
        own.add(new QFilter("id", "<=", 10999L));
        // A TreeSet sorts the ids, so a comparison with set(...) does not depend on query order.
        Set<Long> ids = new TreeSet<>();
        for (DynamicObject row : new HRBaseServiceHelper(entity).queryOriginalArray("id", own.toArray(new QFilter[0]))) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    /**
     * The expected ids for comparing with ids(...). A null element throws, since a TreeSet orders
     * by natural order.
     */
    public static Set<Long> set(Long... ids) {
        return new TreeSet<>(Arrays.asList(ids));
    }
}
