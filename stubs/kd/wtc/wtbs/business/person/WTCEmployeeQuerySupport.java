/*
 * Stand-in for the sibling module's employee queries over the store: employees (hrpi_employee:
 * boid, number, name, user), their direct superiors (hrpi_empsuperior: employee, superior,
 * startdate, enddate) and their service records (hrpi_perserlen: employee, assignment, ...).
 */
package kd.wtc.wtbs.business.person;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class WTCEmployeeQuerySupport {

    private WTCEmployeeQuerySupport() {
    }

    /** The direct superiors of each employee on the date, by employee id; employees without one are absent. */
    public static Map<Long, List<DirectSuperiorDto>> queryDirectSuperior(Set<Long> employeeIds, Date date) {
        if (employeeIds == null || employeeIds.isEmpty()) {
            return Collections.emptyMap();
        }
        QFilter inForce = new QFilter("employee", "in", employeeIds)
                .and(new QFilter("startdate", "<=", date))
                .and(new QFilter("enddate", ">=", date).or(new QFilter("enddate", "is null", null)));
        Map<Long, List<DirectSuperiorDto>> result = new HashMap<>();
        for (DynamicObject row : new HRBaseServiceHelper("hrpi_empsuperior")
                .queryOriginalCollection("employee,superior", new QFilter[]{inForce}, "id")) {
            result.computeIfAbsent(row.getLong("employee"), k -> new ArrayList<>())
                    .add(new DirectSuperiorDto(row.getLong("superior")));
        }
        return result;
    }

    /** The user id of each employee (by employee boid) that has a user. */
    public static Map<Long, Long> queryUserIdMapByEmployeeBoIds(Set<Long> employeeBoIds) {
        if (employeeBoIds == null || employeeBoIds.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<Long, Long> result = new HashMap<>();
        for (DynamicObject row : new HRBaseServiceHelper("hrpi_employee").queryOriginalCollection("boid,user",
                new QFilter[]{new QFilter("boid", "in", employeeBoIds), new QFilter("user", "!=", 0L)})) {
            result.put(row.getLong("boid"), row.getLong("user"));
        }
        return result;
    }

    /** The service records of the employees with the given fields, narrowed by the filter when there is one. */
    public static DynamicObject[] queryPerserlens(String properties, Set<Long> employeeIds, QFilter filter) {
        QFilter byEmployee = new QFilter("employee", "in", employeeIds);
        QFilter[] filters = filter == null ? new QFilter[]{byEmployee} : new QFilter[]{byEmployee, filter};
        return new HRBaseServiceHelper("hrpi_perserlen").queryOriginalArray(properties, filters);
    }
}
