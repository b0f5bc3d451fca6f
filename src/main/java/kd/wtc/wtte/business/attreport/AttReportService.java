/*
 * Helps the attendance analysis report turn its field settings into column groups and look up the
 * decimal accuracy of each attendance item. Item columns are keyed by the id with an apenditem_
 * prefix, and attIdApp and attIdDel add and remove that prefix. queryAttItemTypeMap removes the
 * prefix to query the items, then adds it back so its keys match the column keys of the report.
 */
package kd.wtc.wtte.business.attreport;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.annotation.SdkDeprecated;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 考勤分析报表服务类。
 */
public class AttReportService {

    /**
     * 获取报表变量
     *
     * @deprecated 废弃此函数
     */
    @SdkDeprecated
    public static String attIdApp(long attItemId) {
        // For example, item id 1001 becomes "apenditem_1001".
        return "apenditem_" + attItemId;
    }

    /**
     * 去除字符
     *
     * @deprecated 废弃此函数
     */
    @SdkDeprecated
    public static String attIdDel(String itemKey) {
        // Every occurrence of the prefix is removed; a string without it is returned unchanged.
        return itemKey.replace("apenditem_", "");
    }

    /**
     * 查询考勤项目精度MAP
     */
    public static Map<String, Integer> queryAttItemTypeMap(Map<String, String> attitemMap) {
        // Each key must leave a numeric string once the prefix is removed, or Long.valueOf throws
        // NumberFormatException; only the keys are used, not the names.
        Set<Long> attItemIds = attitemMap.keySet().stream().map(key -> Long.valueOf(attIdDel(key))).collect(Collectors.toSet());

        // Reads the id and the dataaccuracy precision of every referenced item from wtbd_attitem
        // in one query.
        DynamicObjectCollection dCollection = QueryServiceHelper.query("wtbd_attitem",
                "id,number , dataaccuracy", new QFilter[]{new QFilter("id", "in", attItemIds)});

        Map<String, Integer> map = new HashMap<>(16);
        for (DynamicObject dynamicObject : dCollection) {
            // Keys get their prefix back so callers can look up by column key; ids not found in
            // the query simply have no entry.
            map.put(attIdApp(dynamicObject.getLong("id")), dynamicObject.getInt("dataaccuracy"));
        }

        return map;
    }


    /**
     * 各map的内容。 attItemMap：考勤项目Map
     * depempJobMap：部门，员工，岗位的组合
     * columnMap: 普通的列顺序
     * wtteInfoMap：始终为空
     * perserlenMap：序列号名称
     * sortMap： 排序顺序
     * sortTypeMap： 排序类型
     */
    public static Map<String, Map<String, String>> getAttItemAndColumnMap(ReportQueryParam queryParam) {
        // fieldList must map each field to a map with fieldSourceType, number and name (plus
        // sorttype for sort-type entries).
        Map<String, Object> queryMap = (Map<String, Object>) queryParam.getCustomParam().get("fieldList");

        Map<String, String> attItemMap = Maps.newLinkedHashMapWithExpectedSize(16);
        Map<String, String> perserlenMap = Maps.newLinkedHashMapWithExpectedSize(16);
        Map<String, String> depempJobMap = Maps.newLinkedHashMapWithExpectedSize(16);
        Map<String, String> wtteInfoMap = Maps.newLinkedHashMapWithExpectedSize(16);
        Map<String, String> columnMap = Maps.newLinkedHashMapWithExpectedSize(16);
        Map<String, String> sortMap = Maps.newLinkedHashMapWithExpectedSize(16);
        Map<String, String> sortTypeMap = Maps.newLinkedHashMapWithExpectedSize(16);

        // Linked maps keep the order of fieldList, which sets the column and sort order; a
        // repeated number overwrites the name but keeps its first position.
        for (Map.Entry<String, Object> mapEntry : queryMap.entrySet()) {
            Map<String, Object> fieldInfo = (Map<String, Object>) mapEntry.getValue();
            String fieldSourceType = String.valueOf(fieldInfo.get("fieldSourceType"));
            String number = String.valueOf(fieldInfo.get("number"));
            String name = String.valueOf(fieldInfo.get("name"));
            switch (fieldSourceType) {
                case "attiem":
                    attItemMap.put(number, name);
                    break;
                case "depempjob":
                    depempJobMap.put(number, name);
                    break;
                // wtteinfo falls through to normal, so those fields become plain columns and
                // wtteInfoMap never gets an entry.
                case "wtteinfo":
                case "normal":
                    columnMap.put(number, name);
                    break;
                case "perserlen":
                    perserlenMap.put(number, name);
                    break;
                case "sort":
                    sortMap.put(number, name);
                    break;
                case "sorttype":
                    // Unlike the other groups, this one stores the entry's sorttype value instead
                    // of its name.
                    sortTypeMap.put(number, String.valueOf(fieldInfo.get("sorttype")));
                    break;
                default:
            }
        }

        // The outer keys are the same fieldSourceType strings used in the switch, so callers look
        // up each group by its source type.
        Map<String, Map<String, String>> map = Maps.newHashMapWithExpectedSize(6);
        map.put("attiem", attItemMap);
        map.put("depempjob", depempJobMap);
        map.put("wtteinfo", wtteInfoMap);
        map.put("normal", columnMap);
        map.put("perserlen", perserlenMap);
        map.put("sort", sortMap);
        map.put("sorttype", sortTypeMap);
        return map;
    }


}
