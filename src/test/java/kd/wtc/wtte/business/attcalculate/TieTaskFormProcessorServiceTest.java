/*
 * Tests TieTaskFormProcessorService on the tie-task data reloaded before each test. genTaskForm
 * builds a task form for a new calculation, for three kinds of recalculation, for an empty
 * selection and for an unknown entry type. getMergeAttFile merges files chosen by a rule with
 * files chosen by id. With this data the licence check refuses, so each built form carries the
 * refusal in errMsg and no calculation result is saved.
 */
package kd.wtc.wtte.business.attcalculate;

import static kd.wtc.wtte.business.tietask.TieTaskData.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.sql.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.wtc.wtbs.business.auth.HRAuthUtil;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtte.business.tietask.TieTaskData;
import kd.wtc.wtte.business.timedtask.TieTimingTask;

class TieTaskFormProcessorServiceTest {

    /**
     * The refusal text expected in every refused form.
     */
    private static final String REFUSAL = HRCertCommonHelper.refusal("1C8H4/N38LCY");

    @BeforeEach
    void setUp() {
        TieTaskData.reset();
    }

    /**
     * Page input for a new calculation over the given file version ids for November 2026, under
     * plan 4511 and org 4501; needQueryColumn adds bsed, bsled and the tag's attend status to the
     * shard task properties.
     */
    private static Map<String, Object> newCalculation(Set<Long> fileIds) {
        Map<String, Object> map = new HashMap<>();
        map.put("enterType", "addCalculate");
        map.put("ids", fileIds);
        map.put("needQueryColumn", HRAuthUtil.ATT_FILE_SHARD_TASK_PROPERTY + ",bsed,bsled,atttag.attendstatus");
        map.put("startdate", Date.valueOf("2026-11-01"));
        map.put("enddate", Date.valueOf("2026-11-30"));
        map.put("savestep", Boolean.TRUE);
        map.put("planid", 4511L);
        map.put("orgId", 4501L);
        map.put("evaproperty", "1");
        return map;
    }

    /**
     * A refusal is reported as JSON in errMsg with msgType certInfo and isforbidden true, and it
     * leaves t_wtte_calresult empty.
     */
    private static void assertRefused(WTCTaskForm form) {
        JSONObject errMsg = JSON.parseObject(form.getErrMsg());
        assertEquals("certInfo", errMsg.getString("msgType"));
        assertEquals(Boolean.TRUE, errMsg.getBoolean("isforbidden"));
        assertEquals(REFUSAL, errMsg.getJSONObject("msg").getString("message"));
        assertTrue(rows("SELECT fid FROM t_wtte_calresult").isEmpty());
    }

    @Test
    void newCalculationOverTheChosenFilesIsRefusedByTheLicence() {
        WTCTaskForm form = new TieTaskFormProcessorService().genTaskForm(newCalculation(new HashSet<>(
                List.of(4542L, 4543L))));
        assertEquals("kd.wtc.wtte.formplugin.web.attcalculate.CalTaskClick", form.getClickClassName());
        WTCTaskRequestStd request = (WTCTaskRequestStd) form.getTaskRequest();
        assertEquals("wtte_tie", request.getCategory());
        // The chosen ids are file versions, and the request details carry their bo ids: 4542 maps
        // to 4541, and 4543 is its own bo.
        assertEquals(Set.of(4541L, 4543L), request.getDetail().stream().map(d -> (Long) d.get("attFileBoId"))
                .collect(Collectors.toSet()));
        assertEquals(4511L, request.getParams().get("planId"));
        assertRefused(form);
    }

    @Test
    void noFileInTheRangeIsRejectedWithItsMessage() {
        // With no chosen file the form is rejected before any licence check, using message type
        // notAttFiles.
        WTCTaskForm form = new TieTaskFormProcessorService().genTaskForm(newCalculation(new HashSet<>()));
        JSONObject errMsg = JSON.parseObject(form.getErrMsg());
        assertEquals("notAttFiles", errMsg.getString("msgType"));
        assertEquals("核算范围内未找到权限下的考勤档案，请重新选择核算人员。", errMsg.getString("msg"));
    }

    @Test
    void recalculationTakesTheOldResultsRangeAndDetails() {
        // The timed task writes one old result, which each recalculation below starts from.
        new TieTimingTask().execute(RequestContext.get(), new HashMap<>());
        Row old = rows("SELECT fid, fversion, fbegindate FROM t_wtte_calresult").get(0);
        long oldTaskId = old.getLong("fid");
        for (String enterType : new String[]{"listRecalculation", "detailRecalculationAll", "detailRecalculationPart"}) {
            Map<String, Object> map = new HashMap<>();
            map.put("enterType", enterType);
            map.put("oldTaskId", oldTaskId);
            map.put("desc", "again");
            WTCTaskForm form = new TieTaskFormProcessorService().genTaskForm(map);
            WTCTaskRequestStd request = (WTCTaskRequestStd) form.getTaskRequest();
            // A recalculation takes its start date from the old result, but it gets a new version
            // number.
            assertEquals(old.getDate("fbegindate"), request.getStartDate(), enterType);
            assertNotEquals(old.getString("fversion"), request.getParams().get("number"));
            assertEquals(Set.of(4541L, 4543L), request.getDetail().stream().map(d -> (Long) d.get("attFileBoId"))
                    .collect(Collectors.toSet()));
            // genTaskForm writes the old result's plan back into the input map.
            assertEquals(4511L, map.get("planid"));
            JSONObject errMsg = JSON.parseObject(form.getErrMsg());
            assertEquals(REFUSAL, errMsg.getJSONObject("msg").getString("message"));
            // Still only the old result: the refused recalculations save nothing.
            assertEquals(1, rows("SELECT fid FROM t_wtte_calresult").size());
        }
    }

    @Test
    void ruleChosenFilesMustHaveStartedByTheEndDateWhileChosenIdsAreTakenAsTheyAre() {
        Map<String, Object> map = new HashMap<>();
        // The rule picks the files of employees 4531 and 4532; the end date 2022-01-01 keeps only
        // the rule-chosen files whose bsed is not after it.
        map.put("configJson", "{\"conditionList\":[{\"index\":\"1\",\"param\":\"attfile.wtp_attfilebase.employee.id\","
                + "\"operators\":\"in\",\"value\":[4531,4532]}],\"conditionExpressStr\":\"1\"}");
        map.put("enddate", Date.valueOf("2022-01-01"));
        map.put("ids", Set.of(4542L));
        List<Long> files = new TieTaskFormProcessorService().getMergeAttFile(map, null).stream()
                .map(f -> f.getLong("id")).collect(Collectors.toList());
        // the rule leaves out 4542 (in force since 2023), which comes in by its id; ordered by bsed
        assertEquals(List.of(4543L, 4542L), files);
    }

    @Test
    void anUnknownEnterTypeIsAnError() {
        Map<String, Object> map = new HashMap<>();
        map.put("enterType", "other");
        // Any entry type other than the new-calculation and recalculation types throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new TieTaskFormProcessorService().genTaskForm(map));
    }
}
