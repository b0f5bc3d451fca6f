/*
 * Stand-in for the sibling module's personal attendance period as a settlement report reads it:
 * the period plus its storage, lock and frozen states ('1' done, '2' undone, '3' partly), the
 * names of the attendance period and its scheme, and the file version's affiliated admin org and
 * attendance dates (built by PerAttPeriodQueryServiceImpl.getPerAttPeriodReport).
 */
package kd.wtc.wtbs.common.model.period;

import java.util.Date;

public class PerAttPeriodReport extends PerAttPeriod {

    private static final long serialVersionUID = 1L;

    private String storageStatus;
    private String lockStatus;
    private String frozenStatus;
    private String perAttPeriodName;
    private String periodName;
    private Long periodId;
    private Long affiliateAdminOrgId;
    private Date fileStartDate;
    private Date fileEndDate;

    /** "1" when this is the file's first period not yet stored, else "0". */
    public String getEarliestNoStoragePeriod() {
        return isFirstNotStorage() ? "1" : "0";
    }

    /** "1" when this is the file's last stored period, else "0". */
    public String getLastStoragePeriod() {
        return isLastStorage() ? "1" : "0";
    }

    /** The file version the period belongs to (the settle info's attendance file). */
    public Long getAttFileId() {
        return getFileId();
    }

    public String getStorageStatus() {
        return storageStatus;
    }

    public void setStorageStatus(String storageStatus) {
        this.storageStatus = storageStatus;
    }

    public String getLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(String lockStatus) {
        this.lockStatus = lockStatus;
    }

    public String getFrozenStatus() {
        return frozenStatus;
    }

    public void setFrozenStatus(String frozenStatus) {
        this.frozenStatus = frozenStatus;
    }

    /** The attendance period's name. */
    public String getPerAttPeriodName() {
        return perAttPeriodName;
    }

    public void setPerAttPeriodName(String perAttPeriodName) {
        this.perAttPeriodName = perAttPeriodName;
    }

    /** The period scheme's name. */
    public String getPeriodName() {
        return periodName;
    }

    public void setPeriodName(String periodName) {
        this.periodName = periodName;
    }

    /** The period scheme (wtp_attperiod). */
    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    public Long getAffiliateAdminOrgId() {
        return affiliateAdminOrgId;
    }

    public void setAffiliateAdminOrgId(Long affiliateAdminOrgId) {
        this.affiliateAdminOrgId = affiliateAdminOrgId;
    }

    public Date getFileStartDate() {
        return fileStartDate;
    }

    public void setFileStartDate(Date fileStartDate) {
        this.fileStartDate = fileStartDate;
    }

    public Date getFileEndDate() {
        return fileEndDate;
    }

    public void setFileEndDate(Date fileEndDate) {
        this.fileEndDate = fileEndDate;
    }
}
