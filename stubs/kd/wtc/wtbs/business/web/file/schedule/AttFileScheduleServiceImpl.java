/*
 * Stand-in for the sibling module's attendance-file schedule query over the store: the schedule
 * rows of a kind (AttFileScheduleConfig names the entity) of the given files, by file boid
 * ("attfileid"), each file's rows in order of their start date.
 */
package kd.wtc.wtbs.business.web.file.schedule;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;

public class AttFileScheduleServiceImpl {

    public static AttFileScheduleServiceImpl getInstance() {
        return WTCAppContextHelper.getBean(AttFileScheduleServiceImpl.class);
    }

    public Map<Long, List<DynamicObject>> queryAttFileSchedule(AttFileScheduleConfig config,
                                                               AttFileScheduleQueryParam param) {
        Map<Long, List<DynamicObject>> result = new LinkedHashMap<>();
        DynamicObject[] rows = new HRBaseServiceHelper(config.getEntity()).query(param.getProperties(),
                new QFilter[]{new QFilter("attfileid", "in", param.getFileBoIdSet())}, "attfileid,startdate");
        for (DynamicObject row : rows) {
            result.computeIfAbsent(row.getLong("attfileid"), k -> new ArrayList<>()).add(row);
        }
        return result;
    }
}
