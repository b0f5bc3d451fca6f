/* Stand-in for the sibling module's task framework: the stored main task of one category. */
package kd.wtc.wtbs.business.task.repository;

import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;

public interface WTCTaskRepository {

    /** No filter beyond the task id. */
    QFilter NO_CUSTOM_CONDITION = null;

    /** Writes the task's status, dates, error cause and totals to its stored row. */
    void updateTask(WTCCalTaskEntity task);
}
