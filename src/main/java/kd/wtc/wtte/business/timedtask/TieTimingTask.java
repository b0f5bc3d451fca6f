/*
 * Runs the attendance calculation for the previous day as a timed job. It puts yesterday's bounds
 * into the parameter map as startdate and enddate, then starts the run through the base class.
 */
package kd.wtc.wtte.business.timedtask;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtte.business.tietask.AbsTieTimingTask;

/**
 * 考勤核算定时任务，核算前一天：from the start of yesterday to its last moment.
 */
public class TieTimingTask extends AbsTieTimingTask {

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // A null map is replaced. A given one is changed in place, and any startdate or enddate it
        // held is overwritten.
        Map<String, Object> paramMap = map == null ? new HashMap<>(16) : map;
        // Stepping back from now crosses month and year ends on its own, and getZeroDate then
        // moves the start to midnight.
        Date yesterday = WTCDateUtils.addDays(new Date(), -1);
        paramMap.put("startdate", WTCDateUtils.getZeroDate(yesterday));
        paramMap.put("enddate", WTCDateUtils.getDayLastDate(yesterday));
        executeRetTaskId(requestContext, paramMap);
    }
}
