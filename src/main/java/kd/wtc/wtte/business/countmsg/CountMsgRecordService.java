/*
 * Finds the count message records of one attendance person whose assigndate lies in an inclusive
 * date range, and returns them sorted by assigndate ascending.
 */
package kd.wtc.wtte.business.countmsg;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class CountMsgRecordService {

    public static List<DynamicObject> queryCountMsgRecordId(long attPersonId, Date startDate, Date endDate) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_countmsgrecord");
        QFilter employeeQFilter = new QFilter("employee", "=", attPersonId);
        QFilter minDateQFilter = new QFilter("assigndate", ">=", startDate);
        QFilter maxDateQFilter = new QFilter("assigndate", "<=", endDate);
        // The query reads only the id and assigndate columns and applies all three filters
        // together.
        DynamicObject[] messageDys = helper.query("id,assigndate", new QFilter[] {employeeQFilter, minDateQFilter, maxDateQFilter});

        // Sorting happens in memory after the query. The comparator calls compareTo on each
        // assigndate, so every record needs a non-null date. Sorting an ordered stream is stable,
        // so records with equal dates keep their query order.
        return Arrays.stream(messageDys).sorted((dy1, dy2) -> {
            Date date1 = dy1.getDate("assigndate");
            Date date2 = dy2.getDate("assigndate");
            return date1.compareTo(date2);
        }).collect(Collectors.toList());

    }
}
