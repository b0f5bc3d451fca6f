/*
 * Tests three static helpers of ExRecordService on exception records loaded from
 * examples/abnormalpush.sql: filling each row's handling bill types from the process version valid
 * on its record date, setting a row's time unit from its origin items, and marking older
 * confirmation rows as no longer latest. The setup clears the process and confirmation tables and
 * re-creates attribute 401, so each test adds exactly the versions and confirmations it asserts
 * on.
 */
package kd.wtc.wtte.business.ex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.db.StandInStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;

class ExRecordServiceTest {

    private final StandInStore store = StandInStore.get();

    @BeforeEach
    void loadData() throws IOException {
        store.runScript(new String(Files.readAllBytes(Paths.get("examples/abnormalpush.sql"))));
        store.execute("DELETE FROM t_wtp_exprocess");
        store.execute("DELETE FROM t_wtte_exrecordconfirm");
        store.execute("DELETE FROM t_wtbd_exattribute WHERE fid = 401");
        store.execute("INSERT INTO t_wtbd_exattribute (fid, fname) VALUES (401, 'Short hours')");
    }

    /** A version of process 6001 in force from..to whose entries map items or attributes to bill types. */
    private static DynamicObject processVersion(long id, String from, String to, long[][] itemActions,
                                                long[][] attributeActions) {
        // Builds the version as an object, not a table row, with one entry per mapping row: the
        // first number is the item or attribute id and the rest become the entry's actions, so
        // {5701, 301, 302} gives item 5701 the actions 301 and 302.
        DynamicObject version = new HRBaseServiceHelper("wtp_exprocess").generateEmptyDynamicObject();
        version.set("id", id);
        version.set("boid", 6001L);
        version.set("bsed", WTCDateUtils.str2Date(from, "yyyy-MM-dd"));
        version.set("bsled", WTCDateUtils.str2Date(to, "yyyy-MM-dd"));
        for (long[][] mapping : new long[][][]{itemActions, attributeActions}) {
            for (long[] keyAndActions : mapping) {
                DynamicObject entry = version.getDynamicObjectCollection("entryentity").addNew();
                // The comparison is by reference, so the two arrays are told apart even when both
                // are empty.
                entry.getDynamicObjectCollection(mapping == itemActions ? "attitem" : "exattribute").addNew()
                        .set("fbasedataid", keyAndActions[0]);
                for (int i = 1; i < keyAndActions.length; i++) {
                    entry.getDynamicObjectCollection("action").addNew().set("fbasedataid", keyAndActions[i]);
                }
            }
        }
        return version;
    }

    @Test
    void handlingBillTypesComeFromTheProcessVersionInForceOnTheRowDate() {
        store.execute("INSERT INTO t_wtp_exprocess (fid, fboid, fbsed, fbsled) VALUES "
                + "(6011, 6001, DATE '2026-01-01', DATE '2026-06-30'), (6012, 6001, DATE '2026-07-01', DATE '2999-12-31')");
        // 7801 is dated within the first version and points to 6011; 7802 and 7803 fall in the
        // second, and 7803 also gets attribute 401.
        store.execute("UPDATE t_wtte_exrecord SET fexprocessidid = 6012, frecorddate = DATE '2026-08-01' "
                + "WHERE fid IN (7802, 7803)");
        store.execute("UPDATE t_wtte_exrecord SET fexprocessidid = 6011, frecorddate = DATE '2026-03-01' WHERE fid = 7801");
        store.execute("UPDATE t_wtte_exrecord SET fexattributeidid = 401 WHERE fid = 7803");
        // Keyed by the process boid, with every version of that process in the list.
        Map<Long, List<DynamicObject>> processes = new HashMap<>();
        processes.put(6001L, Arrays.asList(
                processVersion(6011, "2026-01-01", "2026-06-30", new long[][]{{5701, 301, 302}}, new long[0][]),
                processVersion(6012, "2026-07-01", "2999-12-31", new long[][]{{5701, 303}}, new long[][]{{401, 304}})));
        // exprocessid.boid is selected so each row can be matched to this map, and ordering by id
        // fixes the positions asserted below.
        DynamicObjectCollection rows = new HRBaseServiceHelper("wtte_exrecord").queryOriginalCollection(
                "id,recorddate,exprocessid.boid,attitemid.id,exattributeid.id",
                new QFilter[]{new QFilter("id", "in", Arrays.asList(7801L, 7802L, 7803L, 7804L))}, "id");

        ExRecordService.getRecordOperations(rows, processes);

        // item first; the attribute only when the item has no handling (7803: early leave, short hours)
        assertEquals("301,302", rows.get(0).getString("exhandlebilltypeid"));
        // 7802 in the later version gets item 5701's single action.
        assertEquals("303", rows.get(1).getString("exhandlebilltypeid"));
        assertEquals("304", rows.get(2).getString("exhandlebilltypeid"));
        // no process: the row keeps the empty default
        assertEquals("", Objects.toString(rows.get(3).getString("exhandlebilltypeid"), ""));
    }

    @Test
    void timeUnitIsTheFinestUnitOfTheOriginItems() {
        // A bare row type with only an id and the originitemvid collection, reusing the entry type
        // of the stored wtte_exrecord so the items carry the same entry type.
        DynamicObjectType rowType = new DynamicObjectType("wtte_exrecord");
        rowType.addProperty(new DynamicSimpleProperty("id", "fid", Long.class));
        DynamicObjectType itemType = store.getType("wtte_exrecord").getProperty("originitemvid").getEntryType();
        rowType.addProperty(new DynamicProperty("originitemvid", itemType.getAlias(), DynamicObjectCollection.class,
                null, itemType));
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType, null);
        // Rows with items 5703 and 5701, with 5703 alone, and with none: the first takes the finer
        // of the two units, the second 5703's unit, and the third keeps no unit.
        for (long[] items : new long[][]{{5703, 5701}, {5703}, {}}) {
            DynamicObjectCollection originItems = rows.addNew().getDynamicObjectCollection("originitemvid");
            Arrays.stream(items).forEach(item -> originItems.addNew().set("fbasedataid", item));
        }

        ExRecordService.setTimeUnit(rows);

        assertEquals("分钟", rows.get(0).getString("timeunit"));
        assertEquals("天", rows.get(1).getString("timeunit"));
        assertNull(rows.get(2).getString("timeunit"));
    }

    @Test
    void storedConfirmationsWithTheSameValuesAreNoLongerTheLatest() {
        // 7901 and 7905 share employee, date, punch pair, item and value (1.00 and 1.0 are the
        // same number); 7902 differs in value, 7903 in punch pair and 7904 in employee.
        store.execute("INSERT INTO t_wtte_exrecordconfirm (fid, femployeeid, frecorddate, fpunchcardpair, fattitemidid, "
                + "fattitemvalue, fislatest) VALUES "
                + "(7901, 7701, DATE '2026-11-02', 1, 5701, 1.00, TRUE), (7902, 7701, DATE '2026-11-02', 1, 5701, 2, TRUE), "
                + "(7903, 7701, DATE '2026-11-02', 2, 5701, 1, TRUE), (7904, 7702, DATE '2026-11-02', 1, 5701, 1, TRUE), "
                + "(7905, 7701, DATE '2026-11-02', 1, 5701, 1.0, TRUE)");
        HRBaseServiceHelper confirmations = new HRBaseServiceHelper("wtte_exrecordconfirm");

        // Only 7901 is set to not latest and the returned count of 1 reports it; the passed row
        // 7905 itself stays latest.
        int updated = ExRecordService.updateConfirmRecord2Old(Arrays.asList(confirmations.loadDynamicObject(7905L)));

        assertEquals(1, updated);
        Map<Long, Boolean> latest = new HashMap<>();
        for (DynamicObject row : confirmations.query("id,islatest", new QFilter[0])) {
            latest.put(row.getLong("id"), row.getBoolean("islatest"));
        }
        assertEquals(Map.of(7901L, false, 7902L, true, 7903L, true, 7904L, true, 7905L, true), latest);
    }
}
