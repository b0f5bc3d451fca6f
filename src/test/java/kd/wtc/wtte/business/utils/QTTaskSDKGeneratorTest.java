/*
 * Checks the SDK call that validates a quota-task start request, creates the task and starts it.
 * One valid request is built, and each refusal case changes a copy of it. Most cases break the
 * field under test together with the field checked after it, so the error returned shows which
 * check runs first. Results are read back through the shared row query helper from tables that are
 * reset before each test.
 */
package kd.wtc.wtte.business.utils;

import static kd.wtc.wtte.business.tietask.TieTaskData.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Set;
import java.util.function.Consumer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.sdk.wtc.wtte.business.qttask.QTTaskStartReq;
import kd.sdk.wtc.wtte.business.qttask.QTTaskStartRes;
import kd.wtc.wtte.business.tietask.TieTaskData;
import kd.wtc.wtte.common.enums.qt.QTTaskErrorInfo;

class QTTaskSDKGeneratorTest {

    @BeforeEach
    void setUp() {
        // Without the reset, task rows left by another test would break row-based assertions such
        // as the final check that no task row exists.
        TieTaskData.reset();
    }

    /**
     * The baseline request matches the fixture data: mode A, a plain-year period "2025", plan 4512
     * with tie plan 4511, two file ids and two quota types, of which only 4551 is expected to
     * survive mode A.
     */
    private static QTTaskStartReq validRequest() {
        QTTaskStartReq req = new QTTaskStartReq();
        req.setGenMode("A");
        req.setCalPeriod("2025");
        req.setQtTiePlanId(4512L);
        req.setTiePlanId(4511L);
        req.setAttFileBoIds(Set.of(4541L, 4543L));
        req.setQtTypeIds(Set.of(4551L, 4552L));
        req.setDesc("sdk");
        return req;
    }

    @Test
    void aValidRequestStartsTheTaskWhichTheLicenceRefuses() {
        QTTaskStartRes res = QTTaskSDKGenerator.genAndStartTask(validRequest());
        assertTrue(res.isSuccess());
        // The yearly period "2025" should give a begin date of 2025-01-01. The stored Date is
        // turned into a LocalDate through the system zone so that the time of day does not affect
        // the comparison.
        Row result = rows("SELECT fbegindate, fenddate FROM t_wtte_qtcalculate WHERE fid = ?", res.getTaskId()).get(0);
        assertEquals(LocalDate.of(2025, 1, 1), result.getDate("fbegindate").toInstant()
                .atZone(ZoneId.systemDefault()).toLocalDate());
        // mode A keeps the A-gentype types only
        assertEquals(1, rows("SELECT fid FROM t_wtte_qtcalculate__qttype WHERE fparentid = ? AND ffbasedataidid = ?",
                res.getTaskId(), 4551L).size());
        // Mode A writes no rows to the dynamic quota type entry.
        assertTrue(rows("SELECT fid FROM t_wtte_qtcalculate__dyqttype").isEmpty());
        // The task row exists and was started, yet its error cause holds the licence refusal text.
        // A successful result therefore means the task was created and started, not that the
        // calculation completed.
        assertEquals(HRCertCommonHelper.refusal("1C8H4/N38LCY"), rows("SELECT ferrcause FROM t_wtte_qttietask "
                + "WHERE fid = ?", res.getTaskId()).get(0).getString("ferrcause"));
    }

    /**
     * Applies one change to a fresh valid request and expects a refusal: success false, task id 0,
     * the enum's error code and its localized message. The enum name labels any failing assertion.
     */
    private static void assertRefused(QTTaskErrorInfo expected, Consumer<QTTaskStartReq> change) {
        QTTaskStartReq req = validRequest();
        change.accept(req);
        QTTaskStartRes res = QTTaskSDKGenerator.genAndStartTask(req);
        assertFalse(res.isSuccess(), expected.name());
        assertEquals(0L, res.getTaskId());
        assertEquals(expected.errorCode, res.getErrCode(), expected.name());
        assertEquals(expected.desc.loadKDString(), res.getErrMsg());
    }

    @Test
    void initReportsTheFirstMissingOrWrongValueInItsOrder() {
        // Generation mode is missing and the period is also missing, yet the mode error is
        // returned, so the mode is checked before the period.
        assertRefused(QTTaskErrorInfo.GEN_MODE_LACK, req -> {
            req.setGenMode(null);
            req.setCalPeriod(null);
        });
        assertRefused(QTTaskErrorInfo.GEN_MODE_FORMAT, req -> {
            req.setGenMode("C");
            req.setCalPeriod(null);
        });
        assertRefused(QTTaskErrorInfo.CAL_PERIOD_LACK, req -> {
            req.setCalPeriod("");
            req.setQtTiePlanId(0L);
        });
        // In mode A a year-month period is a format error. In mode B the value "2025-13" is
        // refused with the same error.
        assertRefused(QTTaskErrorInfo.CAL_PERIOD_FORMAT, req -> req.setCalPeriod("2025-03"));
        assertRefused(QTTaskErrorInfo.CAL_PERIOD_FORMAT, req -> {
            req.setGenMode("B");
            req.setCalPeriod("2025-13");
        });
        // Both plan ids are 0 here, and the quota plan id is the one reported.
        assertRefused(QTTaskErrorInfo.QT_TIE_PLAN_ID_LACK, req -> {
            req.setQtTiePlanId(0L);
            req.setTiePlanId(0L);
        });
        assertRefused(QTTaskErrorInfo.TIE_PLAN_ID_LACK, req -> {
            req.setTiePlanId(0L);
            req.setAttFileBoIds(null);
        });
        assertRefused(QTTaskErrorInfo.ATT_FILE_BO_ID_LACK, req -> {
            req.setAttFileBoIds(Set.of());
            req.setQtTypeIds(null);
        });
        // A non-empty set holding an unknown file id gives a different error than an empty set
        // does.
        assertRefused(QTTaskErrorInfo.ATT_FILE_BO_ID_NOT_FOUND, req -> req.setAttFileBoIds(Set.of(1L)));
        // With quota types checked last, an empty set is the only thing broken in this case.
        assertRefused(QTTaskErrorInfo.QT_TYPE_ID_LACK, req -> req.setQtTypeIds(Set.of()));
        // 4552 alone leaves no type that matches mode A, which is reported as a mismatch rather
        // than as a missing value.
        assertRefused(QTTaskErrorInfo.QT_TYPE_ID_NOT_MATCH, req -> req.setQtTypeIds(Set.of(4552L)));
        // None of the refused requests above left a task row behind.
        assertTrue(rows("SELECT fid FROM t_wtte_qttietask").isEmpty());
    }
}
