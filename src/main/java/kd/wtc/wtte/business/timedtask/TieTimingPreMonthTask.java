/*
 * Runs the attendance calculation for last month as a timed job. It works out the month's bounds
 * from the current date, puts them into the parameter map as startdate and enddate, and starts the
 * run through the base class.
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
 * 考勤上月核算定时任务：the whole previous month, from its first day to the last moment of its
 * last day.
 */
public class TieTimingPreMonthTask extends AbsTieTimingTask {

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // A null map is replaced. A given map is changed in place, and any startdate or enddate it
        // held is overwritten.
        Map<String, Object> paramMap = map == null ? new HashMap<>(16) : map;
        Date startOfThisMonth = WTCDateUtils.getBeginDayOfMonth(new Date());
        // One day back from this month's first day always lands in the previous month, even across
        // a year: run in January, it gives the last day of December of the year before.
        Date lastDayOfPreMonth = WTCDateUtils.addDays(startOfThisMonth, -1);
        paramMap.put("startdate", WTCDateUtils.getBeginDayOfMonth(lastDayOfPreMonth));
        paramMap.put("enddate", WTCDateUtils.getDayLastDate(lastDayOfPreMonth));
        executeRetTaskId(requestContext, paramMap);
    }
}
