/*
 * Stand-in for the sibling module's personal attendance period: one row of wtp_perattperiod, the
 * part of an attendance period (periodentry) that one file version (attfilevid) of a file
 * (attfileboid) spends in it, from perattbegindate to perattenddate, with the flags that mark the
 * file's first period not yet stored and its last stored one. "id" is the period's own text id,
 * "primaryId" the row's key (built by PerAttPeriodQueryServiceImpl).
 */
package kd.wtc.wtbs.common.model.period;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PerAttPeriod implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private Long primaryId;
    private Long attPeriodId;
    private Long fileBoId;
    private Long fileId;
    private Long employeeId;
    private Date attPeriodStartDate;
    private Date attPeriodEndDate;
    private Date perAttBeginDate;
    private Date perAttEndDate;
    private boolean firstNotStorage;
    private boolean lastStorage;
    private Map<String, Object> extAttribute = new HashMap<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getPrimaryId() {
        return primaryId;
    }

    public void setPrimaryId(Long primaryId) {
        this.primaryId = primaryId;
    }

    /** The attendance period (wtp_attperiodentry) this period is part of. */
    public Long getAttPeriodId() {
        return attPeriodId;
    }

    public void setAttPeriodId(Long attPeriodId) {
        this.attPeriodId = attPeriodId;
    }

    public Long getFileBoId() {
        return fileBoId;
    }

    public void setFileBoId(Long fileBoId) {
        this.fileBoId = fileBoId;
    }

    /** The file version. */
    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Date getAttPeriodStartDate() {
        return attPeriodStartDate;
    }

    public void setAttPeriodStartDate(Date attPeriodStartDate) {
        this.attPeriodStartDate = attPeriodStartDate;
    }

    public Date getAttPeriodEndDate() {
        return attPeriodEndDate;
    }

    public void setAttPeriodEndDate(Date attPeriodEndDate) {
        this.attPeriodEndDate = attPeriodEndDate;
    }

    public Date getPerAttBeginDate() {
        return perAttBeginDate;
    }

    public void setPerAttBeginDate(Date perAttBeginDate) {
        this.perAttBeginDate = perAttBeginDate;
    }

    public Date getPerAttEndDate() {
        return perAttEndDate;
    }

    public void setPerAttEndDate(Date perAttEndDate) {
        this.perAttEndDate = perAttEndDate;
    }

    public boolean isFirstNotStorage() {
        return firstNotStorage;
    }

    public void setFirstNotStorage(boolean firstNotStorage) {
        this.firstNotStorage = firstNotStorage;
    }

    public boolean isLastStorage() {
        return lastStorage;
    }

    public void setLastStorage(boolean lastStorage) {
        this.lastStorage = lastStorage;
    }

    /** The values of the query's extra keys (PerAttPeriodQueryParam.setExtKeys), by key. */
    public Map<String, Object> getExtAttribute() {
        return extAttribute;
    }

    public void setExtAttribute(Map<String, Object> extAttribute) {
        this.extAttribute = extAttribute;
    }
}
