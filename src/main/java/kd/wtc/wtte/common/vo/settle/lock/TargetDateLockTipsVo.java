package kd.wtc.wtte.common.vo.settle.lock;

import java.io.Serializable;

/**
 * The formatted first and last day of the gap that stops a lock up to a target date.
 */
public class TargetDateLockTipsVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String startDate;
    private String endDate;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
