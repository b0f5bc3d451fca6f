/*
 * Clears and writes the data of the revision tests, and gives helpers that compose bills. Each
 * test calls reset first. It deletes the shared rows in the fixture range and empties the revision
 * tables, then writes tags, employees, file versions and items. bill, row and save build a bill in
 * memory, with entry rows and item sub-rows, and persist it through HRBaseServiceHelper under the
 * bill's own entity name.
 */
package kd.wtc.wtte.business.revision;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.StandInStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Test data of the revision tests. Files AF-1 (boid 9621, employee E-1, from 2026-01-01, two
 * versions: 2026-01-01..05-31 and, current, from 06-01) and AF-2 (boid 9631, employee E-2,
 * 2026-01-01..12-31, one version), both usable with a normal tag. Items (boid = id, in force from
 * 2026-01-01): 9641 RV-OT and 9642 RV-RS in hours, 9643 RV-DY in days, and 9644 RV-T3 (type 3), 9645 RV-OR
 * (original), 9646 RV-NS (not stored), 9647 RV-DI (disabled), all in hours. Shared tables are cleaned in
 * the 9600-9699 id range, the revision tables entirely.
 */
public final class RevisionFixture {

    /**
     * Other data lives in these tables, so only rows with fid 9600-9699 are removed.
     */
    private static final String[] SHARED = {"t_wtp_attfilebase", "t_hrpi_employee", "t_wtp_atttag",
        "t_wtbd_attitem", "t_wtp_attstateinfo"};
    /**
     * The entry and item sub-tables are listed with their bills so that no entry rows outlive
     * them.
     */
    private static final String[] OWN = {"t_wtte_daydetailtrim", "t_wtte_daydetailtrim__entryentity",
        "t_wtte_daydetailtrim__entryentity__attitem", "t_wtte_daydetailreset", "t_wtte_daydetailreset__entryentity",
        "t_wtte_daydetailreset__entryentity__attitem", "t_wtte_daydetailmove", "t_wtte_daydetailmove__entryentity",
        "t_wtte_periodreset", "t_wtte_periodreset__entryentity", "t_wtte_periodreset__entryentity__attitem"};

    private RevisionFixture() {
    }

    public static void sql(String sql, Object... params) {
        StandInStore.get().execute(sql, params);
    }

    /**
     * java.sql.Date.valueOf needs yyyy-MM-dd and throws IllegalArgumentException otherwise. The
     * result is a java.util.Date at local midnight.
     */
    public static Date date(String iso) {
        return iso == null ? null : new Date(java.sql.Date.valueOf(iso).getTime());
    }

    public static void reset() {
        for (String table : SHARED) {
            sql("DELETE FROM " + table + " WHERE fid BETWEEN 9600 AND 9699");
        }
        for (String table : OWN) {
            sql("DELETE FROM " + table);
        }
        sql("INSERT INTO t_wtp_atttag (fid, fattendstatus) VALUES (?, ?), (?, ?)", 9601, "1", 9602, "0");
        sql("INSERT INTO t_hrpi_employee (fid, fempnumber) VALUES (?, ?), (?, ?)", 9611, "E-1", 9612, "E-2");
        // The arguments are start, end, bsed and bsled. 9621 is the current version from 06-01
        // with no end. 9622 is the older version of the same boid and ends 05-31.
        file(9621, 9621, "AF-1", 9611, "2026-01-01", null, "2026-06-01", null);
        file(9622, 9621, "AF-1", 9611, "2026-01-01", null, "2026-01-01", "2026-05-31");
        file(9631, 9631, "AF-2", 9612, "2026-01-01", "2026-12-31", "2026-01-01", null);
        // The arguments are unit, item type, original, save and enable. 9644 to 9647 each differ
        // from 9641 in one flag: type 3, original 1, save 0, enable 0.
        item(9641, "RV-OT", "hour", "1", "0", "1", "1", "Overtime");
        item(9642, "RV-RS", "hour", "1", "0", "1", "1", "Rest");
        item(9643, "RV-DY", "day", "1", "0", "1", "1", "Absence");
        item(9644, "RV-T3", "hour", "3", "0", "1", "1", "Type three");
        item(9645, "RV-OR", "hour", "1", "1", "1", "1", "Original");
        item(9646, "RV-NS", "hour", "1", "0", "0", "1", "Not stored");
        item(9647, "RV-DI", "hour", "1", "0", "1", "0", "Disabled");
    }

    /**
     * Every version is usable, uses tag 9601 and is named "Name " + number. A version is current
     * only when its id equals its boid.
     */
    private static void file(long id, long boid, String number, long employee, String start, String end,
                             String bsed, String bsled) {
        sql("INSERT INTO t_wtp_attfilebase (fid, fboid, fnumber, fname, femployeeid, fatttagid, fstartdate, fenddate, "
            + "fbsed, fbsled, fusablestatus, fiscurrentversion) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", id, boid,
            number, "Name " + number, employee, 9601, date(start), date(end), date(bsed), date(bsled), "1",
            id == boid ? "1" : "0");
    }

    /**
     * Each item is its own boid and current, in force from 2026-01-01 to 2999-12-31.
     */
    private static void item(long id, String number, String unit, String type, String original, String save,
                             String enable, String name) {
        sql("INSERT INTO t_wtbd_attitem (fid, fboid, fnumber, funit, fitemtype, fisorginattitem, fissave, fenable, "
            + "fname, fiscurrentversion, ffirstbsed, fbsled) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", id, id,
            number, unit, type, original, save, enable, name, "1", date("2026-01-01"), date("2999-12-31"));
    }

    /** An unsaved bill of the revision entity. */
    public static DynamicObject bill(String entity, long id, String number, String status) {
        DynamicObject bill = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
        bill.set("id", id);
        bill.set("number", number);
        bill.set("status", status);
        return bill;
    }

    /** A row of the bill: the file (boid), the dates and the chosen items. */
    public static DynamicObject row(DynamicObject bill, long file, String start, String end, long... items) {
        // The file is set by boid. Each item becomes one row of the attitem collection under
        // fbasedataid.
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
        row.set("attfilebase", file);
        row.set("startdate", date(start));
        row.set("enddate", date(end));
        for (long item : items) {
            row.getDynamicObjectCollection("attitem").addNew().set("fbasedataid", item);
        }
        return row;
    }

    public static DynamicObject save(DynamicObject bill) {
        // The entity name comes from the bill's type, so one helper saves any revision entity.
        new HRBaseServiceHelper(bill.getDataEntityType().getName()).save(new DynamicObject[]{bill});
        return bill;
    }
}
