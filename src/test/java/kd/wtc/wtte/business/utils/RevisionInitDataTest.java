/*
 * Tests how RevisionInitData gathers the reset bills that conflict with the bills being revised.
 * Bills in different statuses, files, file versions and spans are saved. of() is then asked, in
 * DAY and in PERIOD mode, for the conflicts of one bill. It returns the overall span, the file ids
 * and one map and one object per conflicting bill item.
 */
package kd.wtc.wtte.business.utils;

import static kd.wtc.wtte.business.revision.RevisionFixture.bill;
import static kd.wtc.wtte.business.revision.RevisionFixture.date;
import static kd.wtc.wtte.business.revision.RevisionFixture.row;
import static kd.wtc.wtte.business.revision.RevisionFixture.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtte.business.revision.RevisionFixture;
import kd.wtc.wtte.common.enums.RevisionFunEnum;

class RevisionInitDataTest {

    private static final String RESET = "wtte_daydetailreset";

    @BeforeEach
    void data() {
        RevisionFixture.reset();
    }

    /**
     * Turns each conflict map into "billNumber itemBoid" so that a set comparison ignores order.
     * One bill row with two items gives two entries.
     */
    private static Set<String> conflicts(RevisionInitData data) {
        return data.getResetMapList().stream().map(map -> map.get("number") + " "
            + map.get("entryentity.attitem.fbasedataid.boid")).collect(Collectors.toSet());
    }

    @Test
    void ofFindsTheOtherSubmittedOrAuditedResetBillsOfTheFilesOverlappingTheSpan() {
        // The bill under test covers 07-03..07-10 on file 9621 and 07-20..07-25 on file 9631.
        // Together these give the start and end dates 07-03 and 07-25 asserted below.
        DynamicObject mine = bill(RESET, 9661, "RS-1", "C");
        row(mine, 9621, "2026-07-03", "2026-07-10", 9641);
        row(mine, 9631, "2026-07-20", "2026-07-25", 9643);
        save(mine);
        DynamicObject audited = bill(RESET, 9662, "RS-2", "C");
        row(audited, 9621, "2026-07-08", "2026-07-12", 9641, 9642);
        save(audited);
        DynamicObject submitted = bill(RESET, 9663, "RS-3", "B");
        // This bill overlaps only the overall span 07-03..07-25, not the 07-20..07-25 row of file
        // 9631. It is still found, so overlap is tested against the overall span.
        row(submitted, 9631, "2026-07-01", "2026-07-03", 9643);
        save(submitted);
        // Status A is excluded even though the day overlaps. Only status B and status C bills
        // count.
        DynamicObject saved = bill(RESET, 9664, "RS-4", "A");
        row(saved, 9621, "2026-07-05", "2026-07-05", 9641);
        save(saved);
        // This span starts 07-26, one day after the overall end, so it does not conflict.
        DynamicObject later = bill(RESET, 9665, "RS-5", "C");
        row(later, 9621, "2026-07-26", "2026-08-02", 9641);
        save(later);
        // a row on an older version of the file
        DynamicObject oldVersion = bill(RESET, 9668, "RS-7", "C");
        // Although the row names 9622, RS-7 appears among the conflicts, so rows on another
        // version of the file are matched.
        row(oldVersion, 9622, "2026-07-09", "2026-07-09", 9641);
        save(oldVersion);
        DynamicObject otherFile = bill(RESET, 9666, "RS-6", "C");
        // File 9690 is not among the bill's files, so this bill is ignored.
        row(otherFile, 9690, "2026-07-05", "2026-07-05", 9641);
        save(otherFile);
        // A period reset bill is invisible in DAY mode and is the only conflict in PERIOD mode.
        DynamicObject period = bill("wtte_periodreset", 9667, "PR-1", "B");
        row(period, 9621, "2026-07-01", "2026-07-31", 9642);
        save(period);

        RevisionInitData data = RevisionInitData.of(List.of(mine), RevisionFunEnum.DAY);
        assertEquals(date("2026-07-03"), data.getStartDate());
        assertEquals(date("2026-07-25"), data.getEndDate());
        assertEquals(Set.of(9621L, 9631L), data.getAttfileBoIdSet());
        // The bill's own number RS-1 is absent. RS-2 yields one entry per item, 9641 and 9642.
        assertEquals(Set.of("RS-2 9641", "RS-2 9642", "RS-3 9643", "RS-7 9641"), conflicts(data));
        // There is one conflict object per conflict map.
        assertEquals(data.getResetDyList().length, data.getResetMapList().size());

        assertEquals(Set.of("PR-1 9642"), conflicts(RevisionInitData.of(List.of(mine), RevisionFunEnum.PERIOD)));
    }
}
