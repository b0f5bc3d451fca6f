/*
 * Tests TieTaskExportService and QTTaskDetailExportService: request details rebuilt from stored
 * task detail rows, export file names made of a prefix, version, tab label and today's date, and
 * the column order and hidden columns of each quota export tab.
 */
package kd.wtc.wtte.business.attcalculate;

import static kd.wtc.wtte.business.tietask.TieTaskData.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.wtc.wtte.business.tietask.TieTaskData;
import kd.wtc.wtte.business.timedtask.TieTimingTask;

class TieTaskExportServiceTest {

    @BeforeEach
    void setUp() {
        TieTaskData.reset();
    }

    @Test
    void turnsStoredTaskDetailsIntoRequestDetails() {
        // Running the timed tie task once writes task details for the seeded files, which the test
        // reads back.
        new TieTimingTask().execute(RequestContext.get(), new HashMap<>());
        Object[] ids = rows("SELECT fid FROM t_wtte_tietaskdetail ORDER BY fattfileid").stream()
                .map(r -> r.getLong("fid")).toArray();
        List<Map<String, Object>> details = TieTaskExportService.buildRowToMap(ids, "wtte_tie");
        assertEquals(2, details.size());
        // The details come back unordered, so the one for file version 4542 is looked up by value;
        // it holds exactly these five keys.
        Map<String, Object> first = details.stream().filter(d -> d.get("attFileId").equals(4542L)).findFirst()
                .orElseThrow();
        assertEquals(Map.of("attPersonId", 4531L, "attFileId", 4542L, "attFileBoId", 4541L, "attTagId", 4521L,
                "org", 4501L), first);
    }

    @Test
    void fileNamesJoinPrefixVersionTabAndDate() {
        // The expected date part is computed with the same yyyyMMdd pattern, because the names end
        // with the date of the day the test runs.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // Each tab key becomes its label; a tab with no label, such as "other" below, puts the
        // text "null" into the name.
        assertEquals("考勤核算_V1_失败_" + today, TieTaskExportService.getFileName("V1", "failaccounttab"));
        assertEquals("定额核算_V2_执行档案数_" + today, TieTaskExportService.getQtFileName("V2", "accounttab"));
        assertEquals("定额扣减_V3_null_" + today, TieTaskExportService.getQtDcFileName("V3", "other"));
    }

    @Test
    void quotaExportOrdersAndHiddenColumnsDifferByTab() {
        List<String> account = QTTaskDetailExportService.accountOrder;
        // The account tab lists position before job, while the success tab lists job before
        // position.
        assertTrue(account.indexOf("attfile.position.name") < account.indexOf("attfile.job.name"));
        List<String> success = QTTaskDetailExportService.successOrder;
        assertTrue(success.indexOf("attfile.job.name") < success.indexOf("attfile.position.name"));
        assertEquals(success, QTTaskDetailExportService.failOrder);
        assertFalse(QTTaskDetailExportService.notAccountOrder.contains("realcalstartdate"));
        assertEquals(20, QTTaskDetailExportService.notAccountOrder.size());

        // Account and failure tabs share one hidden-column set object, so any change to one also
        // changes the other.
        assertSame(QTTaskDetailExportService.accountHideFiled, QTTaskDetailExportService.failHideFiled);
        assertTrue(QTTaskDetailExportService.successHideFiled.contains("exinfo"));
        assertFalse(QTTaskDetailExportService.accountHideFiled.contains("exinfo"));
        assertTrue(QTTaskDetailExportService.notAccountHideFiled.contains("attfile.wtteinfo.id"));
        assertFalse(QTTaskDetailExportService.notAccountHideFiled.contains("attfile.adminorg.name"));
    }
}
