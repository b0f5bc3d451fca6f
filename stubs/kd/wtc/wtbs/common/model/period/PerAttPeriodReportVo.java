/*
 * Stand-in for the sibling module's reduced personal attendance period that the summary-data
 * query takes: the period's text id, its attendance period and its file version.
 */
package kd.wtc.wtbs.common.model.period;

import java.io.Serializable;

public class PerAttPeriodReportVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String perAttPeriodId;
    private Long periodId;
    private Long fileVersionId;

    public String getPerAttPeriodId() {
        return perAttPeriodId;
    }

    public void setPerAttPeriodId(String perAttPeriodId) {
        this.perAttPeriodId = perAttPeriodId;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    public Long getFileVersionId() {
        return fileVersionId;
    }

    public void setFileVersionId(Long fileVersionId) {
        this.fileVersionId = fileVersionId;
    }
}
