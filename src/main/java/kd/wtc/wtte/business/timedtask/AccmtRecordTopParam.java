/*
 * Carries the key and counts of one over-cap history group from the grouping query into getTop.
 * The group is identified by type, attendance file and group key, and the cap and row count
 * determine how many of the oldest ids to fetch.
 */
package kd.wtc.wtte.business.timedtask;

public class AccmtRecordTopParam {
    private int type;
    private Long attFileId;
    /**
     * Holds the own date for record groups or the cycle set id for total groups.
     */
    private Object groupKey;
    /**
     * Only set for total groups. It stays null for record groups.
     */
    private Object periodNum;
    private int maxHisVersion;
    private Integer countNum;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Long getAttFileId() {
        return attFileId;
    }

    public void setAttFileId(Long attFileId) {
        this.attFileId = attFileId;
    }

    public Object getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(Object groupKey) {
        this.groupKey = groupKey;
    }

    public Object getPeriodNum() {
        return periodNum;
    }

    public void setPeriodNum(Object periodNum) {
        this.periodNum = periodNum;
    }

    public int getMaxHisVersion() {
        return maxHisVersion;
    }

    public void setMaxHisVersion(int maxHisVersion) {
        this.maxHisVersion = maxHisVersion;
    }

    public Integer getCountNum() {
        return countNum;
    }

    public void setCountNum(Integer countNum) {
        this.countNum = countNum;
    }
}
