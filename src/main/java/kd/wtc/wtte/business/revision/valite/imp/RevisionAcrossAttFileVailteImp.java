/*
 * Checks that each row of a revision request falls within one version of its attendance file. It
 * first collects the boids of all the rows' files, loads every version of those files from
 * wtp_attfilebase in one query and groups the versions by boid. It then tests each row against its
 * own file's versions and marks each failing row through fail. Rows with no file, no start date or
 * no end date are skipped and count as passing.
 */
package kd.wtc.wtte.business.revision.valite.imp;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtte.business.revision.RevisionKDStringHelper;
import kd.wtc.wtte.business.revision.valite.IRevisionValite;
import kd.wtc.wtte.common.vo.revision.RevisionValiteReq;

/**
 * A row may not run across versions of its attendance file: one version of the file (boid) must be
 * in force (bsed to bsled; no bsled: open) on every day of the row.
 */
public class RevisionAcrossAttFileVailteImp implements IRevisionValite<RevisionValiteReq> {

    @Override
    public boolean valite(RevisionValiteReq req, List<String> errorMsgList) {
        Set<Long> boIds = req.getRevisionVoList().stream()
                .map(row -> row.getDynamicObject("attfilebase"))
                .filter(Objects::nonNull)
                .map(attFile -> attFile.getLong("boid"))
                .collect(Collectors.toSet());
        // When no row names a file there is nothing to query and the check passes; returning here
        // also keeps an empty in-list out of the query.
        if (boIds.isEmpty()) {
            return true;
        }
        // Each version carries its effective start bsed and its end bsled; grouping them by boid
        // lets each row look up only its own file's versions.
        Map<Long, List<DynamicObject>> versionsByBoId = Arrays.stream(
                new HRBaseServiceHelper("wtp_attfilebase").queryOriginalArray("boid,bsed,bsled",
                        new QFilter[]{new QFilter("boid", "in", boIds)}))
                .collect(Collectors.groupingBy(version -> version.getLong("boid")));
        boolean pass = true;
        for (DynamicObject row : req.getRevisionVoList()) {
            DynamicObject attFile = row.getDynamicObject("attfilebase");
            Date startDate = row.getDate("startdate");
            Date endDate = row.getDate("enddate");
            if (attFile == null || startDate == null || endDate == null) {
                continue;
            }
            // A version covers the row when its bsed is on or before the row's start and its
            // bsled, if set, is on or after the row's end. For example, versions covering days
            // 1–10 and day 11 onward reject a row of days 8–12, because neither version holds both
            // days. A file with no versions found also fails.
            boolean inOneVersion = versionsByBoId.getOrDefault(attFile.getLong("boid"), Collections.emptyList())
                    .stream().anyMatch(version -> version.getDate("bsed") != null
                            && !startDate.before(version.getDate("bsed"))
                            && (version.getDate("bsled") == null || !endDate.after(version.getDate("bsled"))));
            // The loop does not stop at a failure, so every failing row gets its failreason, not
            // only the first one.
            if (!inOneVersion) {
                fail(row, RevisionKDStringHelper.acrossAttFile(attFile.getString("number")), errorMsgList);
                pass = false;
            }
        }
        return pass;
    }
}
