/*
 * Carries the lookup data shared by the settle checks of a task: per-file period reports,
 * already-settled files and their date ranges, state info, the task request, discarded and
 * existing file business ids, and file and schedule versions and period system parameters. It is
 * built either through the full constructor, which fills defaults for two maps, or through the
 * Builder returned by with(), which sets only what is passed and leaves the rest null. Getters
 * hand out the stored collections themselves, so anything one caller adds is seen by every other
 * holder of the same entity.
 */
package kd.wtc.wtte.business.settle.entity;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.wtp.model.perattperiod.PerAttPeriodSysParamVo;
import kd.wtc.wtte.common.vo.settle.SettleTaskReqVo;

/**
 * @description 用于传递核对考勤任务和明细的内容
 */
public class SettleCheckEntity implements Serializable {
    /**
     * Fixed so that serialized instances still deserialize while the class's fields stay
     * compatible.
     */
    private static final long serialVersionUID = 7098793243355496429L;

    /**
     * 获取考勤档案,归档业务对象与考勤期间的缓存
     * key 为考勤档案Id
     * value 为列表是由于此归档业务对象与多个考勤期间相关联的情况
     */
    private Map<Long, List<PerAttPeriodReport>> perAttPeriodMap;

    //归档明细中的原始归档范围明细
    private Set<Long> hasPerFileId;

    /**
     * This map and the two below are keyed by a Long id and hold one report per key, unlike
     * perAttPeriodMap, which allows several reports per key.
     */
    private Map<Long, PerAttPeriodReport> earliestNoStoragePeriodMap;

    private Map<Long, PerAttPeriodReport> latestStoragedPeriodMap;

    private Map<Long, PerAttPeriodReport> latestLockedPeriodMap;

    private Map<Long, AttStateInfoEntity> stateInfoEntityMap;

    /**
     * 人员归档时已经归档的人员与计算时间的缓存
     */
    private Map<Long, List<Tuple<Date, Date>>> hasPerFileDateData;

    /**
     * Keyed by string rather than by id. Neither the constructor nor the builder supplies a
     * default, so it may be null.
     */
    private Map<String, Boolean> totalBaseBooleanMap;

    /**
     * 归档任务的入参
     */
    private SettleTaskReqVo settleTaskReqVo;

    /**
     * 作废的数据
     */
    private Set<Long> discardFileBoId;

    /**
     * 归档范围的存在的数据
     */
    private Map<Long, String> existsFileBoIds;

    /**
     * 人员mapId-数据，归档范围存在的且非无效非隐藏的脏数据
     */
    Map<Long, Long> checkDepEmpJobDys;

    /**
     * 考勤档案版本缓存
     */
    private Map<Long, List<DynamicObject>> attFileVersionsMap;

    /**
     * Set only through the builder; the full constructor leaves it null.
     */
    private PerAttPeriodSysParamVo perAttPeriodSysParams;

    /**
     * 排班版本缓存
     */
    private Map<Long, List<DynamicObject>> attFileSchedulesMap;

    /**
     * Used by with(). Every field starts null, including the two maps that the full constructor
     * defaults.
     */
    public SettleCheckEntity() {

    }

    /**
     * A null hasPerFileDateData becomes an immutable empty map, so lookups work but puts throw
     * UnsupportedOperationException. A null stateInfoEntityMap becomes a new mutable map that
     * callers may fill. This constructor does not set discardFileBoId, existsFileBoIds,
     * attFileVersionsMap, perAttPeriodSysParams, attFileSchedulesMap or checkDepEmpJobDys, so they
     * stay null.
     */
    public SettleCheckEntity(
                             Map<Long, List<PerAttPeriodReport>> perAttPeriodMap,
                             Set<Long> hasPerFileId,
                             SettleTaskReqVo settleTaskReqVo,
                             Map<Long, AttStateInfoEntity> stateInfoEntityMap,
                             Map<Long, List<Tuple<Date, Date>>> hasPerFileDateData,
                             Map<Long, PerAttPeriodReport> earliestNoStoragePeriodMap,
                             Map<Long, PerAttPeriodReport> latestStoragedPeriodMap, Map<String, Boolean> totalBaseBooleanMap,
                             Map<Long, PerAttPeriodReport> latestLockedPeriodMap) {
        this.perAttPeriodMap = perAttPeriodMap;
        this.hasPerFileId = hasPerFileId;
        this.settleTaskReqVo = settleTaskReqVo;
        this.hasPerFileDateData = hasPerFileDateData;
        this.earliestNoStoragePeriodMap = earliestNoStoragePeriodMap;
        this.latestStoragedPeriodMap = latestStoragedPeriodMap;
        this.latestLockedPeriodMap = latestLockedPeriodMap;
        if (hasPerFileDateData == null) {
            this.hasPerFileDateData = Collections.emptyMap();
        }
        if (stateInfoEntityMap == null) {
            stateInfoEntityMap = Maps.newHashMapWithExpectedSize(16);
        }
        this.stateInfoEntityMap = stateInfoEntityMap;
        this.totalBaseBooleanMap = totalBaseBooleanMap;
    }

    /**
     * Starts a builder over a fresh empty entity. Unlike the full constructor, it applies no null
     * defaults.
     */
    public static Builder with() {
        return new Builder(new SettleCheckEntity());
    }

    /**
     * Each setter writes straight into the entity being built and returns the builder for
     * chaining. The protected field and constructor let subclasses reach the entity under
     * construction.
     */
    public static class Builder {
        protected SettleCheckEntity settleCheckEntity;

        protected Builder(SettleCheckEntity entity) {
            this.settleCheckEntity = entity;
        }
        public Builder perAttPeriodMap(Map<Long, List<PerAttPeriodReport>> perAttPeriodMap) {
            this.settleCheckEntity.perAttPeriodMap = perAttPeriodMap;
            return this;
        }

        public Builder earliestNoStoragePeriodMap(Map<Long, PerAttPeriodReport> earliestNoStoragePeriodMap) {
            this.settleCheckEntity.earliestNoStoragePeriodMap = earliestNoStoragePeriodMap;
            return this;
        }

        public Builder latestStoragedPeriodMap(Map<Long, PerAttPeriodReport> latestStoragedPeriodMap) {
            this.settleCheckEntity.latestStoragedPeriodMap = latestStoragedPeriodMap;
            return this;
        }

        public Builder latestLockedPeriodMap(Map<Long, PerAttPeriodReport> latestLockedPeriodMap) {
            this.settleCheckEntity.latestLockedPeriodMap = latestLockedPeriodMap;
            return this;
        }

        /**
         * Passing null here leaves stateInfoEntityMap null, with no fallback map as in the
         * constructor.
         */
        public Builder stateInfoEntityMap(Map<Long, AttStateInfoEntity> stateInfoEntityMap) {
            this.settleCheckEntity.stateInfoEntityMap = stateInfoEntityMap;
            return this;
        }

        public Builder hasPerFileId(Set<Long> hasPerFileId) {
            this.settleCheckEntity.hasPerFileId = hasPerFileId;
            return this;
        }

        public Builder discardFileBoId(Set<Long> discardFileBoId) {
            this.settleCheckEntity.discardFileBoId = discardFileBoId;
            return this;
        }

        /**
         * Null is stored as is here, unlike the constructor's empty-map default.
         */
        public Builder hasPerFileDateData(Map<Long, List<Tuple<Date, Date>>> hasPerFileDateData) {
            this.settleCheckEntity.hasPerFileDateData = hasPerFileDateData;
            return this;
        }

        public Builder totalBaseBooleanMap(Map<String, Boolean> totalBaseBooleanMap) {
            this.settleCheckEntity.totalBaseBooleanMap = totalBaseBooleanMap;
            return this;
        }

        public Builder settleTaskReqVo(SettleTaskReqVo settleTaskReqVo) {
            this.settleCheckEntity.settleTaskReqVo = settleTaskReqVo;
            return this;
        }

        public Builder existsFileBoIds(Map<Long, String> existsFileBoIds) {
            this.settleCheckEntity.existsFileBoIds = existsFileBoIds;
            return this;
        }

        public Builder attFileVersionsMap(Map<Long, List<DynamicObject>> attFileVersionsMap) {
            this.settleCheckEntity.attFileVersionsMap = attFileVersionsMap;
            return this;
        }

        public Builder perAttPeriodSysParams(PerAttPeriodSysParamVo perAttPeriodSysParams) {
            this.settleCheckEntity.perAttPeriodSysParams = perAttPeriodSysParams;
            return this;
        }

        public Builder attFileSchedulesMap(Map<Long, List<DynamicObject>> attFileSchedulesMap) {
            this.settleCheckEntity.attFileSchedulesMap = attFileSchedulesMap;
            return this;
        }

        /**
         * Hands over the entity and drops the builder's reference, so each builder yields exactly
         * one entity. A second build returns null, and any setter called afterwards throws
         * NullPointerException.
         */
        public SettleCheckEntity build() {
            SettleCheckEntity built = this.settleCheckEntity;
            this.settleCheckEntity = null;
            return built;
        }
    }

    public Map<Long, List<PerAttPeriodReport>> getPerAttPeriodMap() {
        return perAttPeriodMap;
    }

    public Set<Long> getHasPerFileId() {
        return hasPerFileId;
    }

    public SettleTaskReqVo getSettleTaskReqVo() {
        return settleTaskReqVo;
    }

    /**
     * Returns the live map. When the entity is built through the full constructor, this is never
     * null.
     */
    public Map<Long, AttStateInfoEntity> getStateInfoEntityMap() {
        return stateInfoEntityMap;
    }

    public Map<Long, List<Tuple<Date, Date>>> getHasPerFileDateData() {
        return hasPerFileDateData;
    }

    public Map<Long, PerAttPeriodReport> getEarliestNoStoragePeriodMap() {
        return earliestNoStoragePeriodMap;
    }

    public Map<Long, PerAttPeriodReport> getLatestStoragedPeriodMap() {
        return latestStoragedPeriodMap;
    }

    public Map<String, Boolean> getTotalBaseBooleanMap() {
        return totalBaseBooleanMap;
    }

    public Map<Long, PerAttPeriodReport> getLatestLockedPeriodMap() {
        return latestLockedPeriodMap;
    }

    public Set<Long> getDiscardFileBoId() {
        return discardFileBoId;
    }

    public Map<Long, String> getExistsFileBoIds() {
        return existsFileBoIds;
    }

    public Map<Long, Long> getCheckDepEmpJobDys() {
        return checkDepEmpJobDys;
    }

    /**
     * checkDepEmpJobDys has no builder setter; it is filled only here or by direct access within
     * the package.
     */
    public void setCheckDepEmpJobDys(Map<Long, Long> checkDepEmpJobDys) {
        this.checkDepEmpJobDys = checkDepEmpJobDys;
    }

    public Map<Long, List<DynamicObject>> getAttFileVersionsMap() {
        return attFileVersionsMap;
    }

    public PerAttPeriodSysParamVo getPerAttPeriodSysParams() {
        return perAttPeriodSysParams;
    }

    public Map<Long, List<DynamicObject>> getAttFileSchedulesMap() {
        return attFileSchedulesMap;
    }
}
