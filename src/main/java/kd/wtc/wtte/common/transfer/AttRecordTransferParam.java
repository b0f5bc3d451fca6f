/*
 * The shared state of one migration batch of imported attendance records: the lookup data loaded
 * before the records are built (attendance files by employee, job and admin org versions by business
 * id, assignments by id, personal attendance periods by file, attendance item versions by number),
 * the item values parsed from each source row, the own-date range of the batch, and the outcome per
 * source row (success ids and fail messages). The helpers of the entities that the migration reads
 * and writes are shared by every batch.
 */
package kd.wtc.wtte.common.transfer;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.Tuple;

public class AttRecordTransferParam {

    private static final HRBaseServiceHelper ATT_RECORD_HELPER = new HRBaseServiceHelper("wtte_attrecordbase");
    private static final HRBaseServiceHelper ATT_RECORD_DETAIL_HELPER = new HRBaseServiceHelper("wtte_attrecorddetail");
    private static final HRBaseServiceHelper JOB_HELPER = new HRBaseServiceHelper("hbjm_jobhr");
    private static final HRBaseServiceHelper ADMIN_ORG_HELPER = new HRBaseServiceHelper("haos_adminorghr");
    private static final HRBaseServiceHelper ASSIGNMENT_HELPER = new HRBaseServiceHelper("hrpi_assignment");
    private static final HRBaseServiceHelper ATT_ITEM_HELPER = new HRBaseServiceHelper("wtbd_attitem");

    private final Map<Long, String> failMap;
    private final Set<Long> successIds;
    private final Map<Long, List<Tuple<String, String>>> attItemValueMap;
    private Map<Long, List<DynamicObject>> attFileMap = new HashMap<>(0);
    private Map<Long, List<DynamicObject>> adminOrgMap = new HashMap<>(0);
    private Map<Long, DynamicObject> assignmentMap = new HashMap<>(0);
    private Map<Long, List<DynamicObject>> jobInfoMap = new HashMap<>(0);
    private Map<Long, List<PerAttPeriod>> perAttPeriodMap = new HashMap<>(0);
    private Map<String, List<DynamicObject>> attItemMap = new HashMap<>(0);
    private Date minDate;
    private Date maxDate;

    public AttRecordTransferParam(int size) {
        this.failMap = new HashMap<>(size);
        this.successIds = new HashSet<>(size);
        this.attItemValueMap = new HashMap<>(size);
    }

    public static HRBaseServiceHelper getAttRecordHelper() {
        return ATT_RECORD_HELPER;
    }

    public static HRBaseServiceHelper getAttRecordDetailHelper() {
        return ATT_RECORD_DETAIL_HELPER;
    }

    public static HRBaseServiceHelper getJobHelper() {
        return JOB_HELPER;
    }

    public static HRBaseServiceHelper getAdminOrgHelper() {
        return ADMIN_ORG_HELPER;
    }

    public static HRBaseServiceHelper getAssignmentHelper() {
        return ASSIGNMENT_HELPER;
    }

    public static HRBaseServiceHelper getAttItemHelper() {
        return ATT_ITEM_HELPER;
    }

    /** Widens the batch's own-date range to hold the date. */
    public void initDateRange(Date date) {
        if (date == null) {
            return;
        }
        if (minDate == null || date.before(minDate)) {
            minDate = date;
        }
        if (maxDate == null || date.after(maxDate)) {
            maxDate = date;
        }
    }

    public Date getMinDate() {
        return minDate;
    }

    public Date getMaxDate() {
        return maxDate;
    }

    public Map<Long, String> getFailMap() {
        return failMap;
    }

    public Set<Long> getSuccessIds() {
        return successIds;
    }

    /** Source row id to its (item number, value) pairs. */
    public Map<Long, List<Tuple<String, String>>> getAttItemValueMap() {
        return attItemValueMap;
    }

    public void setAttFileMap(Map<Long, List<DynamicObject>> attFileMap) {
        this.attFileMap = attFileMap;
    }

    /** The attendance files of an employee. */
    public List<DynamicObject> getAttFileList(long employeeId) {
        return attFileMap.get(employeeId);
    }

    public void setAdminOrgMap(Map<Long, List<DynamicObject>> adminOrgMap) {
        this.adminOrgMap = adminOrgMap;
    }

    /** The versions of an admin org. */
    public List<DynamicObject> getAdminOrgList(long boId) {
        return adminOrgMap.get(boId);
    }

    public void setAssignmentMap(Map<Long, DynamicObject> assignmentMap) {
        this.assignmentMap = assignmentMap;
    }

    /** The assignment with this id. */
    public DynamicObject getAssignmentList(long assignmentId) {
        return assignmentMap.get(assignmentId);
    }

    public void setJobInfoMap(Map<Long, List<DynamicObject>> jobInfoMap) {
        this.jobInfoMap = jobInfoMap;
    }

    /** The versions of a job. */
    public List<DynamicObject> getJobInfoList(long boId) {
        return jobInfoMap.get(boId);
    }

    public void setPerAttPeriodMap(Map<Long, List<PerAttPeriod>> perAttPeriodMap) {
        this.perAttPeriodMap = perAttPeriodMap;
    }

    /** The personal attendance periods of an attendance file (business id). */
    public List<PerAttPeriod> getPerAttPeriodList(long attFileBoId) {
        return perAttPeriodMap.get(attFileBoId);
    }

    public Map<String, List<DynamicObject>> getAttItemMap() {
        return attItemMap;
    }

    public void setAttItemMap(Map<String, List<DynamicObject>> attItemMap) {
        this.attItemMap = attItemMap;
    }
}
