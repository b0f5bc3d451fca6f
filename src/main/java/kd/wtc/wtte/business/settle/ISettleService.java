package kd.wtc.wtte.business.settle;

import java.util.List;

import kd.wtc.wtbs.business.caltask.common.settle.SettleTaskDetail;
import kd.wtc.wtte.business.settle.entity.SettleCheckEntity;
import kd.wtc.wtte.business.settle.entity.SettleInfoEntity;
import kd.wtc.wtte.business.settle.entity.SettleSubTaskDataEntity;

/**
 * Settles the files of one settle sub-task for one settle type.
 */
public interface ISettleService {

    /** Settles every detail of the sub-task, leaving the settle infos and states in the entity. */
    void executeSettle(SettleSubTaskDataEntity settleSubTaskDataEntity);

    /** Settles one file and returns the settle infos of its changed periods (null when none). */
    List<SettleInfoEntity> executeSettleDetail(SettleTaskDetail settleTaskDetail, SettleCheckEntity settleCheckEntity);
}
