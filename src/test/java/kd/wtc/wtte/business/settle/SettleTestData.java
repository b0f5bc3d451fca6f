/*
 * Builds one fixed set of database rows for the settlement tests and offers small helpers to
 * insert, query and summarise them. load() first deletes earlier rows: only ids from B to B +
 * 999_999 in the base tables, but every row in the settle tables. It then inserts the org, the
 * period scheme, the file versions, the personal periods with their total-base rows and the file
 * states, in that order. Tests call load() before acting, then read results back through
 * settleInfos(), details(), state() or rows().
 */
package kd.wtc.wtte.business.settle;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.db.StandInStore;

/**
 * The settlement tests' data: an org and admin org, a monthly period scheme (January to March
 * 2026), three attendance files (A with two versions and personal periods 1a, 1b (January, cut at
 * the 16th) and 2 (February); B with periods 1 and 2; C discarded, with period 1), their states
 * (calculated to March 31) and a period record for every personal period.
 */
final class SettleTestData {

    /**
     * Every id here is B plus a small offset, so load() can remove earlier test rows by one id
     * range; any new id must stay below B + 1_000_000 or it will survive between runs.
     */
    static final long B = 96_000_000_000L;
    static final long ORG = B + 1;
    static final long ADMIN_ORG = B + 2;
    static final long JAN = B + 31;
    static final long FEB = B + 32;
    static final long FILE_A = B + 101;
    static final long FILE_B = B + 102;
    static final long FILE_C = B + 103;
    static final long A_V1 = B + 111;
    static final long A_V2 = B + 112;
    static final long B_V = B + 121;
    static final long C_V = B + 131;

    /**
     * These tables are only cleared inside the B id range, so rows other tests put there are kept.
     */
    private static final String[] TABLES = {"t_bos_org", "t_haos_adminorghr", "t_wtp_atttag", "t_hrpi_employee",
        "t_hrpi_empposorgrel", "t_wtp_attperiod", "t_wtp_attperiodentry", "t_wtp_attfilebase", "t_wtp_perattperiod",
        "t_wtp_attstateinfo", "t_wtte_atttotalbase", "t_wtp_attfileperiod"};
    /**
     * Settle result tables are emptied completely, because the code under test writes rows with
     * ids of its own that fall outside the B range.
     */
    private static final String[] SETTLE_TABLES = {"t_wtte_settle", "t_wtte_settle__orgentry",
        "t_wtte_settle__orgentry__experson", "t_wtte_settle__personentry", "t_wtte_settle__periodentry",
        "t_wtte_settlelock", "t_wtte_settleinfo", "t_wtte_settleinfohis", "t_wtte_attstaterecord",
        "t_wtte_settletask", "t_wtte_settlesubtask", "t_wtte_settletaskdetail"};

    private SettleTestData() {
    }

    /**
     * Builds one "?" per value, so three values give "VALUES (?,?,?)"; the column list must name
     * the same number of columns in the same order.
     */
    static void insert(String table, String columns, Object... values) {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            marks.append(i == 0 ? "?" : ",?");
        }
        StandInStore.get().execute("INSERT INTO " + table + " (" + columns + ") VALUES (" + marks + ")", values);
    }

    /**
     * Date.valueOf takes "yyyy-mm-dd" and throws IllegalArgumentException on any other shape.
     */
    static Date d(String date) {
        return Date.valueOf(date);
    }

    static List<Row> rows(String sql, Object... params) {
        return StandInStore.get().queryDataSet(sql, params).remaining();
    }

    /** Every settle info row by personal period id: "lockstatus/storagestatus/frozenstatus". */
    static Map<String, String> settleInfos() {
        // Keyed by the text id of the personal period; a second row for the same period would
        // overwrite the first.
        Map<String, String> result = new HashMap<>();
        for (Row row : rows("SELECT fperattperiod, flockstatus, fstoragestatus, ffrozenstatus FROM t_wtte_settleinfo")) {
            result.put(row.getString("fperattperiod"), row.getString("flockstatus") + "/"
                    + row.getString("fstoragestatus") + "/" + row.getString("ffrozenstatus"));
        }
        return result;
    }

    /** The task details of a task by file boid: "state|message". */
    static Map<Long, String> details(long taskId) {
        // One entry per file boid; if a task held two details for one file, only the last row read
        // would remain.
        Map<Long, String> result = new HashMap<>();
        for (Row row : rows("SELECT fattfileboidid, ftaskdetailstate, fexinfo FROM t_wtte_settletaskdetail "
                + "WHERE ftaskid = ?", taskId)) {
            result.put(row.getLong("fattfileboidid"), row.getString("ftaskdetailstate") + "|" + row.getString("fexinfo"));
        }
        return result;
    }

    static Row state(long fileBoId) {
        // get(0) throws when the file has no state row; load() inserts exactly one per file.
        return rows("SELECT * FROM t_wtp_attstateinfo WHERE ffileboidid = ?", fileBoId).get(0);
    }

    static void load() {
        StandInStore store = StandInStore.get();
        for (String table : TABLES) {
            store.execute("DELETE FROM " + table + " WHERE fid BETWEEN ? AND ?", B, B + 999_999);
        }
        for (String table : SETTLE_TABLES) {
            store.execute("DELETE FROM " + table);
        }
        insert("t_bos_org", "fid, fname", ORG, "Org");
        insert("t_haos_adminorghr", "fid", ADMIN_ORG);
        insert("t_wtp_atttag", "fid, fattendstatus", B + 3, "1");
        insert("t_hrpi_empposorgrel", "fid, fisdeleted", B + 21, "0");
        insert("t_wtp_attperiod", "fid, fname", B + 30, "Monthly");
        // Entries get ids JAN, FEB and B + 33 in this order, and all point to the scheme B + 30.
        String[][] months = {{"2026-01", "2026-01-01", "2026-01-31"}, {"2026-02", "2026-02-01", "2026-02-28"},
            {"2026-03", "2026-03-01", "2026-03-31"}};
        for (int i = 0; i < months.length; i++) {
            insert("t_wtp_attperiodentry", "fid, fname, fbegindate, fenddate, fmasterid", JAN + i, months[i][0],
                    d(months[i][1]), d(months[i][2]), B + 30);
        }
        // File A is split into a non-current version up to 15 January and a current one from the
        // 16th, both on employee B + 11.
        file(A_V1, FILE_A, B + 11, "2026-01-01", "2026-01-15", "0", "0");
        file(A_V2, FILE_A, B + 11, "2026-01-16", "9999-12-31", "1", "0");
        file(B_V, FILE_B, B + 12, "2026-01-01", "9999-12-31", "1", "0");
        // File C is the only one whose usable status is "-1".
        file(C_V, FILE_C, B + 13, "2026-01-01", "9999-12-31", "1", "-1");
        // The last argument marks the earliest period of each file as first not stored;
        // flaststorage is written false for all of them.
        period(B + 201, "A-1a", FILE_A, A_V1, JAN, "2026-01-01", "2026-01-15", true);
        period(B + 202, "A-1b", FILE_A, A_V2, JAN, "2026-01-16", "2026-01-31", false);
        period(B + 203, "A-2", FILE_A, A_V2, FEB, "2026-02-01", "2026-02-28", false);
        period(B + 211, "B-1", FILE_B, B_V, JAN, "2026-01-01", "2026-01-31", true);
        period(B + 212, "B-2", FILE_B, B_V, FEB, "2026-02-01", "2026-02-28", false);
        period(B + 221, "C-1", FILE_C, C_V, JAN, "2026-01-01", "2026-01-31", true);
        long[] files = {FILE_A, FILE_B, FILE_C};
        for (int i = 0; i < files.length; i++) {
            // State ids run B + 301 to B + 303 in the order A, B, C.
            insert("t_wtp_attstateinfo", "fid, ffileboidid, faccountto", B + 301 + i, files[i], d("2026-03-31"));
        }
    }

    private static void file(long vid, long boid, long employee, String bsed, String bsled, String current,
                             String usable) {
        // MERGE keyed on fid lets both versions of file A name employee B + 11 without a
        // duplicate-key failure.
        StandInStore.get().execute("MERGE INTO t_hrpi_employee (fid, fname) KEY (fid) VALUES (?, ?)", employee, "E" + employee);
        // The last two values are passed as usable, then current, to match the column order
        // fusablestatus, fiscurrentversion, which is the reverse of the parameter order.
        insert("t_wtp_attfilebase", "fid, fboid, femployeeid, fatttagid, forgid, faffiliateadminorgid, "
                + "fempposorgrelid, fstartdate, fenddate, fbsed, fbsled, fusablestatus, fiscurrentversion",
                vid, boid, employee, B + 3, ORG, ADMIN_ORG, B + 21, d("2026-01-01"), d("9999-12-31"), d(bsed),
                d(bsled), usable, current);
    }

    private static void period(long id, String textId, long boid, long vid, long entry, String begin, String end,
                               boolean first) {
        insert("t_wtp_perattperiod", "fid, fperattperiodid, fattfileboid, fattfilevidid, fperiodentryid, fperiodid, "
                + "fperattbegindate, fperattenddate, ffirstnotstorage, flaststorage", id, textId, boid, vid, entry,
                B + 30, d(begin), d(end), first, false);
        // The total-base row uses id + 1000 (for example B + 201 gives B + 1201) and is linked by
        // the period's text id, not its numeric id.
        insert("t_wtte_atttotalbase", "fid, fattperattperiodid, fattfilevidid", id + 1000, textId, vid);
    }

    /**
     * Boxes the ids in the given order and keeps duplicates.
     */
    static List<Long> list(long... ids) {
        List<Long> result = new ArrayList<>();
        for (long id : ids) {
            result.add(id);
        }
        return result;
    }
}
