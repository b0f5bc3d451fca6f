/*
 * Checks that QuotaDetailAdjustUpgrade fills the missing detail link of adjustment and extension
 * rows from line details. Setup writes two line details of file 8001 that share type, org, source
 * and period but differ in their dates. The test then inserts adjustments with a crossday and an
 * optional link, runs the upgrade, and reads the links back per fid. A row without a link whose
 * crossday equals a line's cross end gets that line's bid. A row with no match or no crossday
 * stays null, and a row that already has a link keeps it.
 */
package kd.wtc.wtte.business.quota;

import static kd.wtc.wtte.business.quota.QuotaFixture.date;
import static kd.wtc.wtte.business.quota.QuotaFixture.line;
import static kd.wtc.wtte.business.quota.QuotaFixture.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.db.StandInStore;

class QuotaDetailAdjustUpgradeTest {

    @BeforeEach
    void data() {
        QuotaFixture.reset();
        // Cross ends are 2026-12-31 for bid 8510 and 2026-06-30 for bid 8570, so an adjustment's
        // crossday decides which line it gets. The link stored is the bid, not the fid.
        line(8511, 8510, "QT-1", 8001, 8301, 8401, "DT-000", 3,
            "2026-01-01", "2026-12-31", "2026-01-01", "2027-03-31", "2026-12-31");
        line(8571, 8570, "QT-7", 8001, 8301, 8401, "DT-000", 3,
            "2026-01-01", "2026-06-30", "2026-01-01", "2026-06-30", "2026-06-30");
    }

    /**
     * The row names file 8001, type 8301, cycle 8201, period 3 and source DT-000, the same as both
     * lines. A null detail leaves the row unlinked, and a null crossday stays null through date.
     */
    private static void adjustment(String table, long id, Long detail, String crossday) {
        sql("INSERT INTO " + table + " (fid, fattfileidid, fqttypeidid, fperiodcircleidid, fperiodnum, fsource, "
            + "fcrossday, fqtdetailidid) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", id, 8001, 8301, 8201, 3, "DT-000",
            date(crossday), detail);
    }

    /**
     * Null links are kept as null values, so an unlinked row is still present in the map and
     * compared.
     */
    private static Map<Long, Long> links(String table) {
        Map<Long, Long> links = new LinkedHashMap<>();
        for (Row row : StandInStore.get().queryDataSet("SELECT fid, fqtdetailidid FROM " + table + " ORDER BY fid")
            .remaining()) {
            links.put(row.getLong("fid"), row.getLong("fqtdetailidid"));
        }
        return links;
    }

    @Test
    void linksUnlinkedAdjustmentsToTheLineEndingOnTheirCrossday() {
        // 2026-06-30 matches bid 8570; 2026-03-31 matches no cross end; 8833 points at 8570 by
        // date but is already linked to 8510; 8834 has no crossday.
        adjustment("t_wtte_quotadetailmdfy", 8831, null, "2026-06-30");
        adjustment("t_wtte_quotadetailmdfy", 8832, null, "2026-03-31");
        adjustment("t_wtte_quotadetailmdfy", 8833, 8510L, "2026-06-30");
        adjustment("t_wtte_quotadetailmdfy", 8834, null, null);
        // The extension table is upgraded too; 2026-12-31 picks bid 8510.
        adjustment("t_wtte_qtdetailextension", 8841, null, "2026-12-31");

        new QuotaDetailAdjustUpgrade().execute(RequestContext.get(), new HashMap<>());

        // A HashMap is used because Map.of rejects the null links that the unlinked rows are
        // expected to keep.
        Map<Long, Long> expected = new HashMap<>();
        expected.put(8831L, 8570L);
        expected.put(8832L, null);
        expected.put(8833L, 8510L);
        expected.put(8834L, null);
        assertEquals(expected, links("t_wtte_quotadetailmdfy"));
        assertEquals(Map.of(8841L, 8510L), links("t_wtte_qtdetailextension"));
    }
}
