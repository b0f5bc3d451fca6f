package kd.wtc.wtte.common.vo.settle;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import kd.wtc.wtte.common.enums.attsettle.SettleTaskDetailStatusEnum;

/**
 * The outcome of the settle checks of one attendance file: its status and message, the real date
 * range that is settled and each settled personal period's new state by period id.
 */
public class SettleValidateResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private SettleTaskDetailStatusEnum detailStatusEnum;
    private String errMsg;
    private Date realStartDate;
    private Date realEndDate;
    private Map<String, Object> periodStatusMap;

    public SettleTaskDetailStatusEnum getDetailStatusEnum() {
        return detailStatusEnum;
    }

    public void setDetailStatusEnum(SettleTaskDetailStatusEnum detailStatusEnum) {
        this.detailStatusEnum = detailStatusEnum;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public Date getRealStartDate() {
        return realStartDate;
    }

    public void setRealStartDate(Date realStartDate) {
        this.realStartDate = realStartDate;
    }

    public Date getRealEndDate() {
        return realEndDate;
    }

    public void setRealEndDate(Date realEndDate) {
        this.realEndDate = realEndDate;
    }

    public Map<String, Object> getPeriodStatusMap() {
        return periodStatusMap;
    }

    public void setPeriodStatusMap(Map<String, Object> periodStatusMap) {
        this.periodStatusMap = periodStatusMap;
    }
}
