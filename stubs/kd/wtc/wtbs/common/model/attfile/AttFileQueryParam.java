/*
 * Stand-in for the sibling module's attendance-file query parameter (read by
 * AttFileQueryServiceImpl). By default the query asks for the current version of each file with
 * a normal attendance status and checks the current user's permission; a null condition is not
 * applied.
 */
package kd.wtc.wtbs.common.model.attfile;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;

public class AttFileQueryParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The fields that identify a file version and its person, dates and orgs. */
    public static final String baseProperties = "id,boid,number,name,employee,atttag,org,adminorg,"
            + "affiliateadminorg,empposorgrel,startdate,enddate,bsed,bsled,usablestatus,iscurrentversion";

    /** The fields that a file's detail page and links read. */
    public static final String usuallyProperties = "id,boid,number,name,employee,employee.number,employee.name,"
            + "org,startdate,enddate,bsed,bsled";

    private boolean authCheck;
    private Boolean beCurrent = Boolean.TRUE;
    private AttStatusEnum attStatus = AttStatusEnum.ATT_NORMAL;
    private String properties;
    private QFilter qFilter;
    private Set<Long> setBoIds;
    private Set<Long> employeeSetIds;
    private Set<Long> orgSetIds;
    private Set<String> usableStatus;
    private Date startDate;
    private Date endDate;

    public AttFileQueryParam() {
        this(true);
    }

    public AttFileQueryParam(boolean authCheck) {
        this.authCheck = authCheck;
    }

    public boolean isAuthCheck() {
        return authCheck;
    }

    public void setAuthCheck(Boolean authCheck) {
        this.authCheck = Boolean.TRUE.equals(authCheck);
    }

    public Boolean getBeCurrent() {
        return beCurrent;
    }

    public void setBeCurrent(Boolean beCurrent) {
        this.beCurrent = beCurrent;
    }

    public AttStatusEnum getAttStatus() {
        return attStatus;
    }

    public void setAttStatus(AttStatusEnum attStatus) {
        this.attStatus = attStatus;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public QFilter getqFilter() {
        return qFilter;
    }

    public void setqFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    public Set<Long> getSetBoIds() {
        return setBoIds;
    }

    public void setSetBoIds(Set<Long> setBoIds) {
        this.setBoIds = setBoIds;
    }

    public Set<Long> getEmployeeSetIds() {
        return employeeSetIds;
    }

    public void setEmployeeSetIds(Set<Long> employeeSetIds) {
        this.employeeSetIds = employeeSetIds;
    }

    public Set<Long> getOrgSetIds() {
        return orgSetIds;
    }

    public void setOrgSetIds(Set<Long> orgSetIds) {
        this.orgSetIds = orgSetIds;
    }

    public Set<String> getUsableStatus() {
        return usableStatus;
    }

    public void setUsableStatus(Set<String> usableStatus) {
        this.usableStatus = usableStatus;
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
}
