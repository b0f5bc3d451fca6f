/*
 * Tests QuotaDetailService's deletion of quota data by file boid, its file lookups and the
 * carry-down detail ids. Each test starts from the reset fixture, writes extra rows straight into
 * the tables, calls the service, and reads the remaining ids back in fid order.
 */
package kd.wtc.wtte.business.quota;

import static kd.wtc.wtte.business.quota.QuotaFixture.date;
import static kd.wtc.wtte.business.quota.QuotaFixture.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.StandInStore;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.attfileauth.AttFileInfo;

class QuotaDetailServiceTest {

    @BeforeEach
    void data() {
        QuotaFixture.reset();
    }

    private static List<Long> ids(String table) {
        return StandInStore.get().queryDataSet("SELECT fid FROM " + table + " ORDER BY fid").remaining().stream()
            .map(row -> row.getLong("fid")).collect(Collectors.toList());
    }

    @Test
    void deleteAllDealByFileBoIdClearsTheRowsOfTheGivenFilesOnly() {
        // file A is out of use; its current version is 8003, the older 8001
        sql("UPDATE t_wtp_attfilebase SET fusablestatus = ?, fiscurrentversion = ? WHERE fid = ?", "0", "0", 8001);
        // The fixture marks 8003 as not current because its id differs from its boid; the next
        // update makes it current.
        QuotaFixture.file(8003, 8001, "F-A", "-1", 8601, 8701, "Anna");
        sql("UPDATE t_wtp_attfilebase SET fiscurrentversion = ? WHERE fid = ?", "1", 8003);
        // File B is unusable too, so usable status cannot explain which rows are deleted; only the
        // boid list does.
        sql("UPDATE t_wtp_attfilebase SET fusablestatus = ? WHERE fid = ?", "0", 8101);
        for (String table : new String[]{"t_wtte_quotadetail", "t_wtte_quotadetahis", "t_wtte_quotadatajson"}) {
            // These tables hold 8001, the id and boid of A's first version.
            sql("INSERT INTO " + table + " (fid, fattfileidid) VALUES (?, ?), (?, ?)", 8801, 8001, 8802, 8101);
        }
        // these tables name the file version
        for (String table : new String[]{"t_wtte_quotadetailmdfy", "t_wtte_qtdetailextension",
            "t_wtte_qtdetailcarryaj"}) {
            // A's rows hold version 8003, yet they are expected to go for boid 8001.
            sql("INSERT INTO " + table + " (fid, fattfileidid) VALUES (?, ?), (?, ?)", 8831, 8003, 8832, 8101);
        }
        sql("INSERT INTO t_wtte_quotadetailadd (fid) VALUES (?), (?)", 8861, 8862);
        // Bill 8861 has entries for version 8001 and file B. Bill 8862 has only version 8003, so
        // it is expected to vanish, while 8861 keeps B's entry.
        sql("INSERT INTO t_wtte_quotadetailadd__entryentity (fid, fparentid, fseq, fattfilebaseid) VALUES "
            + "(?, ?, ?, ?), (?, ?, ?, ?), (?, ?, ?, ?)", 8863, 8861, 1, 8001, 8864, 8861, 2, 8101, 8865, 8862, 1, 8003);

        QuotaDetailService.deleteAllDealByFileBoId(Collections.singletonList(8001L));

        for (String table : new String[]{"t_wtte_quotadetail", "t_wtte_quotadetahis", "t_wtte_quotadatajson"}) {
            assertEquals(List.of(8802L), ids(table), table);
        }
        for (String table : new String[]{"t_wtte_quotadetailmdfy", "t_wtte_qtdetailextension",
            "t_wtte_qtdetailcarryaj"}) {
            assertEquals(List.of(8832L), ids(table), table);
        }
        assertEquals(List.of(8861L), ids("t_wtte_quotadetailadd"));
        List<Row> entries = StandInStore.get().queryDataSet(
            "SELECT fparentid, fattfilebaseid FROM t_wtte_quotadetailadd__entryentity").remaining();
        assertEquals(1, entries.size());
        assertEquals(8101L, entries.get(0).getLong("fattfilebaseid"));
    }

    @Test
    void theLookupsAnswerByFileBoId() {
        // Only file A is discarded; B stays usable "1".
        sql("UPDATE t_wtp_attfilebase SET fusablestatus = ? WHERE fid = ?", "-1", 8001);
        // The storage dates are keyed by file bo id through ffileboidid.
        sql("INSERT INTO t_wtp_attstateinfo (fid, ffileboidid, fstorageto) VALUES (?, ?, ?), (?, ?, ?)",
            8701, 8001, date("2026-10-31"), 8702, 8101, date("2026-11-30"));
        HRBaseServiceHelper mdfy = new HRBaseServiceHelper("wtte_quotadetailmdfy");
        ExtendedDataEntity[] entities = new ExtendedDataEntity[2];
        long[] files = {8001, 8101};
        for (int i = 0; i < 2; i++) {
            DynamicObject row = mdfy.generateEmptyDynamicObject();
            row.set("attfileid", files[i]);
            entities[i] = new ExtendedDataEntity(row);
        }

        assertEquals(Set.of(8001L), QuotaDetailService.getDisCardAttFile(entities));
        assertEquals(Map.of(8001L, date("2026-10-31"), 8101L, date("2026-11-30")),
            QuotaDetailService.getStorageTo(entities));
        Map<Long, AttFileInfo> infos = QuotaDetailService.getAttFileInfoByBoId(Arrays.asList(8001L, 8101L));
        assertEquals(Set.of(8001L, 8101L), infos.keySet());
        // B's first version is current, so its vid equals its boid, 8101.
        assertEquals(8101L, infos.get(8101L).getAttFile().getVid());
    }

    @Test
    void getQTCarryDownDetailIdsGivesTheReferencedDetails() {
        // 8510 is recorded twice, and the set holds it once.
        sql("INSERT INTO t_wtte_qtcarrydownrecord (fid, fqtlinedetailid) VALUES (?, ?), (?, ?), (?, ?)",
            8901, 8510, 8902, 8520, 8903, 8510);
        QuotaDetailCarryRecordService service = QuotaDetailCarryRecordService.getInstance();
        // 8530 has no record, so only 8510 comes back.
        assertEquals(Set.of(8510L), service.getQTCarryDownDetailIds(new QFilter("qtlinedetail", "in",
            Arrays.asList(8510L, 8530L))));
        assertEquals(Set.of(8510L, 8520L), service.getQTCarryDownDetailIds(new QFilter("id", "!=", 0L)));
        // A null filter gives an empty set.
        assertEquals(Set.of(), service.getQTCarryDownDetailIds(null));
    }
}
