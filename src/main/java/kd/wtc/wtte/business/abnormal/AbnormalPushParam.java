/*
 * Holds the shared state of one abnormal-record push run, which the push services fill step by
 * step and read back per rule id. For each rule it keeps attendance files by file id, effective
 * date pairs by file id and plugin date ranges, next to a rule-level date range map and an
 * employee-to-file index. Flags record manual push, block retry and plugin use, and the schedule
 * id ties the run to its job. The current user's name and number and two localized strings are
 * read once at construction, from the request context, the user service and the resource manager.
 */
package kd.wtc.wtte.business.abnormal;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.tuple.Pair;

public class AbnormalPushParam {

    /**
     * 规则id下,考勤档案id与考勤档案的映射关系
     */
    private Map<Long, Map<Long, DynamicObject>> ruleAttFileBoMap;

    /**
     * key:规则id,value:生效日期范围的映射关系
     */
    private Map<Long, Map<Long, Pair<Date, Date>>> ruleAttFileEffDateMap;

    /**
     * key:规则id,value :ExPushRule
     */
    private Map<Long, DynamicObject> exPushRuleMap;

    /**
     * 异常推送规则数据范围缓存 key:规则id
     */
    private Map<Long, ExPushDataRange> dataRangeMap;

    /**
     * 插件的异常推送规则数据范围缓存 key:规则id
     */
    private Map<Long, Map<Long, ExPushDataRange>> pluginDataRangeMap;

    /**
     * 是否通过插件适用异常推送规则
     */
    private boolean existsByPlugin = false;

    /**
     * 是否通过插件接收人规则生效异常推送规则
     */
    private boolean existsByPluginReceiver = false;

    /**
     * 考勤会计锁定记录缓存
     */
    private DynamicObject blockRecord = null;

    /**
     * 员工id与考勤档案id的映射关系
     */
    private Map<Long, Set<Long>> employeeAttFileIdMap;

    /**
     * 用于手动推送时，指定推送的异常记录
     */
    private DynamicObject[] exRecordList = null;

    /**
     * 是否是手动推送
     */
    private boolean manualPush = false;

    /**
     * 是否是重推被考勤会计锁定的异常记录的定时任务
     */
    private boolean blockRetry = false;

    /**
     * 定时任务id
     */
    private Long scheduleId = null;

    /**
     * 当前操作用户 姓名
     */
    private final String currentUserName = RequestContext.get().getUserName();

    /**
     * 当前操作用户 number
     */
    private final String currentUserNumber =
            UserServiceHelper.getCurrentUser("number").getString("number");

    /**
     * 异常推送标题
     */
    private final String exMessageTitle = ResManager.loadKDString("%s的考勤异常提醒。",
            "AbnormalPushService_0",
            "wtc-wtte-business");

    /**
     * 系统本身
     */
    private final String systemMultiString = ResManager.loadKDString("系统",
            "AbnormalPushService_1",
            "wtc-wtte-business");

    /**
     * When nothing has been added yet, this returns a new empty map, and anything put into that
     * map is lost. Additions must go through addRuleAttFileBoMap, and the other map getters below
     * follow the same pattern.
     */
    public Map<Long, Map<Long, DynamicObject>> getRuleAttFileBoMap() {
        return ruleAttFileBoMap == null ? Maps.newHashMap() : ruleAttFileBoMap;
    }

    /**
     * Looks up the rule's file map first, then the file. It returns null when the rule has no
     * files or the file is not under that rule. Example: rule 5 holds files {10, 11}, so asking
     * for file 12 gives null.
     */
    public DynamicObject getAttFileBoDy(long ruleId, long attFileBoId) {
        Map<Long, DynamicObject> attFileBoMap = getRuleAttFileBoMap().get(ruleId);
        if (WTCCollections.isEmpty(attFileBoMap)) {
            return null;
        }
        return attFileBoMap.get(attFileBoId);
    }

    /**
     * Creates the outer map on first use, or while it is still empty, and replaces any earlier
     * entry for the same rule id. Files are keyed by their "id"; when two objects share an id, the
     * first one in the list is kept.
     */
    public void addRuleAttFileBoMap(long exPushRuleId,
            List<DynamicObject> attFileBoList) {
        if (WTCCollections.isEmpty(ruleAttFileBoMap)) {
            ruleAttFileBoMap = Maps.newHashMapWithExpectedSize(6);
        }
        ruleAttFileBoMap.put(exPushRuleId, attFileBoList.stream()
                .collect(Collectors.toMap(k -> k.getLong("id"), Function.identity(),
                        (first, second) -> first)));
    }

    public Map<Long, Map<Long, Pair<Date, Date>>> getRuleAttFileEffDateMap() {
        return ruleAttFileEffDateMap == null ? Maps.newHashMap() : ruleAttFileEffDateMap;
    }

    public void addRuleAttFileEffDateMap(long exPushRuleId,
            Map<Long, Pair<Date, Date>> attFileEffDateMap) {
        if (WTCCollections.isEmpty(ruleAttFileEffDateMap)) {
            ruleAttFileEffDateMap = Maps.newHashMapWithExpectedSize(6);
        }
        ruleAttFileEffDateMap.put(exPushRuleId, attFileEffDateMap);
    }

    public Map<Long, DynamicObject> getExPushRuleMap() {
        return exPushRuleMap == null ? Maps.newHashMap() : exPushRuleMap;
    }

    /**
     * Replaces the whole rule map, and when rule ids repeat the first object in the list is kept.
     * An empty list leaves an empty map, while a null list throws NullPointerException at
     * stream().
     */
    public void setExPushRule(List<DynamicObject> exPushRuleList) {
        this.exPushRuleMap = exPushRuleList.stream()
                .collect(Collectors.toMap(k -> k.getLong("id"), Function.identity(),
                        (first, second) -> first));
    }

    public Map<Long, Map<Long, ExPushDataRange>> getPluginDataRangeMap() {
        return pluginDataRangeMap == null ? Maps.newHashMap() : pluginDataRangeMap;
    }

    /**
     * The parameter shadows the field, hence the this. prefix. Each call overwrites the plugin
     * range map stored earlier for the same rule.
     */
    public void addPluginDataRangeMap(long pushRuleId,
            Map<Long, ExPushDataRange> pluginDataRangeMap) {
        if (WTCCollections.isEmpty(this.pluginDataRangeMap)) {
            this.pluginDataRangeMap = Maps.newHashMapWithExpectedSize(16);
        }
        this.pluginDataRangeMap.put(pushRuleId, pluginDataRangeMap);
    }

    public Map<Long, Set<Long>> getEmployeeAttFileIdMap() {
        return employeeAttFileIdMap == null ? Maps.newHashMap() : employeeAttFileIdMap;
    }

    /**
     * On the first call, or while the field is empty, the passed map itself is stored, not a copy.
     * Later calls merge per employee: a new employee gets a fresh HashSet copy of its ids, and an
     * existing employee has the ids added into its current set. Example: stored {1:[10]} plus
     * incoming {1:[11], 2:[20]} gives {1:[10, 11], 2:[20]}.
     */
    public void addEmployeeAttFileIdMap(Map<Long, Set<Long>> attFileIdMap) {
        if (WTCCollections.isEmpty(this.employeeAttFileIdMap)) {
            this.employeeAttFileIdMap = attFileIdMap;
        } else {
            for (Map.Entry<Long, Set<Long>> entry : attFileIdMap.entrySet()) {
                this.employeeAttFileIdMap.merge(entry.getKey(), new HashSet<>(entry.getValue()),
                        (v1set, v2set) -> {
                            v1set.addAll(v2set);
                            return v1set;
                        });
            }
        }
    }

    public Map<Long, ExPushDataRange> getDataRangeMap() {
        return dataRangeMap == null ? Maps.newHashMap() : dataRangeMap;
    }

    public void setDataRangeMap(Map<Long, ExPushDataRange> dataRangeMap) {
        this.dataRangeMap = dataRangeMap;
    }

    public boolean isExistsByPlugin() {
        return existsByPlugin;
    }

    public void setExistsByPlugin(boolean existsByPlugin) {
        this.existsByPlugin = existsByPlugin;
    }

    public DynamicObject getBlockRecord() {
        return blockRecord;
    }

    public void setBlockRecord(DynamicObject blockRecord) {
        this.blockRecord = blockRecord;
    }

    /**
     * Returns an empty array instead of null, so callers can loop over it without a null check.
     */
    public DynamicObject[] getExRecordList() {
        return exRecordList == null ? new DynamicObject[0] : exRecordList;
    }

    public void setExRecordList(DynamicObject[] exRecordList) {
        this.exRecordList = exRecordList;
    }

    public boolean isManualPush() {
        return manualPush;
    }

    public void setManualPush(boolean manualPush) {
        this.manualPush = manualPush;
    }

    public boolean isBlockRetry() {
        return blockRetry;
    }

    public void setBlockRetry(boolean blockRetry) {
        this.blockRetry = blockRetry;
    }

    public Long getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(Long scheduleId) {
        this.scheduleId = scheduleId;
    }

    public String getCurrentUserName() {
        return currentUserName;
    }

    public String getCurrentUserNumber() {
        return currentUserNumber;
    }

    /**
     * Fills the single %s placeholder of the localized title with the given name; a null name is
     * printed as "null".
     */
    public String getExMessageTitle(String name) {
        return String.format(exMessageTitle, name);
    }

    public String getSystemMultiString() {
        return systemMultiString;
    }

    public boolean isExistsByPluginReceiver() {
        return existsByPluginReceiver;
    }

    public void setExistsByPluginReceiver(boolean existsByPluginReceiver) {
        this.existsByPluginReceiver = existsByPluginReceiver;
    }

    /**
     * 获取当前用于推送的所有考勤档案的id
     *
     * @return 所有规则下的考勤档案id集合
     */
    public Set<Long> getAllAttFileBoIds() {
        // Takes the union of every rule's file id key set, so a file listed under several rules
        // appears once. Example: rule 1 has {10, 11} and rule 2 has {11, 12}, which gives {10, 11,
        // 12}.
        if (WTCCollections.isEmpty(getRuleAttFileBoMap())) {
            return Sets.newHashSet();
        }
        return getRuleAttFileBoMap().values().stream().map(Map::keySet).flatMap(Collection::stream)
                .collect(Collectors.toSet());
    }

    /**
     * Date window of one push rule: a begin and end date, an explicit list of dates, a range type,
     * and flags for Saturday, Sunday and the current day. getDateList returns a new empty list
     * when no list was set, so additions to that result are not stored.
     */
    static class ExPushDataRange {

        private Date beginDate;

        private Date endDate;

        private List<Date> dateList;

        /**
         * 推送时间范围类型
         */
        private String pushDateRangeType;

        /**
         * 推送时间范围包含周六标识
         */
        private boolean includeSaturday = false;

        /**
         * 推送时间范围包含周日标识
         */
        private boolean includeSunday = false;

        /**
         * 推送时间范围包含当天日期标识
         */
        private boolean includeCurrentDay = false;

        public Date getBeginDate() {
            return beginDate;
        }

        public void setBeginDate(Date beginDate) {
            this.beginDate = beginDate;
        }

        public Date getEndDate() {
            return endDate;
        }

        public void setEndDate(Date endDate) {
            this.endDate = endDate;
        }

        public List<Date> getDateList() {
            return dateList == null ? Lists.newArrayList() : dateList;
        }

        public void setDateList(List<Date> dateList) {
            this.dateList = dateList;
        }

        public String getPushDateRangeType() {
            return pushDateRangeType;
        }

        public void setPushDateRangeType(String pushDateRangeType) {
            this.pushDateRangeType = pushDateRangeType;
        }

        public boolean isIncludeSaturday() {
            return includeSaturday;
        }

        public void setIncludeSaturday(boolean includeSaturday) {
            this.includeSaturday = includeSaturday;
        }

        public boolean isIncludeSunday() {
            return includeSunday;
        }

        public void setIncludeSunday(boolean includeSunday) {
            this.includeSunday = includeSunday;
        }

        public boolean isIncludeCurrentDay() {
            return includeCurrentDay;
        }

        public void setIncludeCurrentDay(boolean includeCurrentDay) {
            this.includeCurrentDay = includeCurrentDay;
        }
    }

}
