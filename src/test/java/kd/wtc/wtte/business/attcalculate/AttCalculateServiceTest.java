/*
 * Tests three AttCalculateService helpers against tie-task data that TieTaskData.reset reloads
 * before each test: saving a calculation result and turning it into request parameters, caching
 * the chosen file versions in a page cache, and the answer of the licence check.
 */
package kd.wtc.wtte.business.attcalculate;

import static kd.wtc.wtte.business.tietask.TieTaskData.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.StandInFormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.wtc.wtte.business.tietask.TieTaskData;

class AttCalculateServiceTest {

    @BeforeEach
    void setUp() {
        TieTaskData.reset();
    }

    /**
     * The entity fields are lower case (planid, savestep), while the request map uses planId and
     * saveStep.
     */
    private static DynamicObject result() {
        DynamicObject result = new HRBaseServiceHelper("wtte_calresult").generateEmptyDynamicObject();
        result.set("version", "V7");
        result.set("planid", 4511L);
        result.set("savestep", Boolean.TRUE);
        return result;
    }

    @Test
    void savesOneResultAndTurnsItIntoRequestParameters() {
        long id = AttCalculateService.saveOneCalResult(result());
        assertEquals("V7", rows("SELECT fversion FROM t_wtte_calresult WHERE fid = ?", id).get(0).getString("fversion"));

        DynamicObject stored = new HRBaseServiceHelper("wtte_calresult").loadDynamicObject(id);
        // The request number comes from the second argument, not from the stored version V7, and
        // it keeps its type: the Long 99 below stays a Long.
        Map<String, Object> params = AttCalculateService.dynToReqMap(stored, "V8");
        assertEquals("V8", params.get("number"));
        assertEquals(4511L, params.get("planId"));
        assertEquals(Boolean.TRUE, params.get("saveStep"));
        assertEquals(99L, AttCalculateService.dynToReqMap(stored, 99L).get("number"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void pageCacheKeepsTheLastChosenVersionOfEachPersonOverTwoCalls() {
        HRPageCache cache = new HRPageCache(new StandInFormView("page1", "wtte_attcalculate", null));
        // false means the ids matched files; the version ids are stored under "ids".
        assertFalse(AttCalculateService.buildPageCache(new Object[]{4541L}, cache));
        assertEquals(Set.of(4541L), cache.get("ids", Set.class));

        // the file's newer version replaces the cached one; the other person is added
        assertFalse(AttCalculateService.buildPageCache(new Object[]{4542L, 4543L}, cache));
        assertEquals(Set.of(4542L, 4543L), cache.get("ids", Set.class));
        assertEquals(Set.of(4541L, 4543L), cache.get("boids", Set.class));
        Map<Long, Map<String, Object>> persons = cache.get("personMap", Map.class);
        assertEquals(4542L, persons.get(4541L).get("attFileId"));

        // ids of no file leave the cache as it is
        assertTrue(AttCalculateService.buildPageCache(new Object[]{1L}, cache));
        assertEquals(Set.of(4542L, 4543L), cache.get("ids", Set.class));
    }

    @Test
    void theLicenceCheckOverThePersonsIsRefused() {
        // Persons 4531 and 4532 are checked under this key, and the check forbids the operation.
        Map<String, Object> answer = AttCalculateService.checkCertReturnMsg("1C8H4/N38LCY", "wtte_attcalculate",
                Map.of("effectIds", List.of(4531L, 4532L), "disabledIds", Collections.emptyList()));
        assertEquals(Boolean.TRUE, answer.get("isforbidden"));
    }
}
