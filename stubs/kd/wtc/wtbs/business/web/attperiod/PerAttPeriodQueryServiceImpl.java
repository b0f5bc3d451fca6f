/*
 * Stand-in for the sibling module's personal attendance period queries over the store
 * (wtp_perattperiod; its attendance period wtp_attperiodentry, period scheme wtp_attperiod and file
 * version wtp_attfilebase; see schema/sibling-lookups.sql). A period's storage, lock and frozen
 * states are those that settlement saved in its wtte_settleinfo row.
 */
package kd.wtc.wtbs.business.web.attperiod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;

public class PerAttPeriodQueryServiceImpl {

    private static final String ENTITY = "wtp_perattperiod";
    private static final String ORDER = "attfileboid,perattbegindate";
    private static final String REPORT_FIELDS = PerAttPeriodQueryParam.COMMON_QUERYFIELDS
            + ",periodentry.name,period,period.name,"
            + "attfilevid.affiliateadminorg,attfilevid.startdate,attfilevid.enddate";

    public static PerAttPeriodQueryServiceImpl getInstance() {
        return WTCAppContextHelper.getBean(PerAttPeriodQueryServiceImpl.class);
    }

    /** The personal periods that meet the parameter's conditions, by file and begin date. */
    public List<PerAttPeriod> queryPerAttPeriodEntity(PerAttPeriodQueryParam param) {
        Set<String> fields = new LinkedHashSet<>(split(PerAttPeriodQueryParam.COMMON_QUERYFIELDS));
        fields.addAll(split(param.getProperties()));
        if (param.getExtKeys() != null) {
            fields.addAll(param.getExtKeys());
        }
        List<PerAttPeriod> result = new ArrayList<>();
        for (DynamicObject row : new HRBaseServiceHelper(ENTITY).queryOriginalCollection(String.join(",", fields),
                filters(param).toArray(new QFilter[0]), ORDER)) {
            PerAttPeriod period = fill(new PerAttPeriod(), row);
            if (param.getExtKeys() != null) {
                Map<String, Object> ext = new HashMap<>();
                for (String key : param.getExtKeys()) {
                    ext.put(key, row.get(key));
                }
                period.setExtAttribute(ext);
            }
            result.add(period);
        }
        return result;
    }

    /** The wtp_perattperiod rows that meet the parameter's conditions, as whole objects that can be saved. */
    public List<DynamicObject> queryPerAttPeriodDy(PerAttPeriodQueryParam param) {
        return new ArrayList<>(Arrays.asList(new HRBaseServiceHelper(ENTITY)
                .loadDynamicObjectArray(filters(param).toArray(new QFilter[0]), ORDER)));
    }

    /**
     * The personal periods, with their states, of the file versions that the file query gives for
     * the parameter; limited to one attendance period and to periods overlapping the dates where
     * these are given.
     */
    public List<PerAttPeriodReport> getPerAttPeriodReport(Function<AttFileQueryParam, List<DynamicObject>> fileQuery,
                                                          AttFileQueryParam fileParam, Long attPeriodId,
                                                          Date startDate, Date endDate) {
        Set<Long> versionIds = fileQuery.apply(fileParam).stream().map(file -> file.getLong("id"))
                .collect(Collectors.toSet());
        List<PerAttPeriodReport> result = new ArrayList<>();
        if (versionIds.isEmpty()) {
            return result;
        }
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("attfilevid", "in", versionIds));
        if (attPeriodId != null) {
            filters.add(new QFilter("periodentry", "=", attPeriodId));
        }
        addOverlap(filters, startDate, endDate);
        List<DynamicObject> rows = new HRBaseServiceHelper(ENTITY).queryOriginalCollection(REPORT_FIELDS,
                filters.toArray(new QFilter[0]), ORDER);
        Map<String, DynamicObject> settleInfos = new HashMap<>();
        for (DynamicObject info : new HRBaseServiceHelper("wtte_settleinfo").queryOriginalCollection(
                "perattperiod,storagestatus,lockstatus,frozenstatus", new QFilter[]{new QFilter("perattperiod", "in",
                        rows.stream().map(row -> row.getString("perattperiodid")).collect(Collectors.toSet()))})) {
            settleInfos.putIfAbsent(info.getString("perattperiod"), info);
        }
        for (DynamicObject row : rows) {
            PerAttPeriodReport report = fill(new PerAttPeriodReport(), row);
            DynamicObject info = settleInfos.get(row.getString("perattperiodid"));
            report.setStorageStatus(info != null && "1".equals(info.getString("storagestatus")) ? "1" : "2");
            report.setLockStatus(info != null && info.getString("lockstatus") != null ? info.getString("lockstatus") : "2");
            report.setFrozenStatus(info != null && "1".equals(info.getString("frozenstatus")) ? "1" : "2");
            report.setPerAttPeriodName(row.getString("periodentry.name"));
            report.setPeriodId(row.getLong("period"));
            report.setPeriodName(row.getString("period.name"));
            report.setAffiliateAdminOrgId(row.getLong("attfilevid.affiliateadminorg"));
            report.setFileStartDate(row.getDate("attfilevid.startdate"));
            report.setFileEndDate(row.getDate("attfilevid.enddate"));
            result.add(report);
        }
        return result;
    }

    private static <T extends PerAttPeriod> T fill(T period, DynamicObject row) {
        period.setId(row.getString("perattperiodid"));
        period.setPrimaryId(row.getLong("id"));
        period.setAttPeriodId(row.getLong("periodentry"));
        period.setFileBoId(row.getLong("attfileboid"));
        period.setFileId(row.getLong("attfilevid"));
        period.setEmployeeId(row.getLong("employee"));
        period.setAttPeriodStartDate(row.getDate("periodentry.begindate"));
        period.setAttPeriodEndDate(row.getDate("periodentry.enddate"));
        period.setPerAttBeginDate(row.getDate("perattbegindate"));
        period.setPerAttEndDate(row.getDate("perattenddate"));
        period.setFirstNotStorage(row.getBoolean("firstnotstorage"));
        period.setLastStorage(row.getBoolean("laststorage"));
        return period;
    }

    private static List<QFilter> filters(PerAttPeriodQueryParam param) {
        List<QFilter> filters = new ArrayList<>();
        if (param.getAttFileBoIdSet() != null) {
            filters.add(new QFilter("attfileboid", "in", param.getAttFileBoIdSet()));
        }
        if (param.getEmployeeIdSet() != null) {
            filters.add(new QFilter("employee", "in", param.getEmployeeIdSet()));
        }
        addOverlap(filters, param.getStartDate(), param.getEndDate());
        if (param.getExtendQFilter() != null) {
            filters.add(param.getExtendQFilter());
        }
        return filters;
    }

    private static void addOverlap(List<QFilter> filters, Date startDate, Date endDate) {
        if (endDate != null) {
            filters.add(new QFilter("perattbegindate", "<=", endDate));
        }
        if (startDate != null) {
            filters.add(new QFilter("perattenddate", ">=", startDate));
        }
    }

    private static List<String> split(String fields) {
        List<String> result = new ArrayList<>();
        if (fields != null) {
            for (String field : fields.split(",")) {
                if (!field.trim().isEmpty()) {
                    result.add(field.trim());
                }
            }
        }
        return result;
    }
}
