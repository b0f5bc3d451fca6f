/*
 * Tests the save and audit checks for day-detail trim bills. The fixture sets up a freeze record
 * and an audited reset bill. Each case builds a trim bill and wraps its rows and conflict data in
 * a request. It then runs either a single checker bean or the whole chain through a break handler.
 * The handler collects messages and stops at the first failing check.
 */
package kd.wtc.wtte.business.utils;

import static kd.wtc.wtte.business.revision.RevisionFixture.bill;
import static kd.wtc.wtte.business.revision.RevisionFixture.date;
import static kd.wtc.wtte.business.revision.RevisionFixture.row;
import static kd.wtc.wtte.business.revision.RevisionFixture.save;
import static kd.wtc.wtte.business.revision.RevisionFixture.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtte.business.revision.RevisionFixture;
import kd.wtc.wtte.business.revision.RevisionKDStringHelper;
import kd.wtc.wtte.business.revision.handle.imp.ValiteBreakHandler;
import kd.wtc.wtte.business.revision.valite.IRevisionValite;
import kd.wtc.wtte.business.revision.valite.imp.RevisionAcrossAttFileVailteImp;
import kd.wtc.wtte.business.revision.valite.imp.RevisionAttFilePerValiteImp;
import kd.wtc.wtte.business.revision.valite.imp.RevisionAttFileTagValiteImp;
import kd.wtc.wtte.business.revision.valite.imp.RevisionAttFileUseAbleValiteImp;
import kd.wtc.wtte.business.revision.valite.imp.RevisionAttItemValiteImp;
import kd.wtc.wtte.business.revision.valite.imp.RevisionFreezeValiteImp;
import kd.wtc.wtte.business.revision.valite.imp.RevisionResetValiteImp;
import kd.wtc.wtte.business.revision.valite.imp.RevisionStopValiteImp;
import kd.wtc.wtte.common.enums.RevisionFunEnum;
import kd.wtc.wtte.common.vo.revision.RevisionValiteReq;

class RevisionVailteUtilTest {

    private static final String TRIM = "wtte_daydetailtrim";

    @BeforeEach
    void data() {
        RevisionFixture.reset();
        // AF-2 was frozen in the first quarter; the reset bill RS-9 resets RV-RS of AF-1 on 2026-07-02
        sql("INSERT INTO t_wtp_attstateinfo (fid, ffileboidid, ffrozenstartdate, ffrozenenddate) VALUES (?, ?, ?, ?)",
            9671, 9631, date("2026-01-01"), date("2026-03-31"));
        // The reset bill is audited (C), so any trim overlapping file 9621 on 2026-07-02 conflicts
        // with it.
        DynamicObject reset = bill("wtte_daydetailreset", 9672, "RS-9", "C");
        row(reset, 9621, "2026-07-02", "2026-07-02", 9642);
        save(reset);
    }

    /** The request of one trim bill, with the reset bills that conflict with it. */
    private static RevisionValiteReq request(DynamicObject trim) {
        // The request holds a copy of the trim's entry rows plus the DAY-mode conflicts, so the
        // reset checker can see RS-9.
        return new RevisionValiteReq(new ArrayList<>(trim.getDynamicObjectCollection("entryentity")),
            RevisionInitData.of(List.of(trim), RevisionFunEnum.DAY));
    }

    /**
     * Every case starts from a new saved-status trim bill with the same id and number, built with
     * no rows.
     */
    private static DynamicObject trim() {
        return bill(TRIM, 9673, "TR-9", "A");
    }

    @Test
    void aRequestWithoutRowsFailsTheAtLeastOneCheck() {
        // With no rows and no init data, the combined result fails, and its text is the
        // at-least-one message followed by CRLF.
        Tuple<Boolean, String> result = RevisionVailteUtil.checkSave(new RevisionValiteReq(List.of(), null));
        assertFalse(result.getKey());
        assertEquals(RevisionKDStringHelper.leastOne() + "\r\n", result.getValue());
    }

    @Test
    void aGoodRequestPassesEveryCheck() {
        DynamicObject trim = trim();
        // This row starts on 07-03, the day after the reset on 07-02. The June row on 9631 lies
        // outside the first-quarter freeze.
        row(trim, 9621, "2026-07-03", "2026-07-05", 9641, 9642);
        // A leftover fail reason lets the test confirm, below, that a passing run clears it.
        row(trim, 9631, "2026-06-01", "2026-06-30", 9643).set("failreason", "earlier failure");
        RevisionValiteReq req = request(trim);
        assertTrue(RevisionVailteUtil.checkSave(req).getKey());
        List<String> messages = new ArrayList<>();
        // The same request also passes the message-collecting variant, which adds no messages.
        assertTrue(RevisionVailteUtil.checkSave(req, messages, WTCAppContextHelper.getBean(ValiteBreakHandler.class)));
        assertEquals(List.of(), messages);
        assertNull(req.getRevisionVoList().get(1).get("failreason"));
    }

    /**
     * Runs one checker bean alone. It must fail with exactly one message and must write that
     * message into the first row's fail reason.
     */
    private static void assertFails(Class<? extends IRevisionValite<RevisionValiteReq>> valite, DynamicObject trim,
                                    String message) {
        RevisionValiteReq req = request(trim);
        List<String> messages = new ArrayList<>();
        assertFalse(WTCAppContextHelper.getBean(valite).valite(req, messages), valite.getSimpleName());
        assertEquals(List.of(message), messages, valite.getSimpleName());
        assertEquals(message, req.getRevisionVoList().get(0).getString("failreason"));
    }

    @Test
    void eachCheckFailsOnTheMistakeItLooksFor() {
        DynamicObject trim = trim();
        // A span running from 05-30 into June on AF-1 trips the across-file check.
        row(trim, 9621, "2026-05-30", "2026-06-02", 9641);
        assertFails(RevisionAcrossAttFileVailteImp.class, trim, RevisionKDStringHelper.acrossAttFile("AF-1"));

        trim = trim();
        // The freeze ends 2026-03-31, so one overlapping day is enough to be refused.
        row(trim, 9631, "2026-03-31", "2026-04-02", 9643);
        assertFails(RevisionFreezeValiteImp.class, trim, RevisionKDStringHelper.frozen("AF-2"));

        trim = trim();
        // A span running into 2027 trips the stop check for AF-2.
        row(trim, 9631, "2026-12-30", "2027-01-02", 9643);
        assertFails(RevisionStopValiteImp.class, trim, RevisionKDStringHelper.attFileStop("AF-2"));

        trim = trim();
        // File 9690 yields the no-permission message built with a null name.
        row(trim, 9690, "2026-07-01", "2026-07-01", 9643);
        assertFails(RevisionAttFilePerValiteImp.class, trim, RevisionKDStringHelper.noAttFilePerm(null));

        trim = trim();
        // Two rows overlap the 07-02 reset of RS-9. Only one message is expected, and it names
        // AF-1 and RS-9.
        row(trim, 9621, "2026-07-01", "2026-07-03", 9641, 9642);
        row(trim, 9621, "2026-07-01", "2026-07-03", 9641);
        assertFails(RevisionResetValiteImp.class, trim, RevisionKDStringHelper.resetConflict("AF-1", "RS-9"));

        trim = trim();
        // Items 9641 and 9643 in one row give the different-unit message.
        row(trim, 9621, "2026-07-01", "2026-07-01", 9641, 9643);
        assertFails(RevisionAttItemValiteImp.class, trim, RevisionKDStringHelper.notSameAttItemUnit());

        // The database changes made from here on stay in place for the rest of this test, which is
        // why these two cases come last.
        sql("UPDATE t_wtp_attfilebase SET fatttagid = ? WHERE fid = ?", 9602, 9631);
        trim = trim();
        row(trim, 9631, "2026-07-01", "2026-07-01", 9643);
        assertFails(RevisionAttFileTagValiteImp.class, trim, RevisionKDStringHelper.attTagNotNormal("AF-2"));

        sql("UPDATE t_wtp_attfilebase SET fusablestatus = ? WHERE fid = ?", "-1", 9631);
        trim = trim();
        row(trim, 9631, "2026-07-01", "2026-07-01", 9643);
        assertFails(RevisionAttFileUseAbleValiteImp.class, trim, RevisionKDStringHelper.attFileNotUsable("AF-2"));
    }

    @Test
    void theChainStopsAtTheFirstFailingCheckAndTheAuditRunsOnlyTheFileCheck() {
        // Status "0" makes AF-2 unusable, as "-1" did above.
        sql("UPDATE t_wtp_attfilebase SET fusablestatus = ? WHERE fid = ?", "0", 9631);
        DynamicObject trim = trim();
        // This row also mixes items 9641 and 9643. Only the usable-file message appears, because
        // the chain stops at that failure before reaching the unit check.
        row(trim, 9631, "2026-07-01", "2026-07-01", 9641, 9643);
        List<String> messages = new ArrayList<>();
        assertFalse(RevisionVailteUtil.checkSave(request(trim), messages, new ValiteBreakHandler()));
        assertEquals(List.of(RevisionKDStringHelper.attFileNotUsable("AF-2")), messages);

        DynamicObject units = trim();
        row(units, 9621, "2026-07-10", "2026-07-10", 9641, 9643);
        List<String> auditMessages = new ArrayList<>();
        // The audit chain runs only the file check, so the mixed-unit row on usable file 9621
        // passes there. Save then fails on units, and only its message is collected.
        assertTrue(RevisionVailteUtil.checkAuditSave(request(units), auditMessages, new ValiteBreakHandler()));
        assertFalse(RevisionVailteUtil.checkSave(request(units), auditMessages, new ValiteBreakHandler()));
        assertEquals(List.of(RevisionKDStringHelper.notSameAttItemUnit()), auditMessages);
    }
}
