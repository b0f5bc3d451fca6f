package kd.sdk.wtc.wtte.business.qttask;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * A request to start a quota accounting task: the attendance org, the generation mode (A: a year
 * "yyyy", B: a month "yyyy-MM") and its period, the quota and attendance accounting plans, the
 * attendance files (boids), the quota types, whether to store the calculation steps, a
 * description and extra parameters.
 */
public class QTTaskStartReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private long orgId;
    private String genMode;
    private String calPeriod;
    private long qtTiePlanId;
    private long tiePlanId;
    private boolean saveStep;
    private String desc;
    private Set<Long> attFileBoIds;
    private Set<Long> qtTypeIds;
    private Map<String, Object> extParams;

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getGenMode() {
        return genMode;
    }

    public void setGenMode(String genMode) {
        this.genMode = genMode;
    }

    public String getCalPeriod() {
        return calPeriod;
    }

    public void setCalPeriod(String calPeriod) {
        this.calPeriod = calPeriod;
    }

    public long getQtTiePlanId() {
        return qtTiePlanId;
    }

    public void setQtTiePlanId(long qtTiePlanId) {
        this.qtTiePlanId = qtTiePlanId;
    }

    public long getTiePlanId() {
        return tiePlanId;
    }

    public void setTiePlanId(long tiePlanId) {
        this.tiePlanId = tiePlanId;
    }

    public boolean isSaveStep() {
        return saveStep;
    }

    public void setSaveStep(boolean saveStep) {
        this.saveStep = saveStep;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Set<Long> getAttFileBoIds() {
        return attFileBoIds;
    }

    public void setAttFileBoIds(Set<Long> attFileBoIds) {
        this.attFileBoIds = attFileBoIds;
    }

    public Set<Long> getQtTypeIds() {
        return qtTypeIds;
    }

    public void setQtTypeIds(Set<Long> qtTypeIds) {
        this.qtTypeIds = qtTypeIds;
    }

    public Map<String, Object> getExtParams() {
        return extParams;
    }

    public void setExtParams(Map<String, Object> extParams) {
        this.extParams = extParams;
    }
}
