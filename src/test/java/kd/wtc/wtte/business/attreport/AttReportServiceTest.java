/*
 * Checks two static helpers of AttReportService: how the report's custom "fieldList" parameter is
 * split into per-source column maps, and how item columns are mapped to the integer values that
 * queryAttItemTypeMap reads from the data ReportFixture.reset loads.
 */
package kd.wtc.wtte.business.attreport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.entity.report.ReportQueryParam;
import kd.wtc.wtte.business.viewcalsteps.ReportFixture;

class AttReportServiceTest {

    /**
     * Builds one field entry in the shape the report parameter holds; every entry carries "desc"
     * as its sort type so the sorttype group has a known value.
     */
    private static Map<String, Object> field(String source, String number, String name) {
        Map<String, Object> field = new LinkedHashMap<>();
        field.put("fieldSourceType", source);
        field.put("number", number);
        field.put("name", name);
        field.put("sorttype", "desc");
        return field;
    }

    @Test
    void fieldListIsSplitIntoColumnGroupsInItsOrder() {
        // A LinkedHashMap keeps insertion order, which the attiem assertion depends on.
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("f1", field("normal", "owndate", "Date"));
        fields.put("f2", field("attiem", "apenditem_10062", "Leave"));
        fields.put("f3", field("wtteinfo", "attstatus", "Status"));
        fields.put("f4", field("attiem", "apenditem_10061", "Overtime"));
        fields.put("f5", field("sorttype", "owndate", "Date"));
        fields.put("f6", field("depempjob", "dept", "Dept"));
        ReportQueryParam param = new ReportQueryParam();
        param.getCustomParam().put("fieldList", fields);

        Map<String, Map<String, String>> groups = AttReportService.getAttItemAndColumnMap(param);
        // Items keep the order of fieldList, not of their numbers: 10062 was added first and so
        // comes before 10061.
        assertEquals(List.of("apenditem_10062", "apenditem_10061"), List.copyOf(groups.get("attiem").keySet()));
        // The wtteinfo field lands in the normal group next to the normal one, while the wtteinfo
        // group itself is present but empty.
        assertEquals(Map.of("owndate", "Date", "attstatus", "Status"), groups.get("normal"));
        assertEquals(Map.of(), groups.get("wtteinfo"));
        // A sorttype entry maps its number to its sort type rather than to its name.
        assertEquals(Map.of("owndate", "desc"), groups.get("sorttype"));
        assertEquals(Map.of("dept", "Dept"), groups.get("depempjob"));
    }

    @Test
    void itemAccuracyIsKeyedByTheItemColumn() {
        // reset loads the item rows; apenditem_10999 has no match there and is dropped from the
        // result.
        ReportFixture.reset();
        Map<String, String> items = new LinkedHashMap<>();
        items.put("apenditem_10061", "Overtime");
        items.put("apenditem_10062", "Leave");
        items.put("apenditem_10999", "Gone");
        assertEquals(Map.of("apenditem_10061", 2, "apenditem_10062", 4), AttReportService.queryAttItemTypeMap(items));
    }
}
