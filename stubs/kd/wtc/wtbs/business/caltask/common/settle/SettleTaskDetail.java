/* Stand-in for the sibling module's settle task detail: a task detail handed to the settle task's shard. */
package kd.wtc.wtbs.business.caltask.common.settle;

import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;

public class SettleTaskDetail extends WTCCalTaskDetailEntity {

    /** This detail as a plain task detail, for the framework's detail updates. */
    public WTCCalTaskDetailEntity getWTCCalTaskDetailEntity() {
        return this;
    }
}
