/*
 * Runs batch queries that prefetch lookup data for an attendance record transfer: attendance files
 * by employee, job and admin-org versions by business id, assignments by id, personal attendance
 * periods within a date window, and attendance items. Results come back as lists or maps grouped
 * by key, so per-record code can look values up in memory without querying again. An empty input
 * set returns an empty collection and runs no query. History entities are limited by getHisFilter,
 * and a static helper parses a text table of "from:to" lines into a map.
 */
package kd.wtc.wtte.business.transfer.attrecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtte.common.transfer.AttRecordTransferParam;

public class SHRAttResultCommonService {

    /**
     * One projection reused by the job, admin org and assignment queries.
     */
    private static final String QUERY_PROP = "id,number,boid,bsed,bsled";

    public List<DynamicObject> queryAttFileInfo(Set<Long> employeeIdSet) {
        if (WTCCollections.isEmpty(employeeIdSet)) {
            return new ArrayList<>(0);
        }
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setEmployeeSetIds(employeeIdSet);
        // Permission checks are turned off for this batch lookup, history versions are included so
        // that each row can take the version in force on its own date, and no attendance status is
        // set on the query.
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setBeCurrent(Boolean.FALSE);
        attFileQueryParam.setAttStatus(null);
        // Must include startdate, enddate, affiliateadminorg and assignment, which the record
        // builder reads from each file.
        attFileQueryParam.setProperties("id,number,boid,bsed,bsled,employee,startdate,enddate,affiliateadminorg,assignment,empposorgrel");
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
    }

    public Map<Long, List<DynamicObject>> queryJobInfo(Set<Long> jobBoIdSet) {
        if (WTCCollections.isEmpty(jobBoIdSet)) {
            return new HashMap<>(0);
        }
        QFilter hisFilter = this.getHisFilter();
        hisFilter = hisFilter.and(new QFilter("boid", QCP.in, jobBoIdSet));

        DynamicObject[] jobDys = AttRecordTransferParam.getJobHelper().query(QUERY_PROP, hisFilter.toArray());
        // Grouped by boid so each business object maps to all its versions; choosing the version
        // by date happens later, per record.
        return Arrays.stream(jobDys).collect(Collectors.groupingBy(item -> item.getLong("boid")));
    }

    public Map<Long, List<DynamicObject>> queryAdminOrgInfo(Set<Long> adminOrgBoIdSet) {
        if (WTCCollections.isEmpty(adminOrgBoIdSet)) {
            return new HashMap<>(0);
        }
        QFilter hisFilter = this.getHisFilter();
        hisFilter = hisFilter.and(new QFilter("boid", QCP.in, adminOrgBoIdSet));

        DynamicObject[] adminOrgDys = AttRecordTransferParam.getAdminOrgHelper().query(QUERY_PROP, hisFilter.toArray());
        return Arrays.stream(adminOrgDys).collect(Collectors.groupingBy(item -> item.getLong("boid")));
    }

    public Map<Long, DynamicObject> queryAssignmentInfo(Set<Long> assignmentIds) {
        if (WTCCollections.isEmpty(assignmentIds)) {
            return new HashMap<>(0);
        }
        // Assignments are matched by id only, without the history filter; if an id repeats, the
        // later row wins in the map.
        QFilter idFilter = new QFilter("id", QCP.in, assignmentIds);
        DynamicObject[] assignmentDys = AttRecordTransferParam.getAssignmentHelper().query(QUERY_PROP, idFilter.toArray());
        return Arrays.stream(assignmentDys).collect(Collectors.toMap(item -> item.getLong("id"), item -> item, (v1,v2) -> v2));
    }

    public Map<Long, List<PerAttPeriod>> queryPerAttPeriodInfo(Set<Long> employeeIdSet, Date minDate, Date maxDate) {
        if (WTCCollections.isEmpty(employeeIdSet)) {
            return new HashMap<>(0);
        }
        PerAttPeriodQueryParam perAttPeriodQueryParam = new PerAttPeriodQueryParam();
        perAttPeriodQueryParam.setEmployeeIdSet(employeeIdSet);
        perAttPeriodQueryParam.setStartDate(minDate);
        perAttPeriodQueryParam.setEndDate(maxDate);
        List<PerAttPeriod> perAttPeriods = PerAttPeriodQueryServiceImpl.getInstance().queryPerAttPeriodEntity(perAttPeriodQueryParam);
        // Grouped by the attendance file's business id, not by the employee ids passed in, because
        // records look periods up by file.
        return perAttPeriods.stream().collect(Collectors.groupingBy(PerAttPeriod::getFileBoId));
    }

    /**
     * Loads every item passing the history filter, with no key restriction, grouped by number
     * since several versions can share one number.
     */
    public Map<String, List<DynamicObject>> queryAttItemInfo() {
        QFilter hisFilter = this.getHisFilter();
        String queryAttItemProp = "id,number,boid,bsed,bsled,unit,dataaccuracy,precisiontail,itemtype,isorginattitem";
        DynamicObject[] attItemDys = AttRecordTransferParam.getAttItemHelper().query(queryAttItemProp, hisFilter.toArray());
        return Arrays.stream(attItemDys).collect(Collectors.groupingBy(item -> item.getString("number")));
    }

    /**
     * Combines the helper's valid-data-status filter with its isCurrentVersion(false) condition;
     * callers and() further conditions onto the result.
     */
    public QFilter getHisFilter() {
        QFilter qFilter = WTCHisServiceHelper.dataStatusValidQFilter();
        qFilter.and(WTCHisServiceHelper.isCurrentVersion(false));
        return qFilter;
    }


    /**
     * A missing rule or empty tag text yields an empty map rather than null.
     */
    public static Map<String, String> queryAttItemNumberConvertRule() {
        Map<String, String> valueConvertMap = Maps.newHashMapWithExpectedSize(20);
        DynamicObject valueConvertRule = HRBaseServiceHelper.create("isc_value_conver_rule")
                .queryOriginalOne("tlb_tag", new QFilter("number", QCP.equals, "D6BB072B_number"));
        if (valueConvertRule == null) {
            return valueConvertMap;
        }

        String convertTableStr = valueConvertRule.getString("tlb_tag");
        if (WTCStringUtils.isEmpty(convertTableStr)) {
            return valueConvertMap;
        }

        // One mapping per line, with blank lines skipped; "A1 : B2" becomes key "A1" and value
        // "B2" after trimming.
        String[] convertTableArr = convertTableStr.split("\n");
        Arrays.stream(convertTableArr)
                .filter(WTCStringUtils::isNotEmpty)
                .forEach(convertStr -> {
                    String[] convertArr = convertStr.split(":");
                    // Lines without exactly two parts are ignored: "a:b:c" gives three parts, and
                    // "a:" gives one, because split drops trailing empty strings.
                    if (convertArr.length == 2) {
                        valueConvertMap.put(convertArr[0].trim(), convertArr[1].trim());
                    }
                });

        return valueConvertMap;
    }

}
