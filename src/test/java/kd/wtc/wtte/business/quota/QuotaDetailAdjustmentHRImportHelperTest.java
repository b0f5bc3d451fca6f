/*
 * Tests the import helper of the quota detail adjustment entity. It covers row validation against
 * line details, copying the matched detail into an adjustment before the operation, the
 * person-number path, and filling a field on export. Validation runs in the import's order: pools
 * are queried for the whole batch, their carry-down records are read once, and then each row is
 * checked against both. Each row yields an empty string when it passes, or a message. Setup writes
 * six line details that differ in file, type, org, source, period or dates. It then gives QT-6
 * busstatus 1 and records a carry-down against QT-3's bid.
 */
package kd.wtc.wtte.business.quota;

import static kd.wtc.wtte.business.quota.QuotaFixture.date;
import static kd.wtc.wtte.business.quota.QuotaFixture.line;
import static kd.wtc.wtte.business.quota.QuotaFixture.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.impt.common.dto.ImportBillData;
import kd.wtc.wtp.business.cumulate.calculate.model.result.QTPool;

class QuotaDetailAdjustmentHRImportHelperTest {

    /**
     * The same entity name keys the import data and builds the DynamicObjects.
     */
    private static final String ENTITY = "wtte_quotadetailmdfy";

    @BeforeEach
    void data() {
        QuotaFixture.reset();
        line(8511, 8510, "QT-1", 8001, 8301, 8401, "DT-000", 3,
            "2026-01-01", "2026-12-31", "2026-01-01", "2027-03-31", "2026-12-31");
        line(8521, 8520, "QT-2", 8001, 8301, 8401, "DT-001", 3,
            "2026-01-01", "2026-12-31", "2026-01-01", "2026-12-31");
        line(8531, 8530, "QT-3", 8001, 8301, 8401, "DT-005", 4,
            "2027-01-01", "2027-12-31", "2027-02-01", "2028-03-31");
        line(8541, 8540, "QT-4", 8001, 8301, 8402, "DT-002", 3,
            "2026-01-01", "2026-12-31", "2026-01-01", "2026-12-31");
        line(8551, 8550, "QT-5", 8101, 8302, 8401, "DT-002", 2,
            "2026-02-01", "2026-02-28", "2026-03-01", "2026-03-31");
        line(8561, 8560, "QT-6", 8001, 8301, 8401, "DT-000", 3,
            "2026-01-01", "2026-12-31", "2026-01-01", "2026-12-31");
        // The fixture writes lines with busstatus 0, so this makes QT-6 the only line in another
        // status.
        sql("UPDATE t_wtp_qtlinedetail SET fbusstatus = ? WHERE fid = ?", "1", 8561);
        // the carry-down record names the detail by its bid
        sql("INSERT INTO t_wtte_qtcarrydownrecord (fid, fqtlinedetailid) VALUES (?, ?)", 8901, 8530);
    }

    /**
     * The file is sent as an object with boid, number "F-" + boid and usable status. Org 8401 is
     * numbered ORG-1, and any other org ORG-2.
     */
    private static JSONObject row(long boid, String usable, long type, String detailNum, long org) {
        JSONObject row = new JSONObject();
        row.put("attfileid", new JSONObject().fluentPut("boid", boid).fluentPut("number", "F-" + boid)
            .fluentPut("usablestatus", usable));
        row.put("qttypeid", new JSONObject().fluentPut("id", type));
        row.put("detailnum", detailNum);
        row.put("org", new JSONObject().fluentPut("id", org).fluentPut("number", org == 8401 ? "ORG-1" : "ORG-2"));
        return row;
    }

    /**
     * Each row becomes its own bill, wrapped under the entity key. Its start and end index is i +
     * 2, so the first row sits at index 2.
     */
    private static List<ImportBillData> bills(JSONObject... rows) {
        List<ImportBillData> bills = new ArrayList<>();
        for (int i = 0; i < rows.length; i++) {
            bills.add(new ImportBillData("sheet", i + 2, i + 2, ENTITY, new JSONObject().fluentPut(ENTITY, rows[i])));
        }
        return bills;
    }

    /** Validates the rows as the import does: pools of the batch, their carry-down records, then each row. */
    private static List<String> validate(JSONObject... rows) {
        List<QTPool> pools = QuotaDetailAdjustmentHRImportHelper.queryImportDataQTPools(bills(rows), ENTITY);
        Set<Long> carried = QuotaDetailAdjustmentHRImportHelper.queryCarryRecord(pools);
        List<String> messages = new ArrayList<>();
        for (JSONObject row : rows) {
            messages.add(QuotaDetailAdjustmentHRImportHelper.onValidator(row, pools, carried));
        }
        return messages;
    }

    @Test
    void aGoodBatchValidatesToEmptyMessages() {
        // The test expects a row without qttypeid to pass as well.
        JSONObject noType = row(8001, "1", 8301, "QT-1", 8401);
        noType.remove("qttypeid");
        // File 8101 with type 8302 and QT-5 matches the line written for that file and type.
        assertEquals(Arrays.asList("", "", ""), validate(row(8001, "1", 8301, "QT-1", 8401),
            row(8101, "1", 8302, "QT-5", 8401), noType));
    }

    @Test
    void eachMistakeOfABatchGetsItsMessage() {
        // Expected, in order: usable -1 gives a discarded-file message naming F-8001. QT-9 has no
        // line, QT-6 has busstatus 1, QT-5 belongs to file 8101, and file 8999 is absent, so each
        // gives the empty-detail message. QT-2 (source DT-001) gives sourceTyple. QT-4 (org 8402,
        // source DT-002) gives autDetail. QT-3, whose bid 8530 has a carry-down record, gives
        // qtHaveCarryOver.
        List<String> messages = validate(
            row(8001, "-1", 8301, "QT-1", 8401),
            row(8001, "1", 8301, "QT-9", 8401),
            row(8001, "1", 8301, "QT-6", 8401),
            row(8001, "1", 8302, "QT-5", 8401),
            row(8999, "1", 8301, "QT-1", 8401),
            row(8001, "1", 8301, "QT-2", 8401),
            row(8001, "1", 8301, "QT-4", 8401),
            row(8001, "1", 8301, "QT-3", 8401));
        // The messages are built by the same helper methods, so the test compares them and not
        // literal text.
        String empty = QuotaKDStringHelper.qtdetailIsEmpty();
        assertEquals(Arrays.asList(QuotaKDStringHelper.errorAttFileDiscard("F-8001"), empty, empty, empty, empty,
            QuotaKDStringHelper.sourceTyple(), QuotaKDStringHelper.autDetail(),
            QuotaKDStringHelper.qtHaveCarryOver()), messages);
    }

    /**
     * A null scope is stored as null, so the helper has to choose one.
     */
    private static DynamicObject adjustment(long fileId, long type, String detailNum, String scope) {
        DynamicObject adjustment = new HRBaseServiceHelper(ENTITY).generateEmptyDynamicObject();
        adjustment.set("attfileid", fileId);
        adjustment.set("qttypeid", type);
        adjustment.set("detailnum", detailNum);
        adjustment.set("qtdetailscope", scope);
        return adjustment;
    }

    @Test
    void beforeInvokeOpCopiesTheMatchedDetail() {
        // No scope is given. The test expects QT-1 (fid 8511) with scope "1" and queryyear set to
        // the gen start 2026-01-01.
        DynamicObject byGen = adjustment(8001, 8301, "QT-1", null);
        // Scope "2" takes the use start, 2027-02-01, as queryyear instead of the gen start,
        // 2027-01-01.
        DynamicObject byUse = adjustment(8001, 8301, "QT-3", "2");
        // Type 8302 of file 8101 is the dynamic type of the fixture.
        DynamicObject dynamic = adjustment(8101, 8302, "QT-5", "1");
        List<DynamicObject> batch = Arrays.asList(byGen, byUse, dynamic);
        // Pools are queried once for the whole batch before any row is filled.
        List<QTPool> pools = QuotaDetailAdjustmentHRImportHelper.queryImportDataQTPoolsBeforeInvokeOp(batch);
        batch.forEach(adjustment -> QuotaDetailAdjustmentHRImportHelper.beforeInvokeOp(adjustment, pools));

        // The detail reference is the line's fid 8511, while the carry-down record names the bid.
        assertEquals(8511L, byGen.getLong("qtdetailid.id"));
        assertEquals("1", byGen.getString("qtdetailscope"));
        assertEquals(date("2026-01-01"), byGen.getDate("queryyear"));
        // The cycle, period, source and end dates come from the line, because the adjustment set
        // none of them.
        assertEquals(8201L, byGen.getLong("periodcircleid.id"));
        assertEquals(3, byGen.getInt("periodnum"));
        assertEquals("DT-000", byGen.getString("source"));
        assertEquals(date("2026-12-31"), byGen.getDate("crossday"));
        assertEquals(date("2027-03-31"), byGen.getDate("useenddate"));
        // the second row of the same file and type gets its own detail
        assertEquals(8531L, byUse.getLong("qtdetailid.id"));
        assertEquals(date("2027-02-01"), byUse.getDate("queryyear"));
        assertEquals(4, byUse.getInt("periodnum"));
        assertEquals(date("2027-12-31"), byUse.getDate("genenddate"));
        // a dynamic type keeps the date in querymonth
        assertEquals(date("2026-02-01"), dynamic.getDate("querymonth"));
        assertNull(dynamic.getDate("queryyear"));
        assertEquals("DT-002", dynamic.getString("source"));
    }

    @Test
    void theNumberPathFillsAMissingAttFileOrNamesTheMismatch() {
        // This row matches file A's line QT-1: person E-A, org ORG-1. Each clone changes exactly
        // one field.
        JSONObject good = new JSONObject().fluentPut("detailnum", "QT-1").fluentPut("personnumber", "E-A")
            .fluentPut("org", new JSONObject().fluentPut("number", "ORG-1"));
        JSONObject unknown = ((JSONObject) good.clone()).fluentPut("detailnum", "QT-9");
        JSONObject otherPerson = ((JSONObject) good.clone()).fluentPut("personnumber", "E-B");
        JSONObject otherOrg = ((JSONObject) good.clone()).fluentPut("org", new JSONObject().fluentPut("number", "ORG-2"));
        // The pools are keyed by detail number across all four rows, then each row is validated on
        // its own.
        Map<String, JSONObject> byNum = QuotaDetailAdjustmentHRImportHelper.queryImportDataQTPoolsByNum(
            bills(good, unknown, otherPerson, otherOrg), ENTITY);

        assertEquals("", QuotaDetailAdjustmentHRImportHelper.validateByNum(good, byNum));
        // On success, attfileid is replaced by a number reference to F-A and marked with $imptattr
        // "number".
        assertEquals(new JSONObject().fluentPut("number", "F-A").fluentPut("$imptattr", "number"),
            good.getJSONObject("attfileid"));
        // An unknown number gives detailEmpty, another person genFileDataNum, and another org
        // genFileDataOrg.
        assertEquals(QuotaKDStringHelper.detailEmpty(), QuotaDetailAdjustmentHRImportHelper.validateByNum(unknown, byNum));
        assertEquals(QuotaKDStringHelper.genFileDataNum(),
            QuotaDetailAdjustmentHRImportHelper.validateByNum(otherPerson, byNum));
        assertEquals(QuotaKDStringHelper.genFileDataOrg(),
            QuotaDetailAdjustmentHRImportHelper.validateByNum(otherOrg, byNum));
    }

    @Test
    void beforeExportDataFillsTheFieldFromTheQuery() {
        // 8951 links to line fid 8511 (QT-1); 8952 has no link.
        sql("INSERT INTO t_wtte_quotadetailmdfy (fid, fqtdetailidid) VALUES (?, ?), (?, ?)", 8951, 8511, 8952, null);
        List<DynamicObject> rows = Arrays.asList(new HRBaseServiceHelper(ENTITY).loadDynamicObjectArray(
            new QFilter[]{new QFilter("id", "in", new Long[]{8951L, 8952L})}, "id"));
        // Both rows start as "old", so the test can see the value overwritten.
        rows.forEach(row -> row.set("detailnum", "old"));

        QuotaDetailAdjustmentHRImportHelper.beforeExportData(rows, ENTITY, "qtdetailid.number", "detailnum");

        assertEquals("QT-1", rows.get(0).getString("detailnum"));
        // A row without a link gets null; it does not keep "old".
        assertNull(rows.get(1).getString("detailnum"));
    }
}
