package kd.wtc.wtte.business.settle.entity;

import java.io.Serializable;
import java.util.Date;

import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/**
 * One file's attendance state during a settlement: the state read from the attendance module,
 * the dates that the settlement moves in it (which mark it for saving) and the task detail that
 * moved them.
 */
public class AttStateInfoEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private final AttStateInfoBO attStateInfoBO;
    private boolean update;
    private Long settleDetailTaskId;

    public AttStateInfoEntity(AttStateInfoBO attStateInfoBO) {
        this.attStateInfoBO = attStateInfoBO;
    }

    public AttStateInfoBO getAttStateInfoBO() {
        return attStateInfoBO;
    }

    /** Whether the settlement changed the state, so that it is saved and logged. */
    public boolean isUpdate() {
        return update;
    }

    public Long getSettleDetailTaskId() {
        return settleDetailTaskId;
    }

    public void setSettleDetailTaskId(Long settleDetailTaskId) {
        this.settleDetailTaskId = settleDetailTaskId;
    }

    public void setLockTo(Date lockTo) {
        attStateInfoBO.setLockTo(lockTo);
        update = true;
    }

    public void setStorageTo(Date storageTo) {
        attStateInfoBO.setStorageTo(storageTo);
        update = true;
    }

    public void setFrozenStartDate(Date frozenStartDate) {
        attStateInfoBO.setFrozenStartDate(frozenStartDate);
        update = true;
    }

    public void setFrozenEndDate(Date frozenEndDate) {
        attStateInfoBO.setFronzenEnDate(frozenEndDate);
        update = true;
    }
}
