/*
 * Stand-in for the sibling module's matching of imported bill rows to attendance files: each row's
 * employee number and date select, from the store's wtp_attfilebase versions, the file of that
 * employee whose version is in force on the date (bsed to bsled, no bsled: open); the row's file
 * field gets that file (its boid as "id", and its number). Rows without a match keep no file.
 */
package kd.wtc.wtbs.business.bill;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BillImportMatchAttFileService {

    private static final Log LOG = LogFactory.getLog(BillImportMatchAttFileService.class);

    private final String personNumberKey;
    private final String dateKey;
    private final String attFileKey;
    private final String billName;

    public BillImportMatchAttFileService(String personNumberKey, String dateKey, String attFileKey, String billName) {
        this.personNumberKey = personNumberKey;
        this.dateKey = dateKey;
        this.attFileKey = attFileKey;
        this.billName = billName;
    }

    /** Fills the file field of each row in place; filter, when given, limits the files further. */
    public void setSourceDataAttFileNum(JSONArray rows, QFilter filter) {
        Set<String> numbers = new HashSet<>();
        for (int i = 0; i < rows.size(); i++) {
            String number = rows.getJSONObject(i).getString(personNumberKey);
            if (number != null) {
                numbers.add(number);
            }
        }
        if (numbers.isEmpty()) {
            return;
        }
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("employee.empnumber", "in", numbers));
        if (filter != null) {
            filters.add(filter);
        }
        DynamicObject[] versions = new HRBaseServiceHelper("wtp_attfilebase").queryOriginalArray(
                "boid,number,employee.empnumber,bsed,bsled", filters.toArray(new QFilter[0]));
        int matched = 0;
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            String number = row.getString(personNumberKey);
            Date date = row.getDate(dateKey);
            if (number == null || date == null) {
                continue;
            }
            for (DynamicObject version : versions) {
                Date bsed = version.getDate("bsed");
                Date bsled = version.getDate("bsled");
                if (number.equals(version.getString("employee.empnumber")) && bsed != null && !date.before(bsed)
                        && (bsled == null || !date.after(bsled))) {
                    row.put(attFileKey, new JSONObject().fluentPut("id", version.getLong("boid"))
                            .fluentPut("number", version.getString("number")));
                    matched++;
                    break;
                }
            }
        }
        LOG.info("{}: {} of {} rows matched to attendance files", billName, matched, rows.size());
    }
}
