/*
 * Carries no logic: each field has a plain getter and setter, and a settle service fills one
 * instance for each personal period it changes. The setters keep the Date objects as given, so a
 * caller that later changes one changes the entity too.
 */
package kd.wtc.wtte.business.settle.entity;

import java.io.Serializable;
import java.util.Date;

import kd.wtc.wtte.common.enums.attsettle.LockStatusEnum;

/**
 * The settle info of one personal attendance period that a settlement changes: the period, its
 * file, person and org, and the frozen, storage and lock state that the settlement sets (null
 * where it leaves the state as it was).
 */
public class SettleInfoEntity implements Serializable {

    /**
     * Fixed at 1, so a serialized entity still reads back as long as the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A text id, unlike the Long row key below, so the two cannot be swapped for each other.
     */
    private String perAttPeriod;
    private Long attperattperiodpk;
    private Long attPeriod;
    private Date startDate;
    private Date endDate;
    private Long taskDetailId;
    private Long attPersonId;
    /**
     * A primitive long, so it is 0 when never set, while the boxed ids beside it stay null.
     */
    private long attFileId;
    private Long orgId;
    /**
     * Boxed Boolean, so it has three values: true, false, and null for a state that was left as it
     * was.
     */
    private Boolean frozenStatus;
    /**
     * The frozen date and user belong with frozenStatus and describe the freeze this settlement
     * applied.
     */
    private Date frozenDate;
    private Long frozenUser;
    /**
     * Works like frozenStatus: null leaves the sealed state as it was, while true or false set it.
     */
    private Boolean storageStatus;
    private Date storageDate;
    private Long storageUser;
    /**
     * An enum rather than a Boolean, because a period can also be partly locked (LOCK_PART, as the
     * unlock settlement sets when the unlock date cuts a period).
     */
    private LockStatusEnum lockStatus;
    /**
     * The lock date and user belong with lockStatus, in the same way the frozen and storage fields
     * do.
     */
    private Date lockDate;
    private Long lockUser;

    /** The personal period's own text id. */
    public String getPerAttPeriod() {
        return perAttPeriod;
    }

    public void setPerAttPeriod(String perAttPeriod) {
        this.perAttPeriod = perAttPeriod;
    }

    /** The personal period's row key. */
    public Long getAttperattperiodpk() {
        return attperattperiodpk;
    }

    public void setAttperattperiodpk(Long attperattperiodpk) {
        this.attperattperiodpk = attperattperiodpk;
    }

    /** The attendance period the personal period is part of. */
    public Long getAttPeriod() {
        return attPeriod;
    }

    public void setAttPeriod(Long attPeriod) {
        this.attPeriod = attPeriod;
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

    public Long getTaskDetailId() {
        return taskDetailId;
    }

    public void setTaskDetailId(Long taskDetailId) {
        this.taskDetailId = taskDetailId;
    }

    public Long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(Long attPersonId) {
        this.attPersonId = attPersonId;
    }

    /** The file version of the personal period. */
    public long getAttFileId() {
        return attFileId;
    }

    public void setAttFileId(long attFileId) {
        this.attFileId = attFileId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Boolean getFrozenStatus() {
        return frozenStatus;
    }

    public void setFrozenStatus(Boolean frozenStatus) {
        this.frozenStatus = frozenStatus;
    }

    public Date getFrozenDate() {
        return frozenDate;
    }

    public void setFrozenDate(Date frozenDate) {
        this.frozenDate = frozenDate;
    }

    public Long getFrozenUser() {
        return frozenUser;
    }

    public void setFrozenUser(Long frozenUser) {
        this.frozenUser = frozenUser;
    }

    public Boolean getStorageStatus() {
        return storageStatus;
    }

    public void setStorageStatus(Boolean storageStatus) {
        this.storageStatus = storageStatus;
    }

    public Date getStorageDate() {
        return storageDate;
    }

    public void setStorageDate(Date storageDate) {
        this.storageDate = storageDate;
    }

    public Long getStorageUser() {
        return storageUser;
    }

    public void setStorageUser(Long storageUser) {
        this.storageUser = storageUser;
    }

    public LockStatusEnum getLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(LockStatusEnum lockStatus) {
        this.lockStatus = lockStatus;
    }

    public Date getLockDate() {
        return lockDate;
    }

    public void setLockDate(Date lockDate) {
        this.lockDate = lockDate;
    }

    public Long getLockUser() {
        return lockUser;
    }

    public void setLockUser(Long lockUser) {
        this.lockUser = lockUser;
    }
}
