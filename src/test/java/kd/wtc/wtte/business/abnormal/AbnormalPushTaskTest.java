/*
 * Runs the abnormal-attendance push task end to end through TaskLauncher over a database seeded
 * from examples/abnormalpush.sql, then reads back the push records, block records and workflow
 * messages it wrote. Before each test the seed script is re-run and both message tables are
 * emptied, so message counts only see what the current test wrote. After each test the four
 * block-related system properties are cleared, so a threshold set in one test does not reach the
 * next. The grouping, data-range and workday tests call the services directly and build an
 * AbnormalPushParam in the task's order: rules, then their date ranges, then file-version windows
 * and exception records.
 */
package kd.wtc.wtte.business.abnormal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.StandInStore;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.TaskLauncher;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.tuple.MutablePair;
import kd.wtc.wtbs.common.util.third.tuple.Pair;
import kd.wtc.wtte.common.abnormal.ExRecipientInfo;
import kd.wtc.wtte.common.abnormal.ExRecipientRapidProcess;
import kd.wtc.wtte.common.abnormal.ExRecipientReq;

class AbnormalPushTaskTest {

    /**
     * System properties that turn on blocking and set its threshold, the user who gets the block
     * notice and that notice's template; clearParams removes each one after every test.
     */
    private static final String[] BLOCK_PARAMS = {"wtte.expushblock", "wtte.expushthresholdvalue",
            "wtte.expushblockingnotification", "wtte.expushblocknoticetpl"};

    @BeforeEach
    void loadData() throws IOException {
        StandInStore.get().runScript(new String(Files.readAllBytes(Paths.get("examples/abnormalpush.sql"))));
        StandInStore.get().execute("DELETE FROM t_wf_msg_message__receiver");
        StandInStore.get().execute("DELETE FROM t_wf_msg_message");
    }

    @AfterEach
    void clearParams() {
        Arrays.stream(BLOCK_PARAMS).forEach(System::clearProperty);
    }

    /**
     * Starts the task as a scheduler would: the task's class name comes first in the argument
     * array, followed by any key=value parameters such as exec_preset_rule=false.
     */
    private static void launch(String... params) throws Exception {
        TaskLauncher.main(Stream.concat(Stream.of(AbnormalPushTask.class.getName()), Arrays.stream(params))
                .toArray(String[]::new));
    }

    private static List<Row> rows(String sql) {
        return StandInStore.get().queryDataSet(sql).remaining();
    }

    /**
     * ISO yyyy-MM-dd text of the day daysAgo before today, which matches the date prefix of each
     * line of the rendered exception text; day(1) is yesterday.
     */
    private static String day(int daysAgo) {
        return LocalDate.now().minusDays(daysAgo).toString();
    }

    @Test
    void pushesOneRecordAndMessagePerRecipientWithTheRenderedExceptions() throws Exception {
        launch();

        // Ordered by receiver id, so indices 0, 1 and 2 are receivers 9701, 9702 and 9703.
        List<Row> pushed = rows("SELECT fid, freceiverid, frectype, fname, fexinfo, fpushstatus, fmsgid "
                + "FROM t_wtte_expushrecord ORDER BY freceiverid");
        assertEquals(3, pushed.size());
        // Zhang San and his direct superior Wang Wu get the same text; Li Si only his own late record
        assertEquals(List.of(9701L, 9702L, 9703L), pushed.stream().map(r -> r.getLong("freceiverid"))
                .collect(Collectors.toList()));
        // Receivers 9701 and 9703 get type A, and 9702 gets type B.
        assertEquals(List.of("A", "A", "B"), pushed.stream().map(r -> r.getString("frectype"))
                .collect(Collectors.toList()));
        // One line per day with the newer day first: the date and the item name joined by a
        // full-width colon, a count in full-width brackets when the item occurs more than once
        // that day, and a closing newline.
        String zhang = day(1) + "：Late（2次）\n" + day(2) + "：Early leave\n";
        assertEquals(zhang, pushed.get(0).getString("fexinfo"));
        assertEquals(zhang, pushed.get(2).getString("fexinfo"));
        assertEquals(day(1) + "：Late\n", pushed.get(1).getString("fexinfo"));
        // The record name carries the name of the employee whose exceptions are listed, not the
        // receiver's name, which is why receiver 9703's record has this name.
        assertEquals("Zhang San的考勤异常提醒。", pushed.get(2).getString("fname"));
        for (Row row : pushed) {
            assertEquals("1", row.getString("fpushstatus"));
            // A push record and its message share one id.
            assertEquals(row.getLong("fid"), row.getLong("fmsgid"));
        }

        // Joining on the receivers and ordering by user id lines message row i up with push record
        // i.
        List<Row> messages = rows("SELECT m.fid, m.fbizdataid, m.fentitynumber, m.ftemplatenumber, r.fuserid "
                + "FROM t_wf_msg_message m JOIN t_wf_msg_message__receiver r ON r.fparentid = m.fid ORDER BY r.fuserid");
        assertEquals(3, messages.size());
        for (int i = 0; i < 3; i++) {
            // fbizdataid points each message back to the push record it was sent for.
            assertEquals(pushed.get(i).getLong("fid"), messages.get(i).getLong("fbizdataid"));
            assertEquals(pushed.get(i).getLong("freceiverid"), messages.get(i).getLong("fuserid"));
            assertEquals("EXPUSH", messages.get(i).getString("ftemplatenumber"));
        }
    }

    /** The recipient plugin that the rule names: the HR user 9704 receives each file's exceptions. */
    static final class HrRecipient implements ExPushRecipientService {
        @Override
        public ExRecipientInfo getPushInfo(ExRecipientReq req) {
            ExRecipientInfo info = new ExRecipientInfo();
            // Gives user 9704 a quick-process form view in app wtam whose form number is "wtam_"
            // followed by the number of the requested attendance file.
            info.setUserAndRapidProcess(Map.of(9704L, ExRecipientRapidProcess.buildFormParamView("wtam",
                    "wtam_" + req.getAttFileBoDy().getString("number"))));
            return info;
        }
    }

    @Test
    void recipientPluginOfTheRuleAddsItsUsersWithTheirRapidProcess() throws Exception {
        // Adds user 9704 and registers HrRecipient by class name as plugin 8901, so the task can
        // load it by that name.
        StandInStore.get().execute("MERGE INTO t_bos_user (fid, fnumber, fname) KEY (fid) VALUES (9704, 'U04', 'HR')");
        StandInStore.get().execute("MERGE INTO t_wtp_expushplugin (fid, fclasspath) KEY (fid) VALUES (8901, '"
                + HrRecipient.class.getName() + "')");
        // A second push setting on rule 8801, with recipient type C and plugin 8901, next to the
        // seeded setting.
        StandInStore.get().execute("INSERT INTO t_wtp_expushrule__pussetentity (fid, fparentid, fseq, frecipient, "
                + "fmsgtemplateid, frecipientpluginid) VALUES (88022, 8801, 2, 'C', 8701, 8901)");
        launch();

        // Descending text order puts the two-line text first: both texts start with day(1) and
        // "：Late", and the full-width bracket that follows in one sorts above the newline that
        // follows in the other.
        List<Row> pushed = rows("SELECT p.fid, p.frectype, p.fexinfo, m.fcontenturl FROM t_wtte_expushrecord p "
                + "JOIN t_wf_msg_message m ON m.fbizdataid = p.fid WHERE p.freceiverid = 9704 ORDER BY p.fexinfo DESC");
        // The plugin is asked once per employee file, so 9704 gets one record for each employee
        // with exceptions.
        assertEquals(2, pushed.size());
        assertEquals(day(1) + "：Late（2次）\n" + day(2) + "：Early leave\n", pushed.get(0).getString("fexinfo"));
        for (Row row : pushed) {
            assertEquals("C", row.getString("frectype"));
            assertTrue(row.getString("fcontenturl").contains("appName=wtam&"));
        }
        // The three records of the seeded setting plus the two for 9704.
        assertEquals(5, rows("SELECT fid FROM t_wtte_expushrecord").size());
    }

    @Test
    void ruleWhoseRecipientCountReachesTheThresholdGoesToTheBlockedRecords() throws Exception {
        // Blocking is on with a threshold of 3, and the notice goes to user 9703 with template
        // EXBLOCK on channel mcenter.
        System.setProperty("wtte.expushblock", "true");
        System.setProperty("wtte.expushthresholdvalue", "3");
        System.setProperty("wtte.expushblockingnotification", "9703");
        System.setProperty("wtte.expushblocknoticetpl", "{\"number\":\"EXBLOCK\",\"msgchannel\":\"mcenter\"}");
        launch();

        // Rule 8801 has three recipients, which reaches the threshold of 3, so no push record is
        // written and one block record is written instead.
        assertTrue(rows("SELECT fid FROM t_wtte_expushrecord").isEmpty());
        List<Row> blocked = rows("SELECT fid, fexpushruleid, fblocksize, fthresholdvalue, freceiverid, fpushstatus, "
                + "fretry, fpushdatarange, fexblockbegindate, fexblockenddate, fmsgid, fscheduleid "
                + "FROM t_wtte_epblockrecord");
        assertEquals(1, blocked.size());
        Row block = blocked.get(0);
        assertEquals(8801L, block.getLong("fexpushruleid"));
        // The number of recipients the rule would have pushed to, stored next to the threshold it
        // reached.
        assertEquals(3, block.getInteger("fblocksize"));
        assertEquals(3, block.getInteger("fthresholdvalue"));
        assertEquals(9703L, block.getLong("freceiverid"));
        assertEquals("1", block.getString("fpushstatus"));
        assertEquals("0", block.getString("fretry"));
        assertEquals("A", block.getString("fpushdatarange"));
        assertNotEquals(0L, block.getLong("fscheduleid"));
        // Expected begin of the blocked data range: for example, any day in March gives the 1st of
        // February.
        LocalDate firstOfLastMonth = LocalDate.now().minusMonths(1).withDayOfMonth(1);
        assertEquals(firstOfLastMonth, WTCDateUtils.toLocalDate(block.getDate("fexblockbegindate")));
        // The warning and the block record point at each other: the message's bizdataid is the
        // block id, and the block's msgid is the message id.
        List<Row> warnings = rows("SELECT fid, ftype, fbizdataid FROM t_wf_msg_message");
        assertEquals(1, warnings.size());
        assertEquals("warning", warnings.get(0).getString("ftype"));
        assertEquals(block.getLong("fid"), warnings.get(0).getLong("fbizdataid"));
        assertEquals(warnings.get(0).getLong("fid"), block.getLong("fmsgid"));

        // one recipient more than the rule yields: nothing is blocked
        System.setProperty("wtte.expushthresholdvalue", "4");
        // With a threshold of 4, three recipients are below it, so the normal push happens and the
        // earlier block record stays the only one.
        launch();
        assertEquals(3, rows("SELECT fid FROM t_wtte_expushrecord").size());
        assertEquals(1, rows("SELECT fid FROM t_wtte_epblockrecord").size());
    }

    @Test
    void noMatchingRuleThrowsAndAStageWithoutEmployeesOrFilterEndsQuietly() throws Exception {
        // No rule has the number EXR404, and asking for it throws instead of ending quietly.
        assertThrows(KDBizException.class, () -> launch("exec_preset_rule=false", "exec_other_rule=EXR404"));

        // the rule chosen by its number (released and enabled), but every record is confirmed
        StandInStore.get().execute("UPDATE t_wtte_exrecord SET fconfirmstatus = '1'");
        // Only EXR001 runs, but no unconfirmed record is left, so the launch must end without an
        // exception.
        launch("exec_preset_rule=false", "exec_other_rule=EXR001");
        // a rule without exception items gives no record filter
        StandInStore.get().execute("UPDATE t_wtte_exrecord SET fconfirmstatus = '0'");
        // Removing every rule's exception items leaves no item to filter records by.
        StandInStore.get().execute("DELETE FROM t_wtp_expushrule__messetentity");
        launch();
        // Neither launch writes a push record or a message.
        assertTrue(rows("SELECT fid FROM t_wtte_expushrecord").isEmpty());
        assertTrue(rows("SELECT fid FROM t_wf_msg_message").isEmpty());
    }

    @Test
    void groupsRecordsByRuleAndEmployeeWithinTheFileVersionWindowAndTheRuleItems() {
        // a second rule pushing only absences
        StandInStore.get().execute("INSERT INTO t_wtp_expushrule (fid, fnumber, fissyspreset, fpushdatarange, "
                + "fstartmonth, fstartdays, fendmonth, fenddays) VALUES (8802, 'EXR002', TRUE, 'A', 'A', '1', 'B', '29')");
        StandInStore.get().execute("INSERT INTO t_wtp_expushrule__messetentity (fid, fparentid, fseq, fattenditemid, "
                + "fmescontent) VALUES (88031, 8802, 1, 5703, 'Absence')");
        // Rules are loaded first, because initExPushDateRange computes the date range of each
        // loaded rule, and the grouping reads that range.
        AbnormalPushParam pushParam = new AbnormalPushParam();
        pushParam.setExPushRule(Arrays.asList(AbnormalPushService.ruleServiceHelper.loadDynamicObjectArray(
                new QFilter[]{new QFilter("id", "in", Arrays.asList(8801L, 8802L))})));
        AbnormalPushDataRangeService.initExPushDateRange(pushParam);
        // These two dates make a version window wide enough to cover every seeded record date.
        Date since2020 = WTCDateUtils.toDate(LocalDate.of(2020, 1, 1));
        Date forever = WTCDateUtils.toDate(LocalDate.of(2999, 12, 31));
        Map<Long, Pair<Date, Date>> rule1Files = new HashMap<>();
        rule1Files.put(7721L, new MutablePair<>(since2020, forever));
        // Li Si's version ends two days ago: his late record of yesterday is out of its window
        rule1Files.put(7722L, new MutablePair<>(since2020, WTCDateUtils.toDate(LocalDate.now().minusDays(2))));
        // Rule 8801 sees files 7721 and 7722, while rule 8802 sees only 7722 with the full window.
        pushParam.addRuleAttFileEffDateMap(8801L, rule1Files);
        pushParam.addRuleAttFileEffDateMap(8802L, Map.of(7722L, new MutablePair<>(since2020, forever)));
        // Records of items 5701 to 5703, carrying the fields the grouping reads, including the
        // employee name used below.
        pushParam.setExRecordList(new HRBaseServiceHelper("wtte_exrecord").queryOriginalArray(
                "id,confirmstatus,employee,attitemvid,recorddate,attitemid,attfileid,attfilevid,employee.name",
                new QFilter[]{new QFilter("attitemid", "in", Arrays.asList(5701L, 5702L, 5703L))}));

        // Records grouped by rule and then by employee, after the confirm-status, version-window
        // and rule-item checks.
        Map<DynamicObject, Map<DynamicObject, List<DynamicObject>>> sorted = AbnormalPushService.getRuleSortMap(pushParam);

        // Flattened to "rule number/employee name" keys with sorted id lists, so the result can be
        // compared with a plain Map literal instead of with DynamicObject keys.
        Map<String, List<Long>> got = new TreeMap<>();
        sorted.forEach((rule, byEmployee) -> byEmployee.forEach((employee, records) -> got.put(
                rule.getString("number") + "/" + employee.getString("name"),
                records.stream().map(r -> r.getLong("id")).sorted().collect(Collectors.toList()))));
        // 7806 is confirmed, 7805 (absence) is no item of EXR001 and 7804 is outside Li Si's version
        assertEquals(Map.of("EXR001/Zhang San", List.of(7801L, 7802L, 7803L), "EXR002/Li Si", List.of(7805L)), got);
    }

    @Test
    void aPluginRuleAloneReadsTheRecordsOfTheLast180Days() {
        // Push data range D makes this rule read records by the plugin window that the test name
        // gives as 180 days.
        StandInStore.get().execute("UPDATE t_wtp_expushrule SET fpushdatarange = 'D' WHERE fid = 8801");
        AbnormalPushParam pushParam = new AbnormalPushParam();
        pushParam.setExPushRule(Arrays.asList(AbnormalPushService.ruleServiceHelper.loadDynamicObjectArray(
                new QFilter[]{new QFilter("id", "=", 8801L)})));
        AbnormalPushDataRangeService.initExPushDateRange(pushParam);
        // A date filter built from the loaded rules' ranges; six seeded records fall inside it.
        QFilter range = AbnormalPushDataRangeService.getQueryDateRangeFilter(pushParam);
        assertEquals(6, new HRBaseServiceHelper("wtte_exrecord").queryOriginalArray("id", new QFilter[]{range}).length);
    }

    @Test
    void workdayRangeSkipsExcludedWeekendsAndCountsTheStepDays() {
        DynamicObject rule = AbnormalPushService.ruleServiceHelper.generateEmptyDynamicObject();
        // Six step days, with includeday, Saturday and Sunday all off.
        rule.set("stepdays", 6);
        rule.set("includeday", Boolean.FALSE);
        rule.set("includesat", Boolean.FALSE);
        rule.set("includesun", Boolean.FALSE);
        AbnormalPushParam.ExPushDataRange range = AbnormalPushDataRangeService.getPushDateRangeByDay(rule);

        List<LocalDate> days = range.getDateList().stream().map(WTCDateUtils::toLocalDate)
                .collect(Collectors.toList());
        // The six dates are weekdays and all lie before today, so the range counts back over
        // workdays.
        assertEquals(6, days.size());
        assertTrue(days.stream().noneMatch(d -> d.getDayOfWeek() == DayOfWeek.SATURDAY
                || d.getDayOfWeek() == DayOfWeek.SUNDAY));
        assertTrue(days.get(5).isBefore(LocalDate.now()));
        // The range begins at the first listed day.
        assertEquals(days.get(0), WTCDateUtils.toLocalDate(range.getBeginDate()));
        // a Saturday inside the range is no push day, a listed workday is
        LocalDate saturday = days.get(0).with(TemporalAdjusters.next(DayOfWeek.SATURDAY));
        // Six consecutive workdays always cross a weekend; for example, Tuesday to Friday and then
        // Monday to Tuesday puts the Saturday after the first Tuesday before the last one.
        assertTrue(saturday.isBefore(days.get(5)));
        // Lying between the begin and end dates is not enough; a day has to be in the date list to
        // be a push day.
        assertFalse(AbnormalPushService.isDayDateAccord(range, WTCDateUtils.toDate(saturday)));
        assertTrue(AbnormalPushService.isDayDateAccord(range, WTCDateUtils.toDate(days.get(0))));
    }
}
