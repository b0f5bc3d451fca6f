/*
 * Runs the scheduled attendance calculation for the current month. It reads the chosen plan id
 * from the JSON rule parameter into "planId". It then hands off to TieTimingPreMonthTask for range
 * "1" or to TieTimingTask for range "2". Any other range runs here over the month of yesterday,
 * from its first day up to yesterday's last moment.
 */
package kd.wtc.wtte.business.timedtask;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtte.business.tietask.AbsTieTimingTask;

/**
 * 考勤当月核算定时任务，默认核算前一天所在月的月初至前一天。
 *
 */
public class TieTimingCurrentMonthTask extends AbsTieTimingTask {
	
	@Override
	public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
		// The rule value is a JSON string; only its "id" is used, and it is stored as a Long under
		// "planId" for the delegated or inherited run.
		Object planIdInfo = map.get("wtes_calculate_rule");
		if(null != planIdInfo && WTCStringUtils.isNotEmpty(planIdInfo.toString())) {
			Map<String,Object> planObj = JSONObject.parseObject(planIdInfo.toString(), Map.class);
			if(null != planObj && null != planObj.get("id")) {
				map.put("planId", Long.parseLong(planObj.get("id").toString()));
			}
		}
		Object calRange = map.get("wtes_calculate_range");
		try {
            // Concatenating with "" turns a null range into "null", so a missing range falls to
            // the default branch instead of throwing.
            if("1".equals(calRange + "")) {
            	new TieTimingPreMonthTask().execute(requestContext,map);
            }else if("2".equals(calRange + "")){
                new TieTimingTask().execute(requestContext, map);
            }else {
            	Date today = new Date();
            	// 获取前一天的最后时刻
            	Date expectEndDate = getPreDateLastTime(today);
            	// 取前一天所在月的月初作为开始日期
            	Date expectStartDate = WTCDateUtils.getBeginDayOfMonth(expectEndDate);
            	if(expectStartDate.getTime() <= expectEndDate.getTime()) {
            		// An empty parameter map is replaced with a fresh one before the dates are
            		// added.
            		if(WTCCollections.isEmpty(map)) {
            			map = Maps.newHashMapWithExpectedSize(16);
            		}
            		map.put("startdate", expectStartDate);
            		map.put("enddate", expectEndDate);
                    executeRetTaskId(requestContext, map);
            	}
            }
        } catch (KDException e) {
            // Any KDException from the delegated or inherited run is reported as one fixed
            // localized business error.
            throw new KDBizException(ResManager.loadKDString("执行核算定时任务时出现错误。",
                    "TieTimingCurrentMonthTask_0", "wtc-wtte-business", new Object[]{}));
        }
	}

	private Date getPreDateLastTime(final Date date) {
		Date preDay = WTCDateUtils.addDays(date, -1);
		return WTCDateUtils.getDayLastDate(preDay);
	}

	@Override
	protected String getClassName() {
		return this.getClass().getName();
	}

}
