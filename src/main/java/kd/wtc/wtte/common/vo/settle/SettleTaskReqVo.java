/*
 * Holds one settlement task request as plain properties with getters and setters. The form that
 * starts a task fills it, and the task that runs reads it back. Because the object is serialized,
 * every field value must be serializable; this includes the concrete Set and Map types put into
 * it. SettleTypeEnum is written by constant name, so renaming a constant breaks requests that were
 * serialized earlier.
 */
package kd.wtc.wtte.common.vo.settle;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.validation.constraints.NotNull;

import kd.wtc.wtte.common.enums.attsettle.SettleTypeEnum;

/**
 * What a settlement task is asked to do: its task id and number, the settle type, the attendance
 * period or the lock date, the file versions, and the flags and sets that the checks read. It
 * travels Base64-serialized in the task's parameters under "SettleTaskReqVo".
 */
public class SettleTaskReqVo implements Serializable {

    /**
     * Java deserialization throws InvalidClassException when a serialized request's value differs
     * from this one.
     */
    private static final long serialVersionUID = 1L;

    @NotNull
    private Long taskId;

    @NotNull
    private String version;

    @NotNull
    private SettleTypeEnum settleTypeEnum;

    @NotNull
    private Set<Long> attFileVersionIds;

    private String description;
    private Date lockEndDate;
    private Long period;
    /**
     * Primitive fields, so they read false whenever a request never sets them.
     */
    private boolean beSettleCut;
    private boolean unStorageAndUnlock;
    private Set<Long> affiliateAdminOrgSet;
    private Set<Long> attFileBoIdByOrgSet;
    private Date startDate;
    private Date endDate;
    private Map<Long, String> existsFileBoIds;

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public SettleTypeEnum getSettleTypeEnum() {
        return settleTypeEnum;
    }

    public void setSettleTypeEnum(SettleTypeEnum settleTypeEnum) {
        this.settleTypeEnum = settleTypeEnum;
    }

    public Set<Long> getAttFileVersionIds() {
        return attFileVersionIds;
    }

    public void setAttFileVersionIds(Set<Long> attFileVersionIds) {
        this.attFileVersionIds = attFileVersionIds;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getLockEndDate() {
        return lockEndDate;
    }

    public void setLockEndDate(Date lockEndDate) {
        this.lockEndDate = lockEndDate;
    }

    public Long getPeriod() {
        return period;
    }

    public void setPeriod(Long period) {
        this.period = period;
    }

    public boolean isBeSettleCut() {
        return beSettleCut;
    }

    public void setBeSettleCut(boolean beSettleCut) {
        this.beSettleCut = beSettleCut;
    }

    public boolean isUnStorageAndUnlock() {
        return unStorageAndUnlock;
    }

    public void setUnStorageAndUnlock(boolean unStorageAndUnlock) {
        this.unStorageAndUnlock = unStorageAndUnlock;
    }

    public Set<Long> getAffiliateAdminOrgSet() {
        return affiliateAdminOrgSet;
    }

    public void setAffiliateAdminOrgSet(Set<Long> affiliateAdminOrgSet) {
        this.affiliateAdminOrgSet = affiliateAdminOrgSet;
    }

    public Set<Long> getAttFileBoIdByOrgSet() {
        return attFileBoIdByOrgSet;
    }

    public void setAttFileBoIdByOrgSet(Set<Long> attFileBoIdByOrgSet) {
        this.attFileBoIdByOrgSet = attFileBoIdByOrgSet;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Map<Long, String> getExistsFileBoIds() {
        return existsFileBoIds;
    }

    public void setExistsFileBoIds(Map<Long, String> existsFileBoIds) {
        this.existsFileBoIds = existsFileBoIds;
    }

    @Override
    public String toString() {
        // Leaves out description, unStorageAndUnlock, the two org sets and existsFileBoIds, and
        // prints only the number of file versions, or 0 when the set is null. settleType prints
        // the constant name, such as LOCK, not its code.
        return "SettleTaskReqVo{taskId=" + taskId + ", version=" + version + ", settleType=" + settleTypeEnum
                + ", period=" + period + ", lockEndDate=" + lockEndDate + ", startDate=" + startDate
                + ", endDate=" + endDate + ", beSettleCut=" + beSettleCut + ", files="
                + (attFileVersionIds == null ? 0 : attFileVersionIds.size()) + "}";
    }
}
