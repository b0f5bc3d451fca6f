/*
 * Holds one settle sub-task's work: the task and sub-task ids, the detail rows to process, the
 * sub-task record, the shared SettleCheckEntity, and collections that processing fills in. Both
 * constructors seed the period cut map with an empty set for CUT and for NOT_CUT, so callers can
 * add ids under either key without a null check. The sub-task record is created on demand, and its
 * start time is stamped on first access.
 */
package kd.wtc.wtte.business.settle.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.constraints.NotNull;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.settle.SettleTaskDetail;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.enums.attperiod.PeriodCutTypeEnum;

public class SettleSubTaskDataEntity implements Serializable {
    private static final Log LOG = LogFactory.getLog(SettleSubTaskDataEntity.class);

    private static final long serialVersionUID = 8047764899530356917L;

    @NotNull
    private Long taskId;

    @NotNull
    private Long subTaskId;

    /**
     * 待计算的任务明细集合
     */
    @NotNull
    private List<SettleTaskDetail> settleTaskDetails;

    private List<SettleInfoEntity> settleInfoEntityList;

    /**
     * 计算子任务对象
     */
    @NotNull
    private WTCCalSubTaskEntity wtcCalSubTaskEntity;

    @NotNull
    private SettleCheckEntity settleCheckEntity;

    /**
     * Has no setter; callers add periods to the list returned by the getter.
     */
    private List<PerAttPeriod> perPeriodEntityList = Lists.newArrayListWithExpectedSize(10);

    /**
     * Only CUT and NOT_CUT are seeded. There is no setter, so the map is filled through the
     * reference the getter returns.
     */
    private Map<PeriodCutTypeEnum, Set<Long>> periodCutTypeEnumSetMap = new NullableConcurrentHashMap<>(10);
    public SettleSubTaskDataEntity() {
        this.periodCutTypeEnumSetMap.put(PeriodCutTypeEnum.CUT, Sets.newHashSetWithExpectedSize(16));
        this.periodCutTypeEnumSetMap.put(PeriodCutTypeEnum.NOT_CUT, Sets.newHashSetWithExpectedSize(16));
    }

    /**
     * A given sub-task entity is stamped with taskId and subTaskId, which changes the caller's
     * object. A null one stays null until getWtcCalSubTaskEntity creates it.
     */
    public SettleSubTaskDataEntity(Long taskId, Long subTaskId,
                                   WTCCalSubTaskEntity wtcCalSubTaskEntity, List<SettleTaskDetail> settleTaskDetails,
                                   SettleCheckEntity settleCheckEntity) {
        this.taskId = taskId;
        this.subTaskId = subTaskId;
        if (wtcCalSubTaskEntity != null) {
            this.wtcCalSubTaskEntity = wtcCalSubTaskEntity;
            this.wtcCalSubTaskEntity.setTaskId(taskId);
            this.wtcCalSubTaskEntity.setId(subTaskId);
        }

        this.settleTaskDetails = settleTaskDetails;
        this.settleCheckEntity = settleCheckEntity;
        this.periodCutTypeEnumSetMap.put(PeriodCutTypeEnum.CUT, Sets.newHashSetWithExpectedSize(16));
        this.periodCutTypeEnumSetMap.put(PeriodCutTypeEnum.NOT_CUT, Sets.newHashSetWithExpectedSize(16));
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public Long getSubTaskId() {
        return subTaskId;
    }

    public void setSubTaskId(Long subTaskId) {
        this.subTaskId = subTaskId;
    }

    public List<SettleInfoEntity> getSettleInfoEntityList() {
        return settleInfoEntityList;
    }

    public void setSettleInfoEntityList(List<SettleInfoEntity> settleInfoEntityList) {
        this.settleInfoEntityList = settleInfoEntityList;
    }

    /**
     * Not a plain getter. The first call may create the entity with the current ids, and any call
     * sets the start date to now if it is unset. So the recorded start time is the moment of first
     * access, not of construction.
     */
    public WTCCalSubTaskEntity getWtcCalSubTaskEntity() {
        if (wtcCalSubTaskEntity == null) {
            wtcCalSubTaskEntity = new WTCCalSubTaskEntity();
            wtcCalSubTaskEntity.setTaskId(taskId);
            wtcCalSubTaskEntity.setId(subTaskId);
        }
        //子任务开始处理的时间
        if (wtcCalSubTaskEntity.getStartDate() == null) {
            wtcCalSubTaskEntity.setStartDate(new Date());
        }
        return wtcCalSubTaskEntity;
    }

    /**
     * Replaces the entity without stamping the ids; the getter still fills a missing start date.
     */
    public void setWtcCalSubTaskEntity(WTCCalSubTaskEntity wtcCalSubTaskEntity) {
        this.wtcCalSubTaskEntity = wtcCalSubTaskEntity;
    }

    public List<SettleTaskDetail> getSettleTaskDetails() {
        return settleTaskDetails;
    }

    public void setSettleTaskDetails(List<SettleTaskDetail> settleTaskDetails) {
        this.settleTaskDetails = settleTaskDetails;
    }

    public SettleCheckEntity getSettleCheckEntity() {
        return settleCheckEntity;
    }

    public void setSettleCheckEntity(SettleCheckEntity settleCheckEntity) {
        this.settleCheckEntity = settleCheckEntity;
    }

    public List<PerAttPeriod> getPerPeriodEntityList() {
        return perPeriodEntityList;
    }

    public Map<PeriodCutTypeEnum, Set<Long>> getPeriodCutTypeEnumSetMap() {
        return periodCutTypeEnumSetMap;
    }
}
