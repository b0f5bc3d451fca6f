/*
 * Tests the tie timing task and its helper on data from TieTaskData, which is reloaded before each
 * test. One test runs the task over a date range in which no file is valid and expects a failed
 * response with no calculation results. The other checks that only the latest-effective version of
 * each file boid is kept.
 */
package kd.wtc.wtte.business.tietask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtte.business.tietask.TieTaskResp;

class AbsTieTimingTaskTest {

    @BeforeEach
    void setUp() {
        TieTaskData.reset();
    }

    @Test
    void noFileValidInTheRangeAnswersError006() {
        Map<String, Object> params = new HashMap<>();
        params.put("startdate", Date.valueOf("2010-01-01"));
        params.put("enddate", Date.valueOf("2010-01-31"));
        // An empty anonymous subclass supplies the task; the 2010 range ends before any file in
        // the loaded data takes effect.
        TieTaskResp resp = new AbsTieTimingTask() { }.executeRetTaskId(RequestContext.get(), params);
        assertFalse(resp.getStatus());
        assertEquals("006", resp.getErrorCode());
        assertTrue(TieTaskData.rows("SELECT fid FROM t_wtte_calresult").isEmpty());
    }

    private static DynamicObject file(long boid, String bsed) {
        // Only boid and bsed are set; the helper compares versions by these fields alone.
        DynamicObject file = new HRBaseServiceHelper("wtp_attfilebase").generateEmptyDynamicObject();
        file.set("boid", boid);
        file.set("bsed", Date.valueOf(bsed));
        return file;
    }

    @Test
    void keepsTheVersionOfEachFileThatTookEffectLast() {
        DynamicObject a2021 = file(1, "2021-01-01");
        DynamicObject a2023 = file(1, "2023-01-01");
        DynamicObject b = file(2, "2020-01-01");
        DynamicObject a2022 = file(1, "2022-01-01");
        DynamicObject a2023Again = file(1, "2023-01-01");
        // Boid 1 has four versions with two tied on 2023-01-01; the first of the tied pair is
        // kept, and boid 1 comes before boid 2 in the result.
        List<DynamicObject> newest = TieTaskHelper.filterManyAttFileBoNewestVersion(
                Arrays.asList(a2021, a2023, b, a2022, a2023Again));
        assertEquals(2, newest.size());
        assertSame(a2023, newest.get(0));
        assertSame(b, newest.get(1));
    }
}
