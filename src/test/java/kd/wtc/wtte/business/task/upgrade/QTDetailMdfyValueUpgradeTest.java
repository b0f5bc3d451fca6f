/*
 * Checks QTDetailMdfyValueUpgrade on quota adjustment records: a zero value on record 8961 is
 * rebuilt from the status "C" adjustments of its line detail, along with its sub-entries. A record
 * with a null value and no adjustments, and a record with a nonzero value, keep their values.
 */
package kd.wtc.wtte.business.task.upgrade;

import static kd.wtc.wtte.business.quota.QuotaFixture.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.db.StandInStore;
import kd.wtc.wtte.business.quota.QuotaFixture;

class QTDetailMdfyValueUpgradeTest {

    @BeforeEach
    void data() {
        QuotaFixture.reset();
    }

    /**
     * Returns every row of the result; there is no paging.
     */
    private static List<Row> rows(String sql, Object... params) {
        return StandInStore.get().queryDataSet(sql, params).remaining();
    }

    @Test
    void recomputesZeroOrEmptyValuesFromTheEffectiveAdjustments() {
        // Records 8961 (zero) and 8963 (7) use line detail 8510; 8962 (null) uses 8520, which has
        // no adjustments.
        sql("INSERT INTO t_wtte_qtdetailajrecord (fid, fqtlinedetailid, fmdfyvalue) VALUES (?, ?, ?), (?, ?, ?), "
            + "(?, ?, ?)", 8961, 8510, BigDecimal.ZERO, 8962, 8520, null, 8963, 8510, new BigDecimal("7"));
        sql("INSERT INTO t_wtte_qtdetailajrecord__detailmdfy (fid, fparentid, fseq, ffbasedataid) VALUES (?, ?, ?, ?)",
            8969, 8961, 1, 8974);
        // Columns: id, method, value, status; 8974 is the only row whose status is not "C", and it
        // is the one 8961 links to now.
        Object[][] adjustments = {{8971, "A", "5", "C"}, {8972, "B", "2", "C"}, {8973, "A", "1", "C"},
            {8974, "A", "100", "B"}};
        for (Object[] a : adjustments) {
            sql("INSERT INTO t_wtte_quotadetailmdfy (fid, fqtdetailidid, fmdfymethod, fmdfyvalue, fstatus) "
                + "VALUES (?, ?, ?, ?, ?)", a[0], 8510, a[1], new BigDecimal((String) a[2]), a[3]);
        }

        new QTDetailMdfyValueUpgrade().execute(RequestContext.get(), new HashMap<>());

        List<Row> records = rows("SELECT fid, fmdfyvalue FROM t_wtte_qtdetailajrecord ORDER BY fid");
        // compareTo ignores scale, so 4 and 4.00 both pass; 4 equals 5 + 1 − 2 from the A, A and B
        // rows with status "C".
        assertEquals(0, new BigDecimal("4").compareTo(records.get(0).getBigDecimal("fmdfyvalue")));
        assertNull(records.get(1).getBigDecimal("fmdfyvalue"));
        assertEquals(0, new BigDecimal("7").compareTo(records.get(2).getBigDecimal("fmdfyvalue")));
        // The old link to 8974 is replaced by links to exactly the three status "C" adjustments.
        assertEquals(List.of(8971L, 8972L, 8973L), rows("SELECT ffbasedataid FROM t_wtte_qtdetailajrecord__detailmdfy "
            + "WHERE fparentid = ? ORDER BY ffbasedataid", 8961).stream().map(r -> r.getLong("ffbasedataid"))
            .collect(Collectors.toList()));
        // No other record gains sub-entries, and the old sub-entry 8969 is gone.
        assertEquals(3, rows("SELECT fid FROM t_wtte_qtdetailajrecord__detailmdfy").size());
    }
}
