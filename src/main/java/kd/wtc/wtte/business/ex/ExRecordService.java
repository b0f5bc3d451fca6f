/*
 * Enriches attendance exception list rows for display and manages the latest flag on exception
 * confirmation records. getRecordOperations picks the exception process version that is effective
 * on each row's record date and writes the matching handling bill type ids into each row.
 * getRecordOperationIds applies the same rule, attendance item first and exception attribute
 * second, to a single process entry. setTimeUnit adds a timeunit column and fills it from the
 * units of each row's origin items. For confirmations, updateConfirmRecord2Old calls
 * getToUpdateConfirmRecord2Old, which uses querySameConfirmRecord to find stored
 * wtte_exrecordconfirm records that match a new record, clears their islatest flag and saves them.
 */
package kd.wtc.wtte.business.ex;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileBusiness;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.proxy.Joiner;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtte.common.constants.ExRecordConstants;

public class ExRecordService implements ExRecordConstants {
    private static final Log LOG = LogFactory.getLog(ExRecordService.class);

    private static String SYSTEMTYPE = "wtc-wtte-formplugin";

    /**
     * Throwing here stops the class from being instantiated; every member is static.
     */
    private ExRecordService() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Built once, when the class is initialised. setTimeUnit looks labels up by AttitemUnitEnum
     * unit code, and a code that is not one of these keys gives null.
     */
    private static Map<String, String> MAP_TIMEUNIT = ImmutableMapUtil.of(
            "second", ResManager.loadKDString("秒", "ExRecordService_0", "wtc-wtte-business", new Object[0]),
            "minute", ResManager.loadKDString("分钟", "ExRecordService_1", "wtc-wtte-business", new Object[0]),
            "hour", ResManager.loadKDString("小时", "ExRecordService_2", "wtc-wtte-business", new Object[0]),
            "day", ResManager.loadKDString("天", "ExRecordService_3", "wtc-wtte-business", new Object[0]),
            "time", ResManager.loadKDString("次", "ExRecordService_4", "wtc-wtte-business", new Object[0]));
    /**
     * 获取可筛选的操作项
     * @param rows 列表行
     */
    public static void getRecordOperations(DynamicObjectCollection rows, Map<Long, List<DynamicObject>> exProcessMap) {
        // The property is registered before the recorddate check, so the exhandlebilltypeid column
        // exists on the row type even when the method returns early or fills nothing.
        DynamicObjectType dynamicObjectType = rows.getDynamicObjectType();
        dynamicObjectType.registerProperty("exhandlebilltypeid", String.class, "", false);
        // Without a recorddate property no process version can be chosen, so no row is filled.
        if (!rows.getDynamicObjectType().getProperties().containsKey("recorddate")) {
            return;
        }
        for (DynamicObject row : rows) {
            Date recordDate = row.getDate("recorddate");
            if (recordDate == null){
                continue;
            }
            // exProcessMap is keyed by the process boid and holds its history versions;
            // getHisVersionDy picks the version that applies on recordDate, so two rows with the
            // same process can resolve to different versions.
            long exProcessBoId = row.getLong("exprocessid.boid");
            List<DynamicObject> exProcessList = exProcessMap.get(exProcessBoId);
            if (CollectionUtils.isEmpty(exProcessList)) {
                continue;
            }
            DynamicObject exProcess = WTCHisServiceHelper.getHisVersionDy(recordDate,exProcessList);
            if (exProcess != null) {
                // The maps are rebuilt for each row because the version chosen for each row can
                // differ.
                Map<Long, DynamicObjectCollection> attItemMap = new HashMap<>(4);
                Map<Long, DynamicObjectCollection> attributeMap = new HashMap<>(4);
                initExProcessAction(exProcess, attItemMap, attributeMap);
                // 优先按考勤项目取处理单据类型，否则按异常属性取
                long itemId = row.getLong("attitemid.id");
                long exAttributeId = row.getLong("exattributeid.id");
                DynamicObjectCollection dynsOfAttitem = attItemMap.get(itemId);
                DynamicObjectCollection dynsOfAtttribution = attributeMap.get(exAttributeId);
                List<Long> billTypeIds = null;
                // The item always takes precedence: if item 101 maps to actions with ids 5 and 7
                // and attribute 20 maps to 9, the row gets "5,7", and the attribute is used only
                // when the item id is not positive or has no actions.
                if (itemId > 0 && CollectionUtils.isNotEmpty(dynsOfAttitem)) {
                    billTypeIds = dynsOfAttitem.stream().map(item -> item.getLong("fbasedataid_id")).collect(Collectors.toList());
                } else if (exAttributeId > 0 && CollectionUtils.isNotEmpty(dynsOfAtttribution)) {
                    billTypeIds = dynsOfAtttribution.stream().map(item -> item.getLong("fbasedataid_id")).collect(Collectors.toList());
                }

                // When neither lookup gives ids, the row keeps the registered default, an empty
                // string.
                if (CollectionUtils.isNotEmpty(billTypeIds)) {
                    row.set("exhandlebilltypeid", Joiner.on(",").join(billTypeIds));
                }
            }
        }
    }

    /**
     * Flattens entryentity so that every item id and every attribute id in a handling-type entry
     * maps to that entry's action collection; an id listed in several entries keeps the last
     * entry's actions.
     */
    private static void initExProcessAction(DynamicObject exProcess, Map<Long, DynamicObjectCollection> attItemMap, Map<Long, DynamicObjectCollection> attributeMap) {
        DynamicObjectCollection handleTypeColl = exProcess.getDynamicObjectCollection("entryentity");
        for (DynamicObject handleType : handleTypeColl) {
            DynamicObjectCollection attItems = handleType.getDynamicObjectCollection("attitem");
            for (DynamicObject attItem : attItems) {
                attItemMap.put(attItem.getLong("fbasedataid_id"), handleType.getDynamicObjectCollection("action"));
            }
            DynamicObjectCollection attributes = handleType.getDynamicObjectCollection("exattribute");
            for (DynamicObject attribute : attributes) {
                attributeMap.put(attribute.getLong("fbasedataid_id"), handleType.getDynamicObjectCollection("action"));
            }
        }
    }

    /**
     * Builds the same item and attribute maps as initExProcessAction, but from the entry passed
     * in. itemId and attributeId are unboxed for the > 0 checks, so both must be non-null. Unlike
     * getRecordOperations, only a missing map entry falls through to the attribute: an item mapped
     * to an empty action collection returns an empty list. When neither id matches, the result is
     * the empty operationIds list.
     */
    public static List<String> getRecordOperationIds(DynamicObjectCollection entry, Long itemId, Long attributeId) {
        List<String> operationIds = new ArrayList<>(4);
        Map<Long, DynamicObjectCollection> attItemMap = new HashMap<>(8);
        Map<Long, DynamicObjectCollection> attributeMap = new HashMap<>(8);
        for (DynamicObject handleType : entry) {
            DynamicObjectCollection attItems = handleType.getDynamicObjectCollection("attitem");
            for (DynamicObject attItem : attItems) {
                attItemMap.put(attItem.getLong("fbasedataid_id"), handleType.getDynamicObjectCollection("action"));
            }
            DynamicObjectCollection attributes = handleType.getDynamicObjectCollection("exattribute");
            for (DynamicObject attribute : attributes) {
                attributeMap.put(attribute.getLong("fbasedataid_id"), handleType.getDynamicObjectCollection("action"));
            }
        }
        DynamicObjectCollection dynsOfAttitem = attItemMap.get(itemId);
        DynamicObjectCollection dynsOfAtttribution = attributeMap.get(attributeId);
        if (itemId > 0 &&  dynsOfAttitem!= null) {
            // Reads the id of each action's referenced fbasedataid object, not the fbasedataid_id
            // column that getRecordOperations uses, and returns it as a string.
            return dynsOfAttitem.stream().map(dyn -> dyn.getDynamicObject("fbasedataid")).map(dyn -> String.valueOf(dyn.getLong("id"))).collect(Collectors.toList());
        } else if (attributeId >0 && dynsOfAtttribution!= null) {
            return dynsOfAtttribution.stream().map(dyn -> dyn.getDynamicObject("fbasedataid")).map(dyn -> String.valueOf(dyn.getLong("id"))).collect(Collectors.toList());
        }
        return operationIds;
    }

    /**
     * 打开考勤档案详情
     */
    public static void showAttfile(IFormPlugin plugin, String fieldName, DynamicObject exRecord, IFormView view) {
        // Only a click on the attfileid_textname field opens the detail form, and it uses the
        // attfilevid base-data id; every other field name is ignored.
        if (StringUtils.equals(fieldName, "attfileid_textname")) {
            Long attFileId = WTCDynamicObjectUtils.getBaseDataId(exRecord, "attfilevid");
            AttFileBusiness.showAttFileDetailForm(view, plugin, null, attFileId);
        }
    }

    /**
     * 填充数据表属性，以便后续赋值
     */
    public static void setColumnValueByNumber(DynamicObjectCollection rows, String number) {
        // An empty collection has no first row, so the method returns without adding anything.
        DynamicObject firstRow = WTCCollectionIndexUtil.getEleFromList(rows, 0).isPresent() ?
                WTCCollectionIndexUtil.getEleFromList(rows, 0).get() : null;
        if (firstRow == null) {
            return;
        }
        // The property is added to the first row's entity type, so only rows of that type gain the
        // column.
        DynamicSimpleProperty columnProp = new DynamicSimpleProperty();
        columnProp.setName(number);
        firstRow.getDataEntityType().getProperties().add( columnProp);
    }

    /**
     * 考勤异常记录-为数据表字段赋值
     */
    public static void setTimeUnit(DynamicObjectCollection rows) {
        LOG.info("ExRecordService_setTimeUnit rows={}", rows.size());
        // The timeunit column has to exist before row.set can write it.
        setColumnValueByNumber(rows, "timeunit");
        rows.forEach(row -> {
            DynamicPropertyCollection rowProperties = row.getDataEntityType().getProperties();
            IDataEntityProperty originItemProp = rowProperties.get("originitemvid");
            // Rows whose type has no originitemvid property are left without a unit.
            if (originItemProp != null) {
                DynamicObjectCollection collection = row.getDynamicObjectCollection("originitemvid");
                if (!collection.isEmpty()) {
                    // Collects the unit of each referenced item, with null for a missing
                    // fbasedataid. The checks then run from the finest unit to the coarsest:
                    // second, minute, hour, day, time. For example, units {hour, minute} give the
                    // minute label. If no unit matches, timeunit is left unset.
                    Set<String> units = collection.stream().map(dyn -> dyn.getDynamicObject("fbasedataid") != null ? dyn.getDynamicObject("fbasedataid").getString("unit") : null)
                            .collect(Collectors.toSet());
                    if (units.contains(AttitemUnitEnum.SECOND.getUnit())) {
                        row.set("timeunit", MAP_TIMEUNIT.get(AttitemUnitEnum.SECOND.getUnit()));
                    } else if (units.contains(AttitemUnitEnum.MINUTE.getUnit())) {
                        row.set("timeunit", MAP_TIMEUNIT.get(AttitemUnitEnum.MINUTE.getUnit()));
                    } else if (units.contains(AttitemUnitEnum.HOUR.getUnit())) {
                        row.set("timeunit", MAP_TIMEUNIT.get(AttitemUnitEnum.HOUR.getUnit()));
                    } else if (units.contains(AttitemUnitEnum.DAY.getUnit())) {
                        row.set("timeunit", MAP_TIMEUNIT.get(AttitemUnitEnum.DAY.getUnit()));
                    } else if (units.contains(AttitemUnitEnum.TIME.getUnit())) {
                        row.set("timeunit", MAP_TIMEUNIT.get(AttitemUnitEnum.TIME.getUnit()));
                    }
                }
            }
        });

    }

    /**
     * 进行确认记录的修改标识
     * @param confirmDys 考勤异常确认记录
     * @return 修改的数量
     */
    public static int updateConfirmRecord2Old(List<DynamicObject> confirmDys) {
        // The value returned is the length of the array that update returns. An empty list still
        // calls update with an empty array.
        List<DynamicObject> toUpdateDys = getToUpdateConfirmRecord2Old(confirmDys);
        HRBaseServiceHelper exConfirmService = new HRBaseServiceHelper("wtte_exrecordconfirm");
        return exConfirmService.update(toUpdateDys.toArray(new DynamicObject[0])).length;
    }

    /**
     * 获取需要修改为非最新的记录
     * @param confirmDys 考勤异常确认记录
     * @return 需要修改为非最新的记录
     */
    public static List<DynamicObject> getToUpdateConfirmRecord2Old(List<DynamicObject> confirmDys) {
        // A null or empty input gives an immutable empty list.
        if (WTCCollections.isEmpty(confirmDys)) {
            return Collections.emptyList();
        }
        // 新记录id与相同值的旧数据记录
        Map<Long, List<DynamicObject>> idAndOldConfirm = querySameConfirmRecord(confirmDys);
        // 最终保存的数据
        List<DynamicObject> oldDys = new ArrayList<>(16);
        // An old record that matches several new records is added once for each match, and each
        // time it is the same object instance from the loaded array.
        for (Map.Entry<Long, List<DynamicObject>> idAndOldDys : idAndOldConfirm.entrySet()) {
            oldDys.addAll(idAndOldDys.getValue());
        }

        for (DynamicObject oldDy : oldDys) {
            // Only the islatest field is changed here, in memory; updateConfirmRecord2Old is what
            // saves the change.
            oldDy.set("islatest", Boolean.FALSE);
        }
        return oldDys;
    }

    /**
     * 获取存在相同值的旧记录（除本身外）<br/>
     * 根据人员、日期、打卡对、考勤项目及其值 判断是否是相同值
     * @param confirmDyList 考勤异常确认记录
     * @return key-新记录id; value-和新记录有相同值的旧数据
     */
    public static Map<Long, List<DynamicObject>> querySameConfirmRecord(List<DynamicObject> confirmDyList) {
        if (WTCCollections.isEmpty(confirmDyList)) {
            return Collections.emptyMap();
        }
        // 批量构造查询条件
        Set<Long> employeeIds = confirmDyList.stream().map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy,
                "employee")).collect(Collectors.toSet());
        Set<Date> dates = confirmDyList.stream().map(dy -> dy.getDate("recorddate")).collect(Collectors.toSet());
        // Null dates are removed before the minimum and maximum are computed.
        dates = dates.stream().filter(Objects::nonNull).collect(Collectors.toSet());
        Date minDate = WTCDateUtils.getMinDate(dates.toArray(new Date[0]));
        Date maxDate = WTCDateUtils.getMaxDate(dates.toArray(new Date[0]));
        QFilter employeeQf = new QFilter("employee", "in", employeeIds);
        QFilter startDateQf = new QFilter("recorddate", ">=", minDate);
        QFilter endDateQf = new QFilter("recorddate", "<=", maxDate);

        // 获取旧数据
        HRBaseServiceHelper exConfirmService = new HRBaseServiceHelper("wtte_exrecordconfirm");
        DynamicObject[] oldRecords = exConfirmService.loadDynamicObjectArray(new QFilter[]{employeeQf, startDateQf, endDateQf});
        // key-新记录id; value-和新记录有相同值的旧数据
        Map<Long, List<DynamicObject>> result = new HashMap<>(16);

        // 对每一条新数据，都进行匹配旧数据
        for (DynamicObject newRecord : confirmDyList) {
            // The entry is created before the date check, so every new record id appears in the
            // result, with an empty list when its date is null or nothing matches.
            List<DynamicObject> oldDys = result.computeIfAbsent(newRecord.getLong("id"),
                    key -> new ArrayList<>(10));
            long employeeId = WTCDynamicObjectUtils.getBaseDataId(newRecord, "employee");
            
            long dutyDate = -1;
            // 日期为空的记录不参与匹配
            if (newRecord.getDate("recorddate") != null) {
                dutyDate = newRecord.getDate("recorddate").getTime();
            } else {
                continue;
            }
            long punchCardPairId = WTCDynamicObjectUtils.getBaseDataId(newRecord, "punchcardpair");
            long attItemId = WTCDynamicObjectUtils.getBaseDataId(newRecord, "attitemid");
            BigDecimal attItemValue = newRecord.getBigDecimal("attitemvalue");

            // 每条新数据都去对比所有旧数据
            for (DynamicObject oldRecord : oldRecords) {
                long employeeIdOld = WTCDynamicObjectUtils.getBaseDataId(oldRecord, "employee");
                long dutyDateOld = -1;
                if (newRecord.getDate("recorddate") != null) {
                    dutyDateOld = oldRecord.getDate("recorddate").getTime();
                }
                long punchCardPairIdOld = WTCDynamicObjectUtils.getBaseDataId(oldRecord, "punchcardpair");
                long attItemIdOld = WTCDynamicObjectUtils.getBaseDataId(oldRecord, "attitemid");
                BigDecimal attItemValueOld = oldRecord.getBigDecimal("attitemvalue");
                // compareTo ignores scale, so 1.0 and 1.00 match; a null value on either side
                // never matches.
                boolean matchVal = attItemValue != null && attItemValueOld != null && attItemValue.compareTo(attItemValueOld) == 0;
                // A record matches only if the employee, the exact date timestamp, the punch card
                // pair, the item and the value are all equal. The id must also differ, so a new
                // record that is already stored does not match itself.
                if (employeeId == employeeIdOld && dutyDate != -1 && dutyDate == dutyDateOld &&
                        punchCardPairId == punchCardPairIdOld && attItemId == attItemIdOld && matchVal &&
                        oldRecord.getLong("id") != newRecord.getLong("id")) {
                    oldDys.add(oldRecord);
                }
            }
        }
        return result;
    }
}
