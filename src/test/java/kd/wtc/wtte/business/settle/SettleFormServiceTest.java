/*
 * Tests SettleFormService and the person picker of AttSettleServiceImpl on SettleTestData plus one
 * wtte_settle record, SETTLE, inserted before each test. That record is bound to task TASK,
 * organisation ORG and period JAN. Starting a settlement writes per-file details of its task, and
 * details(task) reads them back as a map from file id to "status|message". The re-run and shortcut
 * calls read those details and the task id that the first run leaves in the page cache, so
 * genShowTaskProgress has to run before them. Other tests check the validation methods through
 * their return values, cancelled operation arguments, and the tips and errors left on the view.
 */
package kd.wtc.wtte.business.settle;

import static kd.wtc.wtte.business.settle.SettleTestData.ADMIN_ORG;
import static kd.wtc.wtte.business.settle.SettleTestData.A_V2;
import static kd.wtc.wtte.business.settle.SettleTestData.B;
import static kd.wtc.wtte.business.settle.SettleTestData.B_V;
import static kd.wtc.wtte.business.settle.SettleTestData.C_V;
import static kd.wtc.wtte.business.settle.SettleTestData.FILE_A;
import static kd.wtc.wtte.business.settle.SettleTestData.FILE_B;
import static kd.wtc.wtte.business.settle.SettleTestData.JAN;
import static kd.wtc.wtte.business.settle.SettleTestData.ORG;
import static kd.wtc.wtte.business.settle.SettleTestData.d;
import static kd.wtc.wtte.business.settle.SettleTestData.details;
import static kd.wtc.wtte.business.settle.SettleTestData.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.StandInStore;
import kd.bos.entity.datamodel.StandInDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.StandInFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtte.common.constants.AttSettleKDString;
import kd.wtc.wtte.common.enums.attsettle.LockModeEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleModeEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleStatusEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleTypeEnum;

/**
 * The settle forms: starting a settlement from a wtte_settle record (and again from its failed or
 * chosen files, or as a shortcut of another type), the person picker of a settlement, and the
 * checks of the forms.
 */
class SettleFormServiceTest {

    /**
     * Ids are offset from B, like the fixture's own rows, so that this record and its task get ids
     * of their own.
     */
    private static final long SETTLE = B + 501;
    private static final long TASK = B + 601;
    /**
     * An empty plugin, passed where the service asks for one.
     */
    private final IFormPlugin plugin = new IFormPlugin() {
    };
    private final SettleFormService service = SettleFormService.getInstance();

    @BeforeEach
    void loadData() {
        SettleTestData.load();
        // Status, type and mode are stored as the raw codes the tests compare against; creator 1
        // is fixed.
        insert("t_wtte_settle", "fid, fnumber, ftaskid, fsettlestatus, forgid, fsettletype, fsettlemode, "
                + "fsettleperiodid, fcreator", SETTLE, "JS-001", TASK, "1", ORG, "5", "1", JAN, 1L);
    }

    private static DynamicObject settle(long id) {
        return new HRBaseServiceHelper("wtte_settle").loadDynamicObject(id);
    }

    private static Set<Long> detailFiles(DynamicObject settleDy) {
        // Looks up the record's task and returns the file ids that have a detail row for it.
        return details(settleDy.getLong("task")).keySet();
    }

    @Test
    void startsTheSettlementAndRunsItAgainForFailedChosenAndShortcutFiles() {
        // file B was never calculated, so its lock fails
        StandInStore.get().execute("UPDATE t_wtp_attstateinfo SET faccountto = NULL WHERE ffileboidid = ?", FILE_B);
        // A detail view of the record; the task id ends up in its page cache.
        StandInFormView view = new StandInFormView("settle-list", "wtte_settle", settle(SETTLE));

        // Starts the settlement for file versions A_V2 and B_V; "month end" becomes the task
        // description checked below.
        service.genShowTaskProgress(plugin, view, new HashSet<>(List.of(A_V2, B_V)), settle(SETTLE), "month end");

        FormShowParameter progress = view.getShownForms().get(0);
        assertEquals(WTCDistributeTaskHelper.PROGRESS_FORM, progress.getFormId());
        assertEquals(AttSettleKDString.getAttSettleText() + "-JS-001", progress.getCaption());
        // The progress form reports back under the action id "task", and the task id is kept in
        // the page cache where reExecute reads it.
        assertEquals("task", progress.getCloseCallBack().getActionId());
        assertEquals(String.valueOf(TASK), view.getPageCache().get("taskId"));
        assertEquals(Map.of(FILE_A, "C|null", FILE_B, "D|" + AttSettleKDString.getHaveNoCalculateDate()), details(TASK));
        // the ended task gives its settlement the settled status
        assertEquals(SettleStatusEnum.SETTLED.getSettleStatus(), settle(SETTLE).getString("settlestatus"));
        assertEquals("month end", StandInStore.get().queryDataSet("SELECT ftaskdesc FROM t_wtte_settletask WHERE fid = ?",
                TASK).remaining().get(0).getString("ftaskdesc"));

        // Re-running takes only the files that failed in the task, here file B, and saves them as
        // a new settlement in by-person mode.
        DynamicObject again = service.reExecute(plugin, view, SETTLE, view.getPageCache());
        assertEquals(Set.of(FILE_B), detailFiles(again));
        assertEquals(SettleModeEnum.BYPERSON.getSettleMode(), settle(again.getLong("id")).getString("settlemode"));

        // Re-running with chosen versions takes only those versions, here A_V2, whatever their
        // earlier outcome.
        DynamicObject chosen = service.reExecuteSelected(plugin, view, SETTLE, new HashSet<>(List.of(A_V2)),
                view.getPageCache());
        assertEquals(Set.of(FILE_A), detailFiles(chosen));

        // A shortcut of type UNLOCK saves a new settlement with type code "6" in by-period mode,
        // covering both files of the source.
        DynamicObject shortcut = service.settleShortCut(plugin, view, SETTLE, SettleTypeEnum.UNLOCK, null);
        DynamicObject saved = settle(shortcut.getLong("id"));
        assertEquals("6", saved.getString("settletype"));
        assertEquals(SettleModeEnum.BYPERIOD.getSettleMode(), saved.getString("settlemode"));
        assertEquals(Set.of(FILE_A, FILE_B), detailFiles(saved));
        // the shortcut unlock releases what the lock settled; file B was never locked
        assertEquals(Map.of(FILE_A, "C|null", FILE_B, "D|" + AttSettleKDString.getAllPerAttPeriodHasBeenUnLockedTips()),
                details(saved.getLong("task")));
        // Only file A's two periods appear, since B's lock never settled.
        assertEquals(Map.of("A-1a", "2/0/0", "A-1b", "2/0/0"), SettleTestData.settleInfos());
        // The shortcut task's description is generated from the source settlement's number JS-001.
        assertEquals("由锁定结算JS-001快捷发起的解锁", StandInStore.get().queryDataSet("SELECT ftaskdesc FROM "
                + "t_wtte_settletask WHERE fid = ?", saved.getLong("task")).remaining().get(0).getString("ftaskdesc"));
        // One progress form for the first run and one each for the re-run, the chosen re-run and
        // the shortcut: 1 + 3 = 4.
        assertEquals(4, view.getShownForms().size());
        assertTrue(view.getErrorNotifications().isEmpty());
    }

    @Test
    void reExecuteWithoutFailedFilesShowsAnErrorAndSavesNothing() {
        StandInFormView view = new StandInFormView("settle-list2", "wtte_settle", settle(SETTLE));
        // Only A_V2 is settled and it succeeds, so the task holds no failed file.
        service.genShowTaskProgress(plugin, view, Set.of(A_V2), settle(SETTLE), "");
        assertEquals(Map.of(FILE_A, "C|null"), details(TASK));

        // the failed-file query finds none that may be settled: only the placeholder boid 0 is asked for
        assertNull(service.reExecute(plugin, view, SETTLE, view.getPageCache()));
        assertEquals(List.of(AttSettleKDString.getNoErrorFileWithAuthErrorTips()), view.getErrorNotifications());
        // The count is still the single record from setup, so reExecute saved nothing.
        assertEquals(1, new HRBaseServiceHelper("wtte_settle").count(new kd.bos.orm.query.QFilter[0]));
    }

    @Test
    void thePersonPickerListsThePeriodsFilesOfTheChosenOrgsLessTheExcludedOnes() {
        // Gives the settlement one admin-org entry; the next insert excludes B_V under that entry.
        insert("t_wtte_settle__orgentry", "fid, fparentid, fseq, forgtype, forgclassid", B + 511, SETTLE, 1,
                "haos_adminorghrf7", ADMIN_ORG);
        insert("t_wtte_settle__orgentry__experson", "fid, fparentid, fseq, ffbasedataidid", B + 521, B + 511, 1, B_V);

        ListShowParameter picker = (ListShowParameter) AttSettleServiceImpl.getInstance()
                .showAttFileInfoDetails(settle(SETTLE));

        assertEquals("wtp_settlefilequerylist", picker.getBillFormId());
        // The org's files in the period less the excluded B_V leave A_V2 and C_V.
        assertEquals(Set.of(A_V2, C_V), new HashSet<Long>(picker.getCustomParam("ids")));

        // a settlement without admin orgs lists no file
        StandInStore.get().execute("DELETE FROM t_wtte_settle__orgentry");
        picker = (ListShowParameter) AttSettleServiceImpl.getInstance().showAttFileInfoDetails(settle(SETTLE));
        assertTrue(((List<?>) picker.getCustomParam("ids")).isEmpty());

        // the lock form by exact date is bound to no period: it lists the org's files
        insert("t_wtte_settlelock", "fid, forgid, fsettlemode, flockway, flockenddate", B + 531, ORG,
                SettleModeEnum.BYPERSON.getSettleMode(), LockModeEnum.BYEXACTDATE.getLockMode(), d("2026-01-31"));
        insert("t_wtte_settlelock__orgentry", "fid, fparentid, fseq, forgtype, forgclassid", B + 541, B + 531, 1,
                "haos_adminorghrf7", ADMIN_ORG);
        picker = (ListShowParameter) AttSettleServiceImpl.getInstance().showAttFileInfoDetails(
                new HRBaseServiceHelper("wtte_settlelock").loadDynamicObject(B + 531));
        // Without a period or an exclusion, all three of the org's versions are listed.
        assertEquals(Set.of(A_V2, B_V, C_V), new HashSet<Long>(picker.getCustomParam("ids")));
    }

    @Test
    void byPersonChecksNameTheFieldThatTheLockWayNeeds() {
        DynamicObject lock = new HRBaseServiceHelper("wtte_settlelock").generateEmptyDynamicObject();
        lock.set("lockway", LockModeEnum.BYEXACTDATE.getLockMode());
        // By exact date, a lock needs the end date and an unlock the begin date; the empty string
        // means the check passed.
        assertEquals(AttSettleKDString.getLockEndDateIsEmptyTips(), service.byPersonOpValidate(lock, SettleTypeEnum.LOCK, ""));
        assertEquals(AttSettleKDString.getLockBeginDateIsEmptyTips(),
                service.byPersonOpValidate(lock, SettleTypeEnum.UNLOCK, ""));
        lock.set("lockenddate", d("2026-01-31"));
        assertEquals("", service.byPersonOpValidate(lock, SettleTypeEnum.LOCK, ""));

        lock.set("lockway", LockModeEnum.BYPERIOD.getLockMode());
        // By period, lock and freeze alike need a period; setting settleperiod clears the message.
        assertEquals(AttSettleKDString.getPeriodEntryIsEmptyTips(), service.byPersonOpValidate(lock, SettleTypeEnum.LOCK, ""));
        assertEquals(AttSettleKDString.getPeriodEntryIsEmptyTips(),
                service.byPersonOpValidate(lock, SettleTypeEnum.FROZEN, ""));
        lock.set("settleperiod", JAN);
        assertEquals("", service.byPersonOpValidate(lock, SettleTypeEnum.FROZEN, ""));
    }

    private StandInFormView addForm(DynamicObject pageDy, SettleTypeEnum type) {
        // Builds the add page's show parameter for the given type, so that the view carries the
        // type that settleAddOpValidate reads.
        FormShowParameter parameter = service.genShowAttSettleFormPage("wtte_settle", type, ORG, null);
        return new StandInFormView("settle-add-" + type, parameter, new StandInDataModel(pageDy));
    }

    @Test
    void addChecksCancelTheSettleOperationUntilOrgAndPeriodsAreFilled() {
        DynamicObject pageDy = new HRBaseServiceHelper("wtte_settle").generateEmptyDynamicObject();
        pageDy.set("settlemode", SettleModeEnum.BYPERIOD.getSettleMode());
        StandInFormView view = addForm(pageDy, SettleTypeEnum.FROZEN);
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new FormOperate("settle"));
        // With neither org nor period filled, the settle operation is cancelled.
        service.settleAddOpValidate(view, args);
        assertTrue(args.isCancel());

        pageDy.set("org", ORG);
        args = new BeforeDoOperationEventArgs(new FormOperate("settle"));
        service.settleAddOpValidate(view, args);
        assertTrue(args.isCancel());
        // The tips from both calls so far: org-empty first, then period-empty.
        assertEquals(List.of(AttSettleKDString.getOrgIsEmptyErrorTips(), AttSettleKDString.getPeriodEntryIsEmptyTips()),
                view.getTipNotifications());

        // One period row is enough for the check to pass.
        pageDy.getDynamicObjectCollection("periodentry").addNew().set("periodnumber", JAN);
        args = new BeforeDoOperationEventArgs(new FormOperate("settle"));
        service.settleAddOpValidate(view, args);
        assertFalse(args.isCancel());
        // other operations are not checked
        args = new BeforeDoOperationEventArgs(new FormOperate("close"));
        // A close operation on an empty page is left alone, because only the settle operation is
        // validated.
        service.settleAddOpValidate(addForm(new HRBaseServiceHelper("wtte_settle").generateEmptyDynamicObject(),
                SettleTypeEnum.LOCK), args);
        assertFalse(args.isCancel());
    }

    @Test
    void byPersonAddCheckReadsTheTypeThatTheAddPageWasOpenedWith() {
        DynamicObject pageDy = new HRBaseServiceHelper("wtte_settlelock").generateEmptyDynamicObject();
        pageDy.set("org", ORG);
        pageDy.set("settlemode", SettleModeEnum.BYPERSON.getSettleMode());
        pageDy.set("lockway", LockModeEnum.BYEXACTDATE.getLockMode());
        pageDy.set("lockbegindate", d("2026-01-10"));
        // The same page data passes as an unlock, since by exact date an unlock needs only the
        // begin date.
        StandInFormView unlockView = addForm(pageDy, SettleTypeEnum.UNLOCK);
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new FormOperate("settle"));
        service.settleAddOpValidate(unlockView, args);
        assertFalse(args.isCancel());

        StandInFormView lockView = addForm(pageDy, SettleTypeEnum.LOCK);
        // The reused args were left uncancelled by the unlock check, so the cancel here comes from
        // the lock check, which finds no end date.
        service.settleAddOpValidate(lockView, args);
        assertTrue(args.isCancel());
        assertEquals(List.of(AttSettleKDString.getLockEndDateIsEmptyTips()), lockView.getTipNotifications());
    }

    @Test
    void shortcutLockOrUnlockByPersonNeedsASettlePeriod() {
        StandInFormView view = new StandInFormView("settle-short", "wtte_settle", null);
        DynamicObject noPeriod = new HRBaseServiceHelper("wtte_settle").generateEmptyDynamicObject();
        String byPerson = SettleModeEnum.BYPERSON.getSettleMode();
        // A by-person unlock shortcut without a settle period is rejected (true) and reports an
        // error.
        assertTrue(service.verifyShortCutSettleType(view, SettleTypeEnum.UNLOCK.getSettleType(), byPerson, noPeriod));
        assertEquals(List.of(AttSettleKDString.getShortCutSettleTypeErrorTips()), view.getErrorNotifications());
        // Freeze is not held back, and a lock from SETTLE, which has period JAN, passes; the
        // single error is still the one from the unlock.
        assertFalse(service.verifyShortCutSettleType(view, SettleTypeEnum.FROZEN.getSettleType(), byPerson, noPeriod));
        assertFalse(service.verifyShortCutSettleType(view, SettleTypeEnum.LOCK.getSettleType(), byPerson, settle(SETTLE)));
        assertEquals(1, view.getErrorNotifications().size());
    }

    @Test
    void theSettleLinkWaitsForARunningOrTerminatingTask() {
        StandInFormView.ListView list = new StandInFormView.ListView("settle-links", "wtte_settle");
        list.setFocusRowPkId(SETTLE);
        // Status "B" makes the link blocked with the running tip; "F" blocks it with the
        // terminating tip.
        insert("t_wtte_settletask", "fid, ftaskstatus", TASK, "B");
        assertTrue(service.hyperLinkClickCheck(list));
        StandInStore.get().execute("UPDATE t_wtte_settletask SET ftaskstatus = 'F' WHERE fid = ?", TASK);
        assertTrue(service.hyperLinkClickCheck(list));
        assertEquals(List.of(AttSettleKDString.getTaskRunningTips(), AttSettleKDString.getTaskTerminatingTips()),
                list.getTipNotifications());

        StandInStore.get().execute("UPDATE t_wtte_settletask SET ftaskstatus = 'C' WHERE fid = ?", TASK);
        // Status "C" lets the link through.
        assertFalse(service.hyperLinkClickCheck(list));
        // a detail page is never held back
        StandInStore.get().execute("UPDATE t_wtte_settletask SET ftaskstatus = 'B' WHERE fid = ?", TASK);
        assertFalse(service.hyperLinkClickCheck(new StandInFormView("settle-page", "wtte_settle", settle(SETTLE))));
    }
}
