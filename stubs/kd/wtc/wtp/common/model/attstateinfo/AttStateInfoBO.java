/*
 * Stand-in for the attendance module's (wtp) attendance state of one file (a wtp_attstateinfo row):
 * the dates up to which the file is calculated (accountTo), locked (lockTo) and stored
 * (storageTo), its frozen range, and the earliest date it may be recalculated from.
 */
package kd.wtc.wtp.common.model.attstateinfo;

import java.io.Serializable;
import java.util.Date;

public class AttStateInfoBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long fileBoid;
    private Date accountTo;
    private Date lockTo;
    private Date storageTo;
    private Date frozenStartDate;
    private Date fronzenEnDate;
    private Date allowReaccountTime;

    public Long getFileBoid() {
        return fileBoid;
    }

    public void setFileBoid(Long fileBoid) {
        this.fileBoid = fileBoid;
    }

    public Date getAccountTo() {
        return accountTo;
    }

    public void setAccountTo(Date accountTo) {
        this.accountTo = accountTo;
    }

    public Date getLockTo() {
        return lockTo;
    }

    public void setLockTo(Date lockTo) {
        this.lockTo = lockTo;
    }

    public Date getStorageTo() {
        return storageTo;
    }

    public void setStorageTo(Date storageTo) {
        this.storageTo = storageTo;
    }

    public Date getFrozenStartDate() {
        return frozenStartDate;
    }

    public void setFrozenStartDate(Date frozenStartDate) {
        this.frozenStartDate = frozenStartDate;
    }

    public Date getFronzenEnDate() {
        return fronzenEnDate;
    }

    public void setFronzenEnDate(Date fronzenEnDate) {
        this.fronzenEnDate = fronzenEnDate;
    }

    public Date getAllowReaccountTime() {
        return allowReaccountTime;
    }

    public void setAllowReaccountTime(Date allowReaccountTime) {
        this.allowReaccountTime = allowReaccountTime;
    }
}
