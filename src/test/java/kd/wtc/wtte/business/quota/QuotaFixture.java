package kd.wtc.wtte.business.quota;

import java.util.Date;

import kd.bos.db.StandInStore;

/**
 * Test data of the quota tests: files A (boid 8001, person E-A) and B (boid 8101, person E-B),
 * quota types 8301 (fixed, A) and 8302 (dynamic, B), orgs 8401 and 8402, cycle 8201, and line
 * details. A file's first version (id = boid) is current, with a normal attendance tag. Shared tables are cleaned in the 8000-8999 id range, the quota tables entirely.
 */
public final class QuotaFixture {

    private static final String[] SHARED = {"t_wtp_attfilebase", "t_hrpi_employee", "t_wtp_attstateinfo",
        "t_wtp_qttype", "t_haos_adminorghr", "t_wtbd_cycset", "t_wtp_qtlinedetail", "t_wtp_atttag"};
    private static final String[] OWN = {"t_wtte_quotadetail", "t_wtte_quotadetahis", "t_wtte_quotadatajson",
        "t_wtte_quotadetailadd", "t_wtte_quotadetailadd__entryentity", "t_wtte_quotadetailmdfy",
        "t_wtte_qtdetailextension", "t_wtte_qtdetailcarryaj", "t_wtte_qtcarrydownrecord",
        "t_wtte_qtdetailajrecord", "t_wtte_qtdetailajrecord__detailmdfy"};

    private QuotaFixture() {
    }

    public static void sql(String sql, Object... params) {
        StandInStore.get().execute(sql, params);
    }

    public static Date date(String iso) {
        return iso == null ? null : new Date(java.sql.Date.valueOf(iso).getTime());
    }

    /** Cleans the tables and writes the files, persons, quota types, orgs and the cycle. */
    public static void reset() {
        for (String table : SHARED) {
            sql("DELETE FROM " + table + " WHERE fid BETWEEN 8000 AND 8999");
        }
        for (String table : OWN) {
            sql("DELETE FROM " + table);
        }
        sql("INSERT INTO t_wtp_atttag (fid, fattendstatus) VALUES (?, ?)", 8501, "1");
        file(8001, 8001, "F-A", "1", 8601, 8701, "Anna");
        file(8101, 8101, "F-B", "1", 8602, 8702, "Ben");
        sql("INSERT INTO t_hrpi_employee (fid, fempnumber) VALUES (?, ?), (?, ?)", 8601, "E-A", 8602, "E-B");
        sql("INSERT INTO t_wtp_qttype (fid, fgentype) VALUES (?, ?), (?, ?)", 8301, "A", 8302, "B");
        sql("INSERT INTO t_haos_adminorghr (fid, fnumber) VALUES (?, ?), (?, ?)", 8401, "ORG-1", 8402, "ORG-2");
        sql("INSERT INTO t_wtbd_cycset (fid) VALUES (?)", 8201);
    }

    public static void file(long id, long boid, String number, String usable, long employee, long stateInfo,
                            String name) {
        sql("INSERT INTO t_wtp_attfilebase (fid, fboid, fnumber, fusablestatus, femployeeid, fwtteinfoid, "
            + "ftextname, fiscurrentversion, fatttagid) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", id, boid, number, usable,
            employee, stateInfo, name, id == boid ? "1" : "0", 8501);
    }

    /** A valid (busstatus 0) line detail of cycle 8201; dates are gen start/end, use start/end, cross end. */
    public static void line(long id, long bid, String number, long fileBo, long type, long org, String source,
                            int period, String... dates) {
        sql("INSERT INTO t_wtp_qtlinedetail (fid, fbid, fnumber, fattfileboid, fqttypeidid, forgid, fbusstatus, "
            + "fsource, fperiodcircleidid, fperiodnum, fgenstartdate, fgenenddate, fusestartdate, fuseenddate, "
            + "fcrossenddate) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", id, bid, number, fileBo,
            type, org, "0", source, 8201, period, date(dates[0]), date(dates[1]), date(dates[2]), date(dates[3]),
            date(dates.length > 4 ? dates[4] : null));
    }
}
