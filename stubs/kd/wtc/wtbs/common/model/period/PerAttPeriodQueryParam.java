/*
 * Stand-in for the sibling module's personal attendance period query parameter (read by
 * PerAttPeriodQueryServiceImpl): the files (by boid) or employees, the dates the periods must
 * overlap, an extra filter, extra fields and the extra keys whose values go into each period's
 * ext attributes. A null condition is not applied.
 */
package kd.wtc.wtbs.common.model.period;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import kd.bos.orm.query.QFilter;

public class PerAttPeriodQueryParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The fields of wtp_perattperiod that a PerAttPeriod is built from. */
    public static final String COMMON_QUERYFIELDS = "id,perattperiodid,attfileboid,attfilevid,employee,periodentry,"
            + "periodentry.begindate,periodentry.enddate,perattbegindate,perattenddate,firstnotstorage,laststorage";

    private Set<Long> attFileBoIdSet;
    private Set<Long> employeeIdSet;
    private Date startDate;
    private Date endDate;
    private QFilter extendQFilter;
    private String properties;
    private Set<String> extKeys;

    public Set<Long> getAttFileBoIdSet() {
        return attFileBoIdSet;
    }

    public void setAttFileBoIdSet(Set<Long> attFileBoIdSet) {
        this.attFileBoIdSet = attFileBoIdSet;
    }

    public Set<Long> getEmployeeIdSet() {
        return employeeIdSet;
    }

    public void setEmployeeIdSet(Set<Long> employeeIdSet) {
        this.employeeIdSet = employeeIdSet;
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

    public QFilter getExtendQFilter() {
        return extendQFilter;
    }

    public void setExtendQFilter(QFilter extendQFilter) {
        this.extendQFilter = extendQFilter;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public Set<String> getExtKeys() {
        return extKeys;
    }

    public void setExtKeys(Set<String> extKeys) {
        this.extKeys = extKeys;
    }
}
