/* Stand-in for the sibling module's standard calculation task request: the request bean that sharding takes. */
package kd.wtc.wtbs.business.caltask.common;

import kd.wtc.wtbs.business.task.common.WTCTaskRequest;

public class WTCTaskRequestStd extends WTCTaskRequest {

    private static final long serialVersionUID = 1L;
}
