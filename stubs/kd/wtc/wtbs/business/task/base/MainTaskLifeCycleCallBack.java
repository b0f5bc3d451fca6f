/*
 * Stand-in for the sibling module's task framework: the callback fired when a main task ends. The
 * request parameters of the ending task are held for the callback's thread in reqParamsHolder.
 */
package kd.wtc.wtbs.business.task.base;

import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.task.common.WTCTaskStatus;

public interface MainTaskLifeCycleCallBack {

    ThreadLocal<Map<String, Object>> reqParamsHolder = new ThreadLocal<>();

    void onMainTaskEnd(long taskId, String category, WTCTaskStatus status, List<Long> subTaskIds);
}
