/*
 * Gathers, for a batch of revision bills, the other reset bills that conflict with them. It finds
 * bills with entries for the same attendance files whose dates overlap the batch's date range and
 * whose status is C or B. of() does all the querying once and stores the results, which the
 * getters then expose. The reset bills are kept both as DynamicObjects and as maps, in the same
 * order.
 */
package kd.wtc.wtte.business.utils;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtte.common.enums.RevisionFunEnum;

public class RevisionInitData {
    /**
     * Reset bills count as conflicts only in status C or B.
     */
    protected static final Set<String> STATUS_LIST = ImmutableSetUtil.of("C", "B");
    /**
     * Shared static helpers: the daily reset entity and the period reset entity.
     */
    private static final HRBaseServiceHelper periodHelper = new HRBaseServiceHelper("wtte_periodreset");
    private static final HRBaseServiceHelper dayHelper = new HRBaseServiceHelper("wtte_daydetailreset");
    /**
     * Fields loaded for each overlapping reset bill: header id and number, plus each entry's
     * dates, attendance file boid and item boids.
     */
    private static final String QUERY_PORP = "id,number,entryentity.startdate,entryentity.enddate,entryentity.attfilebase.boid,entryentity.attitem.fbasedataid.boid";
    private Date startDate;
    private Date endDate;
    private DynamicObject[] resetDyList;
    private List<Map<String, Object>> resetMapList;
    private Set<Long> attfileBoIdSet;


    /**
     * The RevisionFunEnum code picks which reset entity is searched.
     */
    public static RevisionInitData of(List<DynamicObject> dynamicObjectList, RevisionFunEnum revisionFunEnum) {
        RevisionInitData revisionInitData = new RevisionInitData();
        revisionInitData.startDate = RevisionHelp.getMaxOrMinDate(dynamicObjectList, true);
        revisionInitData.endDate = RevisionHelp.getMaxOrMinDate(dynamicObjectList, false);
        Set<Long> attfileBoIdSet = Sets.newHashSetWithExpectedSize(16);
        dynamicObjectList.forEach(bill -> {
            DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
            // Collects file boids from every entry row of every input bill; repeated ids merge in
            // the set.
            attfileBoIdSet.addAll(entries.stream().map(entry -> entry.getLong("attfilebase.boid")).collect(Collectors.toSet()));
        });
        revisionInitData.attfileBoIdSet = attfileBoIdSet;
        // The code "day" selects the daily reset entity; any other code selects the period reset
        // entity.
        HRBaseServiceHelper resetHelper = HRStringUtils.equals(revisionFunEnum.getCode(), RevisionFunEnum.DAY.getCode()) ? dayHelper : periodHelper;
        revisionInitData.resetDyList = resetHelper.queryOriginalArray(QUERY_PORP,
                getCondition(attfileBoIdSet, revisionInitData.startDate, revisionInitData.endDate, dynamicObjectList));
        // Converts after the query, so resetMapList holds one map per element of resetDyList, in
        // the same order.
        revisionInitData.resetMapList = dynamicObjectToMap(revisionInitData);
        return revisionInitData;
    }


    private static List<Map<String, Object>> dynamicObjectToMap(RevisionInitData revisionInitData) {
        List<Map<String, Object>> resetMapList = Lists.newArrayListWithExpectedSize(16);
        for (DynamicObject dynamicObject : revisionInitData.resetDyList) {
            resetMapList.add(WTCDynamicObjectUtils.convertDynamicObjectToMap(dynamicObject));
        }
        return resetMapList;
    }

    private static QFilter[] getCondition(Collection<Long> attfileBoIdSet,
                                          Date fromDate,
                                          Date toDate,
                                          Collection<DynamicObject> dynamicObjects) {
        QFilter attFileBoIdsFilter = new QFilter("entryentity.attfilebase.boid", "in", attfileBoIdSet);
        QFilter billStatus = new QFilter("status", "in", STATUS_LIST);
        // Overlap test: an entry from March 1 to 10 matches a range of March 5 to 20, because 1 ≤
        // 20 and 10 ≥ 5.
        QFilter dateFilter = new QFilter("entryentity.startdate", "<=", toDate)
                .and(new QFilter("entryentity.enddate", ">=", fromDate));
        List<Long> pkIds = dynamicObjects.stream().map(bill -> bill.getLong("id")).collect(Collectors.toList());
        // Leaves out the input bills themselves, so a bill is never reported as conflicting with
        // itself.
        QFilter noContianPkIdsFilter = new QFilter("id", "not in", pkIds);
        return new QFilter[]{attFileBoIdsFilter, dateFilter, billStatus, noContianPkIdsFilter};
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public DynamicObject[] getResetDyList() {
        return resetDyList;
    }

    public Set<Long> getAttfileBoIdSet() {
        return attfileBoIdSet;
    }

    public List<Map<String, Object>> getResetMapList() {
        return resetMapList;
    }
}
