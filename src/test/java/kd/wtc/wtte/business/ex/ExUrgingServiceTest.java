/*
 * Drives ExUrgingService.urging through a test form view: for the given exception record ids it
 * checks each record, gathers those that pass into one push record and message per receiver,
 * writes urging records, and closes the view with a result map of successnum and alldata, or a
 * single failreason. Data comes from examples/abnormalpush.sql; the setup empties the message,
 * receiver and urging tables and rewrites the state rows of files 7711 and 7712, which is how the
 * lock failure arises.
 */
package kd.wtc.wtte.business.ex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.StandInStore;
import kd.bos.form.StandInFormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class ExUrgingServiceTest {

    private final StandInStore store = StandInStore.get();

    @BeforeEach
    void loadData() throws IOException {
        store.runScript(new String(Files.readAllBytes(Paths.get("examples/abnormalpush.sql"))));
        store.execute("DELETE FROM t_wf_msg_message__receiver");
        store.execute("DELETE FROM t_wf_msg_message");
        store.execute("DELETE FROM t_wtte_exurgingrecord");
        // Li Si's file is locked up to today; Zhang San's is open
        store.execute("DELETE FROM t_wtp_attstateinfo WHERE fid IN (7721, 7722)");
        // A NULL lockto leaves file 7711 open; CURRENT_DATE locks 7712 through today.
        store.execute("INSERT INTO t_wtp_attstateinfo (fid, ffileboidid, flockto) VALUES (7721, 7711, NULL), "
                + "(7722, 7712, CURRENT_DATE)");
    }

    private static List<Row> rows(String sql) {
        return StandInStore.get().queryDataSet(sql).remaining();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> urge(Long... exRecordIds) {
        StandInFormView view = new StandInFormView("urging", "wtte_exurging", null);
        DynamicObject template = new HRBaseServiceHelper("wtbs_msgtemplate").loadDynamicObject(8701L);
        ExUrgingService.getInstance().urging(view, Arrays.asList(exRecordIds), template);
        assertTrue(view.isClosed());
        return (Map<String, Object>) view.getReturnData();
    }

    private static long urgingRecordOf(long exRecordId) {
        // Reads the urging record id the service wrote back onto the exception record.
        return rows("SELECT fexurgingrecordid FROM t_wtte_exrecord WHERE fid = " + exRecordId).get(0)
                .getLong("fexurgingrecordid");
    }

    @Test
    @SuppressWarnings("unchecked")
    void urgesTheEmployeesOfTheRecordsThatPassAndCountsTheUrgings() {
        // alldata follows the order of the ids: 7801 and 7803 pass, 7804 fails on the lock and
        // 7806 with the sure() reason.
        Map<String, Object> result = urge(7801L, 7803L, 7804L, 7806L);

        assertEquals(2, result.get("successnum"));
        List<Map<String, Object>> all = (List<Map<String, Object>>) result.get("alldata");
        assertEquals(4, all.size());
        assertNull(all.get(0).get("failreason"));
        assertNull(all.get(1).get("failreason"));
        assertEquals(ExRecordKDStringHelper.lock(), all.get(2).get("failreason"));
        assertEquals(ExRecordKDStringHelper.sure(), all.get(3).get("failreason"));

        // one push record for Zhang San's file, sent to his user, with the message id of the sent message
        List<Row> pushed = rows("SELECT fid, freceiverid, frectype, fpushstatus, fmsgid, fexinfo FROM t_wtte_expushrecord");
        assertEquals(1, pushed.size());
        Row push = pushed.get(0);
        assertEquals(9701L, push.getLong("freceiverid"));
        assertEquals("1", push.getString("fpushstatus"));
        // fexinfo holds one line per urged record, so the two passing records give two lines.
        assertEquals(2, push.getString("fexinfo").split("\n").length);
        List<Row> messages = rows("SELECT m.fid, m.fbizdataid, m.fcontent, r.fuserid FROM t_wf_msg_message m "
                + "JOIN t_wf_msg_message__receiver r ON r.fparentid = m.fid");
        assertEquals(1, messages.size());
        // The push record and the message point at each other: fmsgid is the message id and the
        // message's fbizdataid is the push id.
        assertEquals(push.getLong("fmsgid"), messages.get(0).getLong("fid"));
        assertEquals(push.getLong("fid"), messages.get(0).getLong("fbizdataid"));
        assertEquals(9701L, messages.get(0).getLong("fuserid"));
        assertTrue(messages.get(0).getString("fcontent").contains("Late arrival"));

        // only the urged records get an urging record
        assertEquals(2, rows("SELECT fid FROM t_wtte_exurgingrecord").size());
        long urging7801 = urgingRecordOf(7801);
        assertEquals(1, rows("SELECT furgingcount FROM t_wtte_exurgingrecord WHERE fid = " + urging7801).get(0)
                .getInteger("furgingcount"));
        // Each urged record gets an urging record of its own.
        assertTrue(urgingRecordOf(7803) != urging7801);

        // urged again: the same urging record counts two
        urge(7801L);
        // Urging again reuses the existing urging record and raises its count from 1 to 2 instead
        // of adding another.
        assertEquals(urging7801, urgingRecordOf(7801));
        assertEquals(2, rows("SELECT furgingcount FROM t_wtte_exurgingrecord WHERE fid = " + urging7801).get(0)
                .getInteger("furgingcount"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void recordOutsideThePermittedFileVersionsIsReportedAndLeftOutOfTheMessage() {
        // Moving 7802 to a date outside the permitted file versions makes it fail with notPer.
        store.execute("UPDATE t_wtte_exrecord SET frecorddate = DATE '2019-06-03' WHERE fid = 7802");

        Map<String, Object> result = urge(7801L, 7802L);

        assertEquals(1, result.get("successnum"));
        List<Map<String, Object>> all = (List<Map<String, Object>>) result.get("alldata");
        assertEquals(ExRecordKDStringHelper.notPer(), all.get(1).get("failreason"));
        assertEquals(ExRecordKDStringHelper.notPerTips(), all.get(1).get("tips"));
        // 7802 is left out of the message, so fexinfo has only the line for 7801.
        String exInfo = rows("SELECT fexinfo FROM t_wtte_expushrecord").get(0).getString("fexinfo");
        assertEquals(1, exInfo.split("\n").length);

        // a file without a state row is no file the user may urge
        store.execute("DELETE FROM t_wtp_attstateinfo WHERE fid = 7721");
        result = urge(7803L);
        assertEquals(0, result.get("successnum"));
        assertEquals(ExRecordKDStringHelper.notPer(), ((List<Map<String, Object>>) result.get("alldata")).get(0)
                .get("failreason"));
        // The push record count stays at the one from the first call, so the failed record pushed
        // nothing.
        assertEquals(1, rows("SELECT fid FROM t_wtte_expushrecord").size());
    }

    @Test
    void unknownRecordsAreReportedAsUpdated() {
        // An id with no record yields a top-level failreason instead of alldata, and nothing is
        // pushed.
        Map<String, Object> result = urge(99999L);
        assertEquals(ExRecordKDStringHelper.notExit(), result.get("failreason"));
        assertTrue(rows("SELECT fid FROM t_wtte_expushrecord").isEmpty());
    }
}
