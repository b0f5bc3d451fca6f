/*
 * Checks that no row touches the frozen range of its attendance file. It gathers the distinct
 * boids of the rows' files and loads their attendance states through the AttStateInfoService bean
 * in one call. The states are indexed by file boid, and each row's dates are then tested against
 * its file's frozen start and end. Rows without a file, a state, a frozen start or both dates are
 * skipped.
 */
package kd.wtc.wtte.business.revision.valite.imp;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtte.business.revision.RevisionKDStringHelper;
import kd.wtc.wtte.business.revision.valite.IRevisionValite;
import kd.wtc.wtte.common.vo.revision.RevisionValiteReq;

/**
 * No day of a row may be frozen: the row's dates may not overlap its file's frozen range (from the
 * frozen start date to the frozen end date; no end date: open).
 */
public class RevisionFreezeValiteImp implements IRevisionValite<RevisionValiteReq> {

    @Override
    public boolean valite(RevisionValiteReq req, List<String> errorMsgList) {
        List<Long> boIds = req.getRevisionVoList().stream()
                .map(row -> row.getDynamicObject("attfilebase"))
                .filter(Objects::nonNull)
                .map(attFile -> attFile.getLong("boid"))
                .distinct()
                .collect(Collectors.toList());
        // If the service returns two states for one boid, the merge function keeps the first one,
        // so toMap does not throw on the duplicate key.
        Map<Long, AttStateInfoBO> stateByBoId = WTCAppContextHelper.getBean(AttStateInfoService.class)
                .queryAttStateInfoByBoid(boIds).stream()
                .collect(Collectors.toMap(AttStateInfoBO::getFileBoid, Function.identity(), (v1, v2) -> v1));
        boolean pass = true;
        for (DynamicObject row : req.getRevisionVoList()) {
            DynamicObject attFile = row.getDynamicObject("attfilebase");
            Date startDate = row.getDate("startdate");
            Date endDate = row.getDate("enddate");
            AttStateInfoBO state = attFile == null ? null : stateByBoId.get(attFile.getLong("boid"));
            if (state == null || state.getFrozenStartDate() == null || startDate == null || endDate == null) {
                continue;
            }
            Date frozenEnd = state.getFronzenEnDate();
            // The two ranges overlap when the row ends on or after the frozen start and starts on
            // or before the frozen end. For example, frozen days 5–10 reject a row of days 9–12
            // and let a row of days 11–12 pass. With no frozen end, any row ending on or after day
            // 5 fails.
            if (!endDate.before(state.getFrozenStartDate()) && (frozenEnd == null || !startDate.after(frozenEnd))) {
                fail(row, RevisionKDStringHelper.frozen(attFile.getString("number")), errorMsgList);
                pass = false;
            }
        }
        return pass;
    }
}
