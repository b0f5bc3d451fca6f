/*
 * Tests that BillTrialCalRetryTask resends incremental-calculation messages only for bills that
 * have a log in status B, are under a retry limit and were modified within a window of days.
 * Before each test the log, apply and message tables are emptied, five apply bills are added under
 * parent 900, and six log rows are added. Each test then runs the task with its parameter map and
 * compares the message table, read in bill order, to the expected bills.
 */
package kd.wtc.wtte.business.timedtask;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.db.StandInStore;

class BillTrialCalRetryTaskTest {

    @BeforeEach
    void loadData() {
        StandInStore.get().execute("DELETE FROM t_wtte_billincrcalclog");
        StandInStore.get().execute("DELETE FROM t_wtabm_vaapply");
        StandInStore.get().execute("DELETE FROM t_wtbs_billincrcalcmsg");
        for (long bill = 1; bill <= 5; bill++) {
            StandInStore.get().execute("INSERT INTO t_wtabm_vaapply (fid, fbillno, fparentid, fisdisposable) "
                    + "VALUES (?, ?, ?, '0')", bill, "VA-" + bill, 900L);
        }
        log(1, "B", 0, 1);
        log(1, "B", 1, 2);
        log(2, "B", 2, 14);
        log(3, "B", 3, 1);
        log(4, "A", 0, 1);
        log(5, "B", 0, 16);
    }

    /**
     * The modify time is the current time minus daysAgo, so each row's age is measured from when
     * the test runs.
     */
    private static void log(long bill, String status, int retries, int daysAgo) {
        StandInStore.get().execute("INSERT INTO t_wtte_billincrcalclog (fid, fbillid, fcalcstatus, fretrynum, "
                + "fmodifytime) VALUES (?, ?, ?, ?, ?)", StandInStore.genId(), bill, status, retries,
                Timestamp.valueOf(LocalDateTime.now().minusDays(daysAgo)));
    }

    /**
     * Each message becomes "billid billno parentid", read in bill id order so the list comparison
     * does not depend on insert order.
     */
    private static List<String> messages() {
        List<String> messages = new ArrayList<>();
        for (Row row : StandInStore.get().queryDataSet("SELECT fbillid, fbillno, fparentid FROM "
                + "t_wtbs_billincrcalcmsg ORDER BY fbillid").remaining()) {
            messages.add(row.getLong("fbillid") + " " + row.getString("fbillno") + " " + row.getLong("fparentid"));
        }
        return messages;
    }

    @Test
    void resendsOneMessagePerBillWithALogInStatusBUnderTheRetryLimit() {
        new BillTrialCalRetryTask().execute(RequestContext.get(), new HashMap<>());

        // bill 3 is at the limit (3), bill 4 not in status B, bill 5 outside the 15 days
        assertEquals(List.of("1 VA-1 0", "2 VA-2 0"), messages());
    }

    @Test
    void parametersNarrowTheLimitAndTheDays() {
        HashMap<String, Object> params = new HashMap<>();
        // The limit is a string and the days are an integer. Bill 1 has retries 0 and 1, both
        // under 2. Bills 2 and 3 have 2 and 3, which are not. Bill 5 has 0 retries and is 16 days
        // old, inside 20, so it now qualifies.
        params.put("retryMaxTime", "2");
        params.put("retryPreDay", 20);

        new BillTrialCalRetryTask().execute(RequestContext.get(), params);

        assertEquals(List.of("1 VA-1 0", "5 VA-5 0"), messages());
    }

    @Test
    void nullParameterMapSendsNothing() {
        // A null map sends nothing at all; it does not fall back to the defaults an empty map
        // gets.
        new BillTrialCalRetryTask().execute(RequestContext.get(), null);

        assertEquals(List.of(), messages());
    }
}
