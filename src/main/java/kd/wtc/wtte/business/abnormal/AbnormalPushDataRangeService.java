/*
 * Works out, for each abnormal push rule, the window of dates whose attendance data is pushed, and
 * which employees and attendance file versions each rule covers, writing the results into the
 * shared AbnormalPushParam. initExPushReceiverType and initExPushDateRange must run first, because
 * they set the plugin flags that initAbnormalPushPersonRange reads to choose the query fields and
 * whether to collect current versions. The per-rule ranges and the employee-to-version map then
 * become query filters through getQueryDateRangeFilter and getQueryAttFileRangeFilter.
 * initExPushDateRangeByPlugin runs last, since it needs both the range map and the rule-to-file
 * map filled earlier.
 */
package kd.wtc.wtte.business.abnormal;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.personfilter.PersonFilterServiceImpl;
import kd.wtc.wtbs.business.plugin.PluginServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.time.StopWatch;
import kd.wtc.wtbs.common.util.third.tuple.MutablePair;
import kd.wtc.wtbs.common.util.third.tuple.Pair;
import kd.wtc.wtp.business.abnormalpush.IAbnormalPushDateRange;

/**
 * 异常推送数据范围解析处理
 */
public class AbnormalPushDataRangeService {

    /**
     * Logs plugin date parse failures and the time spent in initExPushDateRangeByPlugin.
     */
    private static final Log LOG = LogFactory.getLog(AbnormalPushDataRangeService.class);

    /**
     * 根据自然月解析获取推送数据范围
     *
     * @param exPushRule 异常推送规则
     * @return AbnormalPushParam.ExPushDataRange
     */
    public static AbnormalPushParam.ExPushDataRange getPushDateRangeByMonth(DynamicObject exPushRule) {
        // A month flag of "A" moves that end back one month from today, and any other value keeps
        // the current month. The day value then picks the day inside that month.
        String startMonth = exPushRule.getString("startmonth");
        String startDays = exPushRule.getString("startdays");
        String endMonth = exPushRule.getString("endmonth");
        String endDays = exPushRule.getString("enddays");

        LocalDate startDate = LocalDate.now();
        LocalDate endDate = LocalDate.now();

        if ("A".equals(startMonth)) {
            startDate = startDate.minusMonths(1);
        }
        if ("A".equals(endMonth)) {
            endDate = endDate.minusMonths(1);
        }

        // Only the month of the shifted date survives, because its day is replaced here. Example:
        // today in March, startmonth "A" with startdays "1", and endmonth not "A" with enddays
        // "29", gives February 1st through March 31st.
        startDate = getSelectedMonthDay(startDate, startDays);
        endDate = getSelectedMonthDay(endDate, endDays);

        AbnormalPushParam.ExPushDataRange dataRange = new AbnormalPushParam.ExPushDataRange();
        dataRange.setBeginDate(WTCDateUtils.toDate(startDate));
        dataRange.setEndDate(WTCDateUtils.toDate(endDate));
        // "A" matches the pushdatarange value that selects this method in initExPushDateRange.
        dataRange.setPushDateRangeType("A");
        return dataRange;
    }
    
    /**
     * "29" stands for the month's last day, which is 28, 29, 30 or 31 as the month requires. Any
     * other value is parsed as a day number. A number larger than the month has, such as 30 in
     * February, makes withDayOfMonth throw DateTimeException. A non-numeric or null value makes
     * parseInt throw NumberFormatException.
     */
    private static LocalDate getSelectedMonthDay(LocalDate date, String selectDays) {
        if ("29".equals(selectDays)) {
            // 取本月最后一天
            date = date.withDayOfMonth(date.lengthOfMonth());
        } else {
            // 取选定的日期
            date = date.withDayOfMonth(Integer.parseInt(selectDays));
        }
        return date;
    }

    /**
     * 根据自然周解析获取推送数据范围
     *
     * @param exPushRule 异常推送规则
     * @return AbnormalPushParam.ExPushDataRange
     */
    public static AbnormalPushParam.ExPushDataRange getPushDateRangeByWeek(DynamicObject exPushRule) {
        // A week type of "A" moves that end back one week from today, and the week value names the
        // weekday within that week.
        String startWeekType = exPushRule.getString("startweektype");
        String startWeek = exPushRule.getString("startweek");
        String endWeekType = exPushRule.getString("endweektype");
        String endWeek = exPushRule.getString("endweek");

        LocalDate startDate = LocalDate.now();
        LocalDate endDate = LocalDate.now();

        if ("A".equals(startWeekType)) {
            startDate = startDate.minusWeeks(1);
        }
        if ("A".equals(endWeekType)) {
            endDate = endDate.minusWeeks(1);
        }
        // 规则中 1 表示周日、2-7 表示周一至周六，转换为java的DayOfWeek对应的int值（1-7）
        int startWeekInt = Integer.parseInt(startWeek);
        // The pre-decrement maps rule values to ISO numbers: 1 becomes 0 and then 7 (Sunday), 2
        // becomes 1 (Monday) and 7 becomes 6 (Saturday). Any value outside 1 to 7 is still out of
        // range after the decrement, so DayOfWeek.of throws DateTimeException.
        startWeekInt = --startWeekInt == 0 ? 7 : startWeekInt;
        int endWeekInt = Integer.parseInt(endWeek);
        endWeekInt = --endWeekInt == 0 ? 7 : endWeekInt;

        // with(DayOfWeek) moves within the Monday-to-Sunday week that holds the date, so Sunday is
        // that week's last day. If today is Wednesday and the start value is 1, the begin date is
        // the coming Sunday, not the one before.
        startDate = startDate.with(DayOfWeek.of(startWeekInt));
        endDate = endDate.with(DayOfWeek.of(endWeekInt));

        AbnormalPushParam.ExPushDataRange dataRange = new AbnormalPushParam.ExPushDataRange();
        dataRange.setBeginDate(WTCDateUtils.toDate(startDate));
        dataRange.setEndDate(WTCDateUtils.toDate(endDate));
        // "B" matches the pushdatarange value for week-based rules.
        dataRange.setPushDateRangeType("B");
        return dataRange;
    }

    /**
     * 根据工作日解析获取推送数据范围
     *
     * @param exPushRule 异常推送规则
     * @return AbnormalPushParam.ExPushDataRange
     */
    public static AbnormalPushParam.ExPushDataRange getPushDateRangeByDay(DynamicObject exPushRule) {
        // stepdays is the number of dates to collect. Saturdays and Sundays count toward it only
        // when their include flag is set.
        int stepDays = exPushRule.getInt("stepdays");
        boolean includeDay = exPushRule.getBoolean("includeday");
        boolean includeSat = exPushRule.getBoolean("includesat");
        boolean includeSun = exPushRule.getBoolean("includesun");

        LocalDate startDate = LocalDate.now();
        List<Date> dateList = new ArrayList<>(stepDays);

        // Today is added whatever weekday it is, and it counts toward stepDays.
        if (includeDay) {
            // 包含当天
            dateList.add(WTCDateUtils.toDate(startDate));
        }

        // 从前一天开始往前推
        do {
            // The loop body always runs at least once, so one earlier day is examined even when
            // today already fills stepDays; stepDays 1 with includeday set can yield two dates.
            // Only the day of the week is checked. Example: today Monday, stepDays 3, no weekends:
            // Sunday and Saturday are skipped, then Friday, Thursday and Wednesday are taken.
            startDate = startDate.minusDays(1);
            if (startDate.getDayOfWeek() == DayOfWeek.SATURDAY) {
                // 周六
                if (includeSat) {
                    dateList.add(WTCDateUtils.toDate(startDate));
                }
            } else if (startDate.getDayOfWeek() == DayOfWeek.SUNDAY) {
                // 周天
                if (includeSun) {
                    dateList.add(WTCDateUtils.toDate(startDate));
                }
            } else {
                // 其它日期
                dateList.add(WTCDateUtils.toDate(startDate));
            }

        } while (dateList.size() < stepDays);

        // 升序排列
        Collections.sort(dateList);

        // Dates were gathered newest first after today, so the sort above puts the earliest first,
        // and begin and end are the first and last elements. The full list is kept because
        // excluded weekends can leave gaps inside that span.
        AbnormalPushParam.ExPushDataRange dataRange = new AbnormalPushParam.ExPushDataRange();
        dataRange.setBeginDate(dateList.get(0));
        dataRange.setEndDate(dateList.get(dateList.size() - 1));
        dataRange.setDateList(dateList);
        dataRange.setIncludeSaturday(includeSat);
        dataRange.setIncludeSunday(includeSun);
        dataRange.setIncludeCurrentDay(includeDay);
        dataRange.setPushDateRangeType("C");
        return dataRange;
    }

    /**
     * 自定义插件方式获取推送数据范围
     *
     * @param exPushRule  异常推送规则
     * @param blockRecord 推送阻止记录实体
     * @return AbnormalPushParam.ExPushDataRange
     */
    public static AbnormalPushParam.ExPushDataRange getPushDateRangeByPlugin(DynamicObject exPushRule, DynamicObject blockRecord
            , DynamicObject attFile) {
        // 优先取阻止记录设置
        long pluginId = exPushRule.getLong("datarange.id");
        // A block record that has a datarange property overrides the rule's plugin id. Otherwise
        // the rule's datarange.id is used.
        if (blockRecord != null && blockRecord.containsProperty("datarange")) {
            pluginId = blockRecord.getLong("datarange.id");
        }
        // The plugin is looked up by id as an IAbnormalPushDateRange and asked for the dates of
        // this one attendance file under this rule, returned as strings.
        IAbnormalPushDateRange abnormalPushDateRange = (IAbnormalPushDateRange) PluginServiceHelper.getPluginObject(IAbnormalPushDateRange.class, pluginId);
        List<String> dateStrList = abnormalPushDateRange.getDateRange(attFile, exPushRule);

        // 字符串转Date
        List<Date> dateList = new ArrayList<>(dateStrList.size());
        // Any unparseable string aborts the whole call: the cause is logged and a KDBizException
        // naming the yyyy-MM-dd format is thrown, so no partial list is returned.
        try {
            for (String dateStr : dateStrList) {
                dateList.add(WTCDateUtils.parseDate(dateStr, "yyyy-MM-dd"));
            }
        } catch (Exception ex) {
            LOG.warn("getPushDateRangeByPlugin fail", ex);
            throw new KDBizException("Date format fail,please use format:yyyy-MM-dd");
        }

        // 升序排列
        Collections.sort(dateList);

        // After the sort above, begin and end are the earliest and latest returned dates. An empty
        // plugin result gives the file no range, so none of its records match.
        if (dateList.isEmpty()) {
            return null;
        }
        AbnormalPushParam.ExPushDataRange dataRange = new AbnormalPushParam.ExPushDataRange();
        dataRange.setBeginDate(dateList.get(0));
        dataRange.setEndDate(dateList.get(dateList.size() - 1));
        dataRange.setDateList(dateList);
        dataRange.setPushDateRangeType("D");
        return dataRange;
    }

    /**
     * 初始化异常推送数据范围参数
     *
     * @param pushParam 异常推送参数
     */
    public static void initExPushDateRange(AbnormalPushParam pushParam) {
        // Builds a fresh range map keyed by rule id and hands it to pushParam at the end. A rule
        // whose pushdatarange is not A, B, C or D gets no entry. With no rules the method returns
        // early and sets no map.
        Map<Long, DynamicObject> exPushRuleMap = pushParam.getExPushRuleMap();
        if (WTCCollections.isEmpty(exPushRuleMap)) {
            return;
        }

        List<DynamicObject> ruleList = Lists.newArrayList(exPushRuleMap.values());
        Map<Long, AbnormalPushParam.ExPushDataRange> dataRangeMap = Maps.newHashMapWithExpectedSize(ruleList.size());
        for (DynamicObject pushRuleDy : ruleList) {
            long exPushRuleId = pushRuleDy.getLong("id");
            String pushDateRangeType = pushRuleDy.getString("pushdatarange");
            if ("A".equals(pushDateRangeType)) {
                // 自然月
                dataRangeMap.put(exPushRuleId, getPushDateRangeByMonth(pushRuleDy));
                continue;
            }

            if ("B".equals(pushDateRangeType)) {
                // 自然周
                dataRangeMap.put(exPushRuleId, getPushDateRangeByWeek(pushRuleDy));
                continue;
            }

            if ("C".equals(pushDateRangeType)) {
                // 工作日
                dataRangeMap.put(exPushRuleId, getPushDateRangeByDay(pushRuleDy));
                continue;
            }

            if ("D".equals(pushDateRangeType)) {
                // 标志为要按插件，后面处理
                pushParam.setExistsByPlugin(true);
                // 自定义插件
                AbnormalPushParam.ExPushDataRange pushDateRangeByPlugin = new AbnormalPushParam.ExPushDataRange();
                // For plugin rules a placeholder of type D is stored, from 180 days before today
                // to today; initExPushDateRangeByPlugin later computes the ranges per attendance
                // file. The existsByPlugin flag set above makes the attendance file queries load
                // all fields and collect current versions.
                LocalDate endDate = LocalDate.now();
                LocalDate beginDate = endDate.minusDays(180);
                pushDateRangeByPlugin.setBeginDate(WTCDateUtils.toDate(beginDate));
                pushDateRangeByPlugin.setEndDate(WTCDateUtils.toDate(endDate));
                pushDateRangeByPlugin.setPushDateRangeType("D");
                dataRangeMap.put(exPushRuleId, pushDateRangeByPlugin);
            }
        }

        pushParam.setDataRangeMap(dataRangeMap);
    }

    /**
     * 获取异常考勤or员工考勤档案查询日期范围条件
     *
     * @param pushParam 异常推送参数
     * @return 返回异常考勤或考勤档案日期范围过滤条件
     */
    public static QFilter getQueryDateRangeFilter(AbnormalPushParam pushParam) {
        // Merges all rule ranges into one envelope, taking the earliest begin and the latest end.
        // Example: one rule covering the 1st to 31st of last month and one covering the last three
        // workdays give a filter from last month's 1st to the later of the two ends. Returns null
        // when no ranges exist, so callers must allow for a missing filter.
        Map<Long, AbnormalPushParam.ExPushDataRange> dataRangeMap = pushParam.getDataRangeMap();
        if (WTCCollections.isEmpty(dataRangeMap)) {
            return null;
        }

        Date beginDate = null;
        Date endDate = null;
        for (AbnormalPushParam.ExPushDataRange dataRange : dataRangeMap.values()) {
            if (beginDate == null || dataRange.getBeginDate().before(beginDate)) {
                beginDate = dataRange.getBeginDate();
            }

            if (endDate == null || dataRange.getEndDate().after(endDate)) {
                endDate = dataRange.getEndDate();
            }
        }

        // Both bounds on recorddate are inclusive.
        QFilter filter = new QFilter("recorddate", ">=", beginDate);
        filter.and("recorddate", "<=", endDate);
        return filter;
    }

    
    /**
     * 根据推送接收人范围筛选，获取对应考勤档案和员工id等
     *
     * @param pushParam 异常推送参数
     */
    public static void initAbnormalPushPersonRange(Set<Long> employeeIdSet, AbnormalPushParam pushParam) {
        // employeeIdSet is the candidate employee set passed to the person filter for every rule.
        // With no rules or no candidates, nothing is written to pushParam.
        Map<Long, DynamicObject> exPushRuleMap = pushParam.getExPushRuleMap();
        if (WTCCollections.isEmpty(exPushRuleMap)) {
            return;
        }

        List<DynamicObject> ruleList = Lists.newArrayList(exPushRuleMap.values());
        if (WTCCollections.isEmpty(employeeIdSet) || WTCCollections.isEmpty(ruleList)) {
            return;
        }

        //生效人员ruleId,employeeIds
        Map<Long, Set<Long>> employeeIdMap = Maps.newHashMapWithExpectedSize(ruleList.size());
        //生效考勤档案ruleId,versionIds
        Map<Long, Set<Long>> attFileVIdMap = Maps.newHashMapWithExpectedSize(ruleList.size());
        //生效考勤档案ruleId,boIds
        Map<Long, Set<Long>> attFileBoIdMap = Maps.newHashMapWithExpectedSize(ruleList.size());

        for (DynamicObject exPushRuleDy : ruleList) {
            long exPushRuleId = exPushRuleDy.getLong("id");
            //获取员工和考勤档案范围
            Map<String, Object> filterInfo = PersonFilterServiceImpl.getInstance().getFilterInfo(exPushRuleId,
                "wtp_expushrule", employeeIdSet);
            // The filter result is read by the keys "employee", "attfile" and "attFileBoids". Each
            // value is used only when it is a Set, so a missing key leaves the rule out of that
            // map. Employee and version sets are copied into new sets, while the bo id set is
            // stored as returned.
            Object employee = filterInfo.get("employee");
            if(employee instanceof Set){
                Set<Long> employeeIds = (Set<Long>)employee;
                employeeIdMap.put(exPushRuleId, Sets.newHashSet(employeeIds));
            }
            
            Object attFileVersion = filterInfo.get("attfile");
            if(attFileVersion instanceof Set){
                Set<Long> attFileVIds = (Set<Long>)attFileVersion;
                attFileVIdMap.put(exPushRuleId, Sets.newHashSet(attFileVIds));
            }

            Object attFileBoId = filterInfo.get("attFileBoids");
            if(attFileBoId instanceof Set){
                Set<Long> attFileBoIdSet = (Set<Long>)attFileBoId;
                attFileBoIdMap.put(exPushRuleId, attFileBoIdSet);
            }
        }

        // 查询推送规则接收人范围对应的考勤档案
        if (WTCCollections.isNotEmpty(employeeIdMap)) {
            // Both branches can run for the same rules, and each passes its results to pushParam's
            // add methods.
            initAttFileInfoByEmployee(employeeIdMap, pushParam);
        }

        if (WTCCollections.isNotEmpty(attFileBoIdMap)) {
            initAttFileInfoByAttFileBoId(attFileBoIdMap, attFileVIdMap, pushParam);
        }
    }

    /**
     * 按考勤档案范围查询员工考勤档案信息
     *
     * @param attFileBoIdMap 考勤档案范围筛选
     * @param attFileVIdMap 考勤档案版本范围筛选
     * @param pushParam 异常推送参数
     */
    private static void initAttFileInfoByAttFileBoId(Map<Long, Set<Long>> attFileBoIdMap,
                                                     Map<Long, Set<Long>> attFileVIdMap,
                                                     AbnormalPushParam pushParam) {

        //存在插件设置推送接收人或推送数据
        boolean isByPlugin = pushParam.isExistsByPluginReceiver() || pushParam.isExistsByPlugin();
        // One query covers the bo ids of all rules together, and each rule then filters the shared
        // result.
        List<DynamicObject> attFiles = queryAttFiles(null, attFileBoIdMap, isByPlugin);

        Map<Long, Set<Long>> employeeAttFileVIdMap = Maps.newHashMapWithExpectedSize(16);
        if (WTCCollections.isNotEmpty(attFiles)) {
            Long exPushRuleId;
            Set<Long> attFileBoIds;
            // Every queried file is examined for every rule; attFileBoIds only sizes the
            // collections.
            for (Map.Entry<Long, Set<Long>> entry : attFileBoIdMap.entrySet()) {
                exPushRuleId = entry.getKey();
                attFileBoIds = entry.getValue();

                Map<Long, Pair<Date, Date>> allAttFileEffDateMap = Maps.newHashMapWithExpectedSize(attFileBoIds.size());
                List<DynamicObject> attFileBos = Lists.newArrayListWithExpectedSize(attFileBoIds.size());
                // attFileVIds is null when the filter gave no version set for this rule, and then
                // no file passes the version check below.
                Set<Long> attFileVIds = attFileVIdMap.get(exPushRuleId);

                //根据规则设置的考勤档案和员工考勤档案范围，筛选出对应考勤档案版本数据
                for (DynamicObject attFile : attFiles) {
                    //存在插件设置推送接收人或推送数据时，当前版本考勤档案单独收集
                    //其他情况则根据规则设置的考勤档案版本范围判断
                    if(isByPlugin){
                        // iscurrentversion is read only when isByPlugin is true, which is also the
                        // only case in which queryAttFiles requests more than the short field
                        // list. Current versions go into attFileBos and skip the version check, so
                        // they are not added to the employee map or the date map.
                        boolean isCurrentVersion = attFile.getBoolean("iscurrentversion");
                        if(isCurrentVersion){
                            attFileBos.add(attFile);
                            continue;
                        }
                    }

                    long attFileVId = attFile.getLong("id");
                    // Without plugins attFileBos stays empty. Only files whose version id is in
                    // the rule's version set are recorded: under their employee, and with their
                    // bsed/bsled effective dates keyed by version id.
                    if (WTCCollections.isNotEmpty(attFileVIds) && attFileVIds.contains(attFileVId)) {
                        long employeeId = WTCDynamicObjectUtils.getBaseDataId(attFile, "employee");
                        employeeAttFileVIdMap.computeIfAbsent(employeeId, k -> Sets.newHashSetWithExpectedSize(1))
                                              .add(attFileVId);
                        allAttFileEffDateMap.put(attFileVId, new MutablePair<>(attFile.getDate("bsed"),
                                attFile.getDate("bsled")));
                    }
                }

                //规则-考勤档案
                pushParam.addRuleAttFileBoMap(exPushRuleId, attFileBos);
                //考勤档案生效日期范围
                pushParam.addRuleAttFileEffDateMap(exPushRuleId, allAttFileEffDateMap);
            }
        }
        // Called even when the query found nothing, in which case the map is empty.
        pushParam.addEmployeeAttFileIdMap(employeeAttFileVIdMap);
    }

    /**
     * 按员工范围查询员工考勤档案信息
     *
     * @param employeeIdMap 推送接收人范围筛选
     * @param pushParam 异常推送参数
     */
    private static void initAttFileInfoByEmployee(Map<Long, Set<Long>> employeeIdMap, AbnormalPushParam pushParam) {
        //存在插件设置推送接收人或推送数据
        boolean isByPlugin = pushParam.isExistsByPluginReceiver() || pushParam.isExistsByPlugin();
        // Works like the bo id path but is keyed by employees. No per-rule version set applies
        // here, so every file not collected as a current version is mapped for every rule in
        // employeeIdMap.
        List<DynamicObject> attFiles = queryAttFiles(employeeIdMap, null, isByPlugin);

        Map<Long, Set<Long>> employeeAttFileVIdMap = Maps.newHashMapWithExpectedSize(16);
        if (WTCCollections.isNotEmpty(attFiles)) {
            Long exPushRuleId;
            Set<Long> employeeIds;
            for (Map.Entry<Long, Set<Long>> entry : employeeIdMap.entrySet()) {
                exPushRuleId = entry.getKey();
                employeeIds = entry.getValue();

                //规则-考勤档案版本
                List<DynamicObject> attFileBos = Lists.newArrayListWithExpectedSize(employeeIds.size());
                Map<Long, Pair<Date, Date>> allAttFileEffDateMap = Maps.newHashMapWithExpectedSize(employeeIds.size());
                for (DynamicObject attFile : attFiles) {
                    //存在插件设置推送接收人或推送数据时，当前版本考勤档案单独收集
                    if(isByPlugin){
                        boolean isCurrentVersion = attFile.getBoolean("iscurrentversion");
                        if(isCurrentVersion){
                            attFileBos.add(attFile);
                            continue;
                        }
                    }

                    long employeeId = WTCDynamicObjectUtils.getBaseDataId(attFile, "employee");
                    long attFileVId = attFile.getLong("id");
                    // The employee-to-version map is shared across rules, so a version seen under
                    // several rules is stored once.
                    employeeAttFileVIdMap.computeIfAbsent(employeeId, k -> Sets.newHashSetWithExpectedSize(16))
                                          .add(attFileVId);
                    allAttFileEffDateMap.put(attFileVId, new MutablePair<>(attFile.getDate("bsed")
                            , attFile.getDate("bsled")));
                }

                pushParam.addRuleAttFileBoMap(exPushRuleId, attFileBos);
                pushParam.addRuleAttFileEffDateMap(exPushRuleId, allAttFileEffDateMap);
            }
        }

        pushParam.addEmployeeAttFileIdMap(employeeAttFileVIdMap);
    }

    private static List<DynamicObject> queryAttFiles(Map<Long, Set<Long>> employeeIdMap, Map<Long, Set<Long>> attFileBoIdMap, boolean isExistsByPlugin) {
        // Returns an empty list when neither map holds ids, so no attendance file query runs
        // without an id condition.
        if(WTCCollections.isEmpty(employeeIdMap) && WTCCollections.isEmpty(attFileBoIdMap)){
            return Lists.newArrayList();
        }

        // getDataIds gives null for a missing map, so only the dimension the caller supplied,
        // employees or bo ids, carries ids.
        Set<Long> employeeIds = getDataIds(employeeIdMap);
        Set<Long> attFileBoIds = getDataIds(attFileBoIdMap);
        if(WTCCollections.isEmpty(employeeIds) && WTCCollections.isEmpty(attFileBoIds)){
            return Lists.newArrayList();
        }

        // Authorization checks are off, and status and current-version are passed as null.
        // Filtering by version id happens afterwards in the callers.
        AttFileQueryParam queryParam = new AttFileQueryParam(false);
        queryParam.setAttStatus(null);
        queryParam.setAuthCheck(false);
        queryParam.setBeCurrent(null);
        queryParam.setEmployeeSetIds(employeeIds);
        queryParam.setSetBoIds(attFileBoIds);

        // The short list holds the fields read when no plugin is involved: the version id, the
        // effective dates and the employee.
        String queryProp = "id,boid,bsed,bsled,employee";
        queryParam.setProperties(queryProp);
        //存在插件设置推送接收人或推送数据时查询全部字段
        if(isExistsByPlugin){
            queryParam.setProperties("");
        }
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
    }

    /**
     * Flattens all rules' id sets into one deduplicated set. Returns null, not an empty set, for a
     * null or empty map.
     */
    private static Set<Long> getDataIds(Map<Long, Set<Long>> dataIdMap) {
        if(WTCCollections.isEmpty(dataIdMap)){
            return null;
        }
        Set<Long> dataIds = Sets.newHashSetWithExpectedSize(16);
        for (Map.Entry<Long, Set<Long>> entry : dataIdMap.entrySet()) {
            dataIds.addAll(entry.getValue());
        }
        return dataIds;
    }

    /**
     * 获取异常考勤or员工考勤档案查询员工和对应考勤档案id范围条件
     *
     * @param pushParam 异常推送参数
     * @return java.util.List<kd.bos.orm.query.QFilter>
     */
    public static List<QFilter> getQueryAttFileRangeFilter(AbnormalPushParam pushParam) {
        // Returns an empty list when no employee was mapped to a version, so the caller runs no
        // query.
        Map<Long, Set<Long>> employeeAttFileIdMap = pushParam.getEmployeeAttFileIdMap();
        if (WTCCollections.isEmpty(employeeAttFileIdMap)) {
            return Lists.newArrayList();
        }

        //分批查询一次1w条
        Set<Long> employeeIds = employeeAttFileIdMap.keySet();
        int size = employeeIds.size();
        int batchSize = 10000;

        List<Long> employeeIdList = Lists.newArrayList(employeeIds);
        // size / batchSize + 1 sublists are cut from the employee list. Example: 25000 employees
        // give sublists of 10000, 10000 and 5000. Exactly 20000 also gives three, the last one
        // empty, which produces a filter with an empty id set.
        List<List<Long>> batches = IntStream.range(0, size / batchSize + 1)
                .mapToObj(i -> employeeIdList.subList(i * batchSize, Math.min((i + 1) * batchSize, size)))
                .collect(Collectors.toList());

        List<QFilter> qFilters = new ArrayList<>(batches.size());
        Set<Long> attFileVIds;
        for (List<Long> batch : batches) {
            attFileVIds = getAttFileVIdsByEmployeeBatch(batch, employeeAttFileIdMap);
            // Each batch becomes its own "attfilevid in" filter, so one in-list holds the versions
            // of at most 10000 employees.
            qFilters.add(new QFilter("attfilevid", "in", attFileVIds));
        }

        return qFilters;
    }

    /**
     * 获取批量员工下的考勤档案id
     *
     * @param employeeIds 批量员工id
     * @param employeeAttFileIdMap 员工考勤档案id映射
     * @return java.util.Set<java.lang.Long>
     */
    private static Set<Long> getAttFileVIdsByEmployeeBatch(List<Long> employeeIds, Map<Long, Set<Long>> employeeAttFileIdMap) {
        //批量员工下考勤档案范围
        Set<Long> attFileVIds = Sets.newHashSetWithExpectedSize(employeeIds.size());
        // Batches come from the map's own key set, so get finds a set for every employee here, and
        // overlapping sets merge into one.
        for (Long employeeId : employeeIds) {
            attFileVIds.addAll(employeeAttFileIdMap.get(employeeId));
        }
        return attFileVIds;
    }

    /**
     * 自定义插件方式初始推送数据范围
     *
     * @param pushParam 异常推送参数
     */
    public static void initExPushDateRangeByPlugin(AbnormalPushParam pushParam) {
        // Pairs each rule's range entry with the files collected for that rule. For a rule of type
        // "D", the plugin is called once per file, and the result is keyed by that file's boid.
        LOG.info("initExPushDateRangeByPlugin start");
        StopWatch stopWatch = StopWatch.createStarted();
        Map<Long, AbnormalPushParam.ExPushDataRange> dataRangeMap = pushParam.getDataRangeMap();
        Map<Long, Map<Long, DynamicObject>> ruleAttFileBoMap = pushParam.getRuleAttFileBoMap();
        
        // Without ranges or collected files the method returns before the end log, so no timing is
        // written.
        if (WTCCollections.isEmpty(dataRangeMap) || WTCCollections.isEmpty(ruleAttFileBoMap)) {
            return;
        }

        Map<Long, DynamicObject> exPushRuleMap = pushParam.getExPushRuleMap();
        //规则-考勤档案-时间范围
        for (Map.Entry<Long, AbnormalPushParam.ExPushDataRange> entry : dataRangeMap.entrySet()) {
            Map<Long, DynamicObject> attFileBoMap = ruleAttFileBoMap.get(entry.getKey());
            //规则-考勤档案-时间范围--插件
            //自定义插件方式获取推送数据范围，按考勤档案
            if (WTCCollections.isEmpty(attFileBoMap)) {
                // Rules with no collected files get no plugin map at all.
                continue;
            }
            Map<Long, AbnormalPushParam.ExPushDataRange> exPushDataRangePluginMap = Maps.newHashMapWithExpectedSize(attFileBoMap.size());

            //自定义插件
            AbnormalPushParam.ExPushDataRange exPushDataRange = entry.getValue();
            String pushDateRangeType = exPushDataRange.getPushDateRangeType();
            // Only type "D" calls the plugin; any other type still gets an empty map recorded
            // below. A "D" rule missing from the rule map is skipped without one.
            if("D".equals(pushDateRangeType)){
                //获取规则
                DynamicObject exPushRule = exPushRuleMap.get(entry.getKey());
                if(exPushRule == null){
                    continue;
                }

                for (DynamicObject attFileBoDy : attFileBoMap.values()) {
                    // Each call looks up the plugin again, and the block record's datarange can
                    // override the rule's plugin. A KDBizException from a bad date stops the whole
                    // loop.
                    AbnormalPushParam.ExPushDataRange pushDateRangeByPlugin = getPushDateRangeByPlugin(exPushRule, pushParam.getBlockRecord(), attFileBoDy);
                    // Files with the same boid overwrite each other, so one range is kept per
                    // boid.
                    exPushDataRangePluginMap.put(attFileBoDy.getLong("boid"), pushDateRangeByPlugin);
                }
            }

            //规则-时间范围--插件
            pushParam.addPluginDataRangeMap(entry.getKey(), exPushDataRangePluginMap);
        }
        stopWatch.stop();
        LOG.info("initExPushDateRangeByPlugin end,cost time:{}", stopWatch.getTime());
    }

    /**
    * 优先使用自定义插件方式选择推送接收者
    *
    * @param pushParam 异常推送参数
    */
    public static void initExPushReceiverType(AbnormalPushParam pushParam) {
        // Sets existsByPluginReceiver as soon as any recipient row of any rule contains "C", and
        // stops scanning at that point. The flag is never cleared here, and it must be set before
        // initAbnormalPushPersonRange reads it.
        Map<Long, DynamicObject> exPushRuleMap = pushParam.getExPushRuleMap();
        if (WTCCollections.isEmpty(exPushRuleMap)) {
            return;
        }
        List<DynamicObject> ruleList = Lists.newArrayList(exPushRuleMap.values());
        
        //循环判断是否存在插件形式选择推送接收者
        for (DynamicObject pushRuleDy : ruleList) {
            DynamicObjectCollection pussetEntityCollection = pushRuleDy.getDynamicObjectCollection("pussetentity");
            for (DynamicObject pussetEntityDy : pussetEntityCollection) {
                String recipient = pussetEntityDy.getString("recipient");
                if (recipient.contains("C")) {
                    pushParam.setExistsByPluginReceiver(true);
                    return;
                }
            }
        }
    }
}
