/*
 * Checks each row against the reset bills loaded into the request's RevisionInitData. For a row
 * with a file and both dates, it gathers the boids of the row's items. It then scans the reset
 * entries, which are maps keyed by entry field paths, for one on the same file boid, with
 * overlapping dates and an item that the row also holds. The first such entry marks the row with
 * that reset bill's number. Rows without a file or without both dates are skipped.
 */
package kd.wtc.wtte.business.revision.valite.imp;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.wtc.wtte.business.revision.RevisionKDStringHelper;
import kd.wtc.wtte.business.revision.valite.IRevisionValite;
import kd.wtc.wtte.business.utils.RevisionInitData;
import kd.wtc.wtte.common.vo.revision.RevisionValiteReq;

/**
 * A row may not revise what another reset bill (submitted or audited, see RevisionInitData)
 * already resets: the same file, overlapping dates and a shared item.
 */
public class RevisionResetValiteImp implements IRevisionValite<RevisionValiteReq> {

    @Override
    public boolean valite(RevisionValiteReq req, List<String> errorMsgList) {
        RevisionInitData initData = req.getRevisionInitData();
        // Without init data there are no reset bills to compare against, so the check passes.
        if (initData == null) {
            return true;
        }
        boolean pass = true;
        for (DynamicObject row : req.getRevisionVoList()) {
            DynamicObject attFile = row.getDynamicObject("attfilebase");
            Date startDate = row.getDate("startdate");
            Date endDate = row.getDate("enddate");
            if (attFile == null || startDate == null || endDate == null) {
                continue;
            }
            Set<Object> itemBoIds = itemBoIds(row);
            for (Map<String, Object> reset : initData.getResetMapList()) {
                Date resetStart = (Date) reset.get("entryentity.startdate");
                Date resetEnd = (Date) reset.get("entryentity.enddate");
                Object resetFile = reset.get("entryentity.attfilebase.boid");
                Object resetItem = reset.get("entryentity.attitem.fbasedataid.boid");
                // All three conditions must hold: the same file boid, overlapping dates with both
                // ends counted, and the reset's item among the row's item boids. For example, a
                // reset of days 1–5 conflicts with a row of days 5–8 but not with one of days 6–8.
                // longValue turns each number into a long so that it matches the Long values in
                // the set.
                if (resetFile != null && attFile.getLong("boid") == ((Number) resetFile).longValue()
                        && resetStart != null && resetEnd != null
                        && !resetStart.after(endDate) && !resetEnd.before(startDate)
                        && resetItem != null && itemBoIds.contains(((Number) resetItem).longValue())) {
                    fail(row, RevisionKDStringHelper.resetConflict(attFile.getString("number"),
                            (String) reset.get("number")), errorMsgList);
                    pass = false;
                    // One conflict is enough for the row, so later resets are not reported against
                    // it.
                    break;
                }
            }
        }
        return pass;
    }

    /** The boids of the row's items: the chosen items, or the source and target item of a move. */
    private static Set<Object> itemBoIds(DynamicObject row) {
        // For collection rows, each entry's boid is read through fbasedataid. A move row adds both
        // its source and its target item, so a reset on either side conflicts.
        Set<Object> boIds = new HashSet<>();
        Object attItem = row.get("attitem");
        if (attItem instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) attItem).forEach(item -> boIds.add(item.getLong("fbasedataid.boid")));
        } else if (attItem instanceof DynamicObject) {
            boIds.add(((DynamicObject) attItem).getLong("boid"));
            DynamicObject attItemTo = row.containsProperty("attitemto") ? row.getDynamicObject("attitemto") : null;
            if (attItemTo != null) {
                boIds.add(attItemTo.getLong("boid"));
            }
        }
        return boIds;
    }
}
