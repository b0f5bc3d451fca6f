/*
 * Trims the attendance history tables in two passes, run only when at least one of the two system
 * switches is on. First, day and period rows older than the retention cutoff are bulk-deleted: day
 * rows in date-range slices, period rows in capped batches. Then, for each archive file and day or
 * period that still holds more than the allowed number of versions, the oldest surplus rows are
 * found. Their ids are gathered in the shared buffers and deleted with their detail rows in
 * batches. A log row is written only after both passes succeed.
 */
package kd.wtc.wtte.business.timedtask;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.KDDateUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * 考勤记录清理定时任务
 *
 */
public class RecordCleanTask extends AbstractTask {

    /**
     * Shared by every run; the helpers below are bound to the history entities, and their metadata
     * also supplies the database route for the raw SQL.
     */
    private static final Log LOG = LogFactory.getLog(RecordCleanTask.class);
    private static final HRBaseServiceHelper RECORD_MAIN_HELPER = new HRBaseServiceHelper("wtte_attrecordbasehis");
    private static final HRBaseServiceHelper RECORD_DETAIL_HELPER = new HRBaseServiceHelper("wtte_attrecorddetailhis");
    private static final HRBaseServiceHelper TOTAL_MAIN_HELPER = new HRBaseServiceHelper("wtte_atttotalbasehis");
    private static final HRBaseServiceHelper TOTAL_DETAIL_HELPER = new HRBaseServiceHelper("wtte_atttotaldetailhis");
    private static final HRBaseServiceHelper LOG_HELPER = new HRBaseServiceHelper("wtte_recordcleanlog");

    /**
     * Unused in the shown code; it is kept as a name only.
     */
    private static final String CHECKDAYS = "CHECKDAYS";
    private static final String MAX_HIS_VERSION = "maxhisversion";
    private static final String ATTRECORD_IDENTIFY = "checkboxfield";
    private static final String ATTTOTAL_IDENTIFY = "checkboxfield1";

    /**
     * Per-key id queries are merged this many at a time before their ids are read, so fewer result
     * sets are open at once.
     */
    private static final int UNION_MAX = 50;
    /**
     * Flush threshold for the id buffer; once it reaches this size, deleteAttRecord runs, so no IN
     * filter gets more ids.
     */
    private static final int BATCH_NUM = 999;

    // 查询每个分组的数量
    private final static String DAILY_RECORD_GROUP_SQL =
                          "SELECT subquery.fattfileid attfileid, subquery.fowndate owndate, subquery.countNum countNum FROM (" +
                          "  SELECT fattfileid, fowndate,count(*) countNum FROM t_wtte_attrecordbasehis " +
                          " where fowndate >= ?" +
                          " GROUP BY fattfileid,fowndate) AS subquery " +
                          " WHERE subquery.countNum > ?";

    // 查询排除最近的N条记录的ID
    private final static String DAILY_RECORD_QUERYID_SQL_FORMAT =
                          "select fid id, fowndate owndate from t_wtte_attrecordbasehis  twa " +
                          "where fattfileid = %d " +
                          " and  fowndate = '%s' " +
                          " order by fcreatetime asc";

    private final static String TOTAL_RECORD_GROUP_SQL =
                          "SELECT subquery.fattfileid attfileid, subquery.fperattperiodid perattperiodid, subquery.countNum countNum FROM (" +
                          "  SELECT fattfileid, fperattperiodid,count(*) countNum FROM t_wtte_atttotalbasehis where fperperiodbegindate >= ?" +
                          " GROUP BY fattfileid,fperattperiodid) AS subquery " +
                          " WHERE subquery.countNum > ?";

    // 查询排除最近的N条记录的ID
    private final static String TOTAL_RECORD_QUERYID_SQL_FORMAT =
                          "select fid id  from t_wtte_atttotalbasehis  twa where fattfileid = %d " +
                          " and  fperattperiodid = '%s' " +
                          " order by fcreatetime asc";
    private final static int ATT_RECORD = 1;
    private final static int ATT_TOTAL = 2;

    /**
     * Instance state shared by getDataAndDelete, appendDeleteIds and deleteAttRecord; each flush
     * empties it, so it is empty again between the day pass and the period pass.
     */
    private final List<Long> deleteIds = Lists.newArrayListWithExpectedSize(BATCH_NUM);
    /**
     * Own dates of queued day records; used only to narrow the detail delete for ATT_RECORD and
     * cleared together with deleteIds.
     */
    private final Set<LocalDate> deleteOwnDates = ConcurrentHashMap.newKeySet(BATCH_NUM);

    private static final String HIS_RETENTION_MONTH = "hisretentionmonth";
    private static final Integer DEFAULT_HIS_RETENTION_MONTH = 1;
    //保留版本数未配置时不按版本数清理
    private static final Integer DEFAULT_MAX_HIS_VERSION = Integer.MAX_VALUE;
    private static final String TABLE_ATTRECORD_MAIN = "wtte_attrecordbasehis";
    private static final String TABLE_ATTRECORD_DETAIL = "wtte_attrecorddetailhis";
    private static final String ATTRECORD_QUERY_FIRST_SQL = "select count(fid) countnum,min(fowndate) minowndate from t_{0} where fowndate < ?";
    private static final String ATTRECORD_DELETE_BY_RANGE_SQL = "delete from t_{0}  where fowndate >= ? and fowndate < ?";
    private static final String TABLE_ATTTOTAL_MAIN = "wtte_atttotalbasehis";
    private static final String ATTTOTAL_QUERY_ALL_SQL = "select fid id from t_wtte_atttotalbasehis where fperperiodenddate < ?";

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // Either switch being true runs cleanup for both day and period records; the two flags
        // only gate the task as a whole.
        boolean saveRecord = Boolean.TRUE.equals(SystemParamQueryUtil.getValueByAppNumAndKey("wtte", ATTRECORD_IDENTIFY));
        boolean saveTotal = Boolean.TRUE.equals(SystemParamQueryUtil.getValueByAppNumAndKey("wtte", ATTTOTAL_IDENTIFY));

        if (!saveRecord && !saveTotal) {
            return;
        }

        LOG.info("RecordCleanTask start");

        // 清理过期的历史数据
        Integer hisRetentionMonth = (Integer) SystemParamQueryUtil.getValueByAppNumAndKey(
                "wtte", HIS_RETENTION_MONTH);
        // A missing parameter falls back to keeping one month of history.
        if (null == hisRetentionMonth) {
            hisRetentionMonth = DEFAULT_HIS_RETENTION_MONTH;
        }

        // Runs before version trimming, so the grouping queries below no longer count the expired
        // rows.
        clearHistoryData(hisRetentionMonth);

        // 只保存最近N次的记录，查询记录数超过N次的考勤档案做一次删除
        Date startTime = new Date();
        Integer maxHisVersion = (Integer) SystemParamQueryUtil.getValueByAppNumAndKey("wtte", MAX_HIS_VERSION);
        if (null == maxHisVersion) {
            maxHisVersion = DEFAULT_MAX_HIS_VERSION;
        }
        // Same cutoff as clearHistoryData; the grouping SQL only looks at rows on or after it.
        LocalDate localDate = LocalDate.now().minusMonths(hisRetentionMonth);

        try {
            // 日记录分组筛选
            getDataAndDelete(maxHisVersion, DAILY_RECORD_GROUP_SQL, DAILY_RECORD_QUERYID_SQL_FORMAT, ATT_RECORD, localDate);

            // 月累计分组筛选
            getDataAndDelete(maxHisVersion, TOTAL_RECORD_GROUP_SQL, TOTAL_RECORD_QUERYID_SQL_FORMAT, ATT_TOTAL, localDate);

            // 执行完成，保存日志信息
            saveLog(startTime, maxHisVersion);
        } catch (Exception ex) {
            // Logged here and rethrown, so saveLog is skipped on failure and the scheduler still
            // sees the error.
            LOG.warn("clear record error", ex);
            throw ex;
        }

        LOG.info("RecordCleanTask end");
    }

    // 执行完成，保存日志信息
    private void saveLog(Date startTime, int maxHisVersion) {
        // Records the run window and the version limit used; it is written only on success.
        DynamicObject dy = LOG_HELPER.generateEmptyDynamicObject();
        dy.set("starttime", startTime);
        dy.set("endtime", new Date());
        dy.set("maxhisversion", maxHisVersion);
        LOG_HELPER.saveOne(dy);
    }

    /**
     * Runs the grouping query for one kind, where each row is a file plus a day or period holding
     * more than maxHisVersion rows. For each group it opens an id query limited to the oldest
     * surplus rows. It merges those queries in blocks of UNION_MAX, moves their ids into the
     * shared buffer, and deletes whatever is left at the end.
     */
    private void getDataAndDelete(int maxHisVersion, String groupSqlFormat, String queryIdSqlFormat, int type, LocalDate localDate) {
        // 根据类型获取主表实体元数据
        IDataEntityType dataEntityType = type == ATT_RECORD ?
                RECORD_MAIN_HELPER.generateEmptyDynamicObject().getDataEntityType() :
                TOTAL_MAIN_HELPER.generateEmptyDynamicObject().getDataEntityType();

        DataSet rows = null;
        DataSet unionDataSet = null;
        List<DataSet> dataSets = Lists.newArrayListWithExpectedSize(UNION_MAX);
        try {
            // The parameters are the cutoff timestamp and the version limit, which fill the date
            // filter and the countNum > ? condition.
            rows = DB.queryDataSet( this.getClass().getName() + ".dealDailyAttRecord",
                    DBRoute.of(dataEntityType.getDBRouteKey()),
                    groupSqlFormat, new Object[]{toTimestamp(localDate), maxHisVersion});

            Iterator<Row> iterator = rows.iterator();
            // index counts processed group rows; it reaches indexMax on every UNION_MAX-th row and
            // is then reset.
            int indexMax = UNION_MAX - 1;
            int index = 0;
            while (iterator.hasNext()) {
                Row row = iterator.next();
                Long attFileId = row.getLong("attfileid");
                Object groupKey = null;
                if (type == ATT_RECORD) {
                    groupKey = row.get("owndate");
                } else if (type == ATT_TOTAL) {
                    groupKey = row.get("perattperiodid");
                }

                if (null != groupKey ) {
                    // 查询排除最近的N条记录的ID
                    Integer countNum = row.getInteger("countNum");
                    // The file id and the day or period value are formatted straight into the id
                    // query text.
                    String queryIdSql = String.format(queryIdSqlFormat, attFileId, groupKey);
                    DataSet idDataSet = getTop(maxHisVersion, dataEntityType, queryIdSql, countNum);

                    // The first id query in a block becomes the union base, and later ones wait in
                    // dataSets until the block is merged.
                    if (unionDataSet == null) {
                        unionDataSet = idDataSet;
                    } else {
                        dataSets.add(idDataSet);
                    }

                    if (index == indexMax) {
                        unionDataSet = unionDataSet.union(dataSets.toArray(new DataSet[0]));
                        appendDeleteIds(unionDataSet, type);
                        unionDataSet.close();
                        // Set to -1 because the index++ below brings it back to 0 for the next
                        // block.
                        index = -1;
                        unionDataSet = null;
                        dataSets.clear();
                    }
                }

                index ++;
            }

            // A leftover block with a single query has nothing to merge, so it is read as it
            // stands.
            if (!dataSets.isEmpty() && unionDataSet != null){
                unionDataSet = unionDataSet.union(dataSets.toArray(new DataSet[0]));
            }
            appendDeleteIds(unionDataSet, type);

        } finally {
            // The per-group DataSets are closed even if the loop throws, including those already
            // merged.
            if (!dataSets.isEmpty()){
                dataSets.forEach(DataSet::close);
            }
            if (unionDataSet != null) {
                unionDataSet.close();
            }
            if (rows != null) {
                rows.close();
            }

        }

        // Flushes the ids still buffered (fewer than BATCH_NUM) after the last block.
        deleteAttRecord(type);
    }

    /**
     * The id query sorts by creation time ascending, so top keeps the oldest rows. For example,
     * countNum 7 and maxHisVersion 5 give top(2), which removes the two earliest and keeps the
     * five newest. The grouping filter countNum > maxHisVersion keeps the limit at 1 or more.
     */
    private DataSet getTop(int maxHisVersion, IDataEntityType dataEntityType, String queryIdSql, Integer countNum){
        return DB.queryDataSet( this.getClass().getName() + ".dealDailyAttRecord2",
                DBRoute.of(dataEntityType.getDBRouteKey()),
                queryIdSql).top(countNum - maxHisVersion);
    }

    /**
     * A null argument means nothing was queued for this block.
     */
    private void appendDeleteIds(DataSet unionDataSet, int type) {
        if (unionDataSet == null) { return; }
        for (Row next : unionDataSet) {
            deleteIds.add(next.getLong("id"));
            // Only the day id query selects owndate, so period rows add no dates.
            if (type == ATT_RECORD && null != next.getDate("owndate")) {
                deleteOwnDates.add(WTCDateUtils.toLocalDate(next.getDate("owndate")));
            }
            // 如果数组长度大于999，会报sql运行时异常，这里进行删除并置空。
            if (deleteIds.size() >= BATCH_NUM) {
                deleteAttRecord(type);
            }
        }
    }

    /**
     * Deletes the buffered main rows, then their detail rows matched by attmain, and for day
     * records also by the buffered own dates. Both buffers are cleared afterwards, so each id is
     * deleted once.
     */
    private void deleteAttRecord(int type) {
        if (type == ATT_RECORD) {
            RECORD_MAIN_HELPER.delete(deleteIds.toArray());
            // 删除细表
            QFilter qfilter = new QFilter("owndate", "in", deleteOwnDates);
            qfilter.and(new QFilter("attmain", "in", deleteIds));
            RECORD_DETAIL_HELPER.deleteByFilter(new QFilter[]{qfilter});
        } else if (type == ATT_TOTAL) {
            TOTAL_MAIN_HELPER.delete(deleteIds.toArray());
            // 删除细表
            TOTAL_DETAIL_HELPER.deleteByFilter(new QFilter[] {new QFilter("attmain", "in", deleteIds)});
        }
        deleteIds.clear();
        deleteOwnDates.clear();
    }

    /**
     * Timing is logged per table; the day main and detail tables are cleared by date range, and
     * the period table is cleared by batches of ids.
     */
    private void clearHistoryData(Integer hisRetentionMonth) {
        LocalDate lastDate = LocalDate.now().minusMonths(hisRetentionMonth);
        long startTime = System.currentTimeMillis();
        long nowTime = startTime;
        clearAttRecordHistoryData(lastDate, TABLE_ATTRECORD_MAIN);
        LOG.info("clearHistoryData: {} takes {} ms",TABLE_ATTRECORD_MAIN,System.currentTimeMillis()-nowTime);
        nowTime = System.currentTimeMillis();
        clearAttRecordHistoryData(lastDate, TABLE_ATTRECORD_DETAIL);
        LOG.info("clearHistoryData: {} takes {} ms",TABLE_ATTRECORD_DETAIL,System.currentTimeMillis()-nowTime);
        nowTime = System.currentTimeMillis();
        clearAttTotalHistoryData(lastDate);
        LOG.info("clearHistoryData: {} takes {} ms",TABLE_ATTTOTAL_MAIN,System.currentTimeMillis()-nowTime);
        LOG.info("clearHistoryData: all takes {} ms", System.currentTimeMillis() - startTime);
    }

    /**
     * 历史日考勤记录清理
     *
     * @param lastDate 清理截止日期（不含）
     * @param table 表的英文名（eg：wtte_attrecordbasehis）
     */
    private void clearAttRecordHistoryData(LocalDate lastDate, String table) {
        // The day main entity's route is used for both day tables, since table only changes the
        // SQL text.
        IDataEntityType dataEntityType = RECORD_MAIN_HELPER.generateEmptyDynamicObject().getDataEntityType();
        DBRoute wtcDbRoute = DBRoute.of(dataEntityType.getDBRouteKey());

        // 查询待清理记录数及最小考勤日期
        try (DataSet countAndFirstRecords = HRDBUtil.queryDataSet(this.getClass().getName()+".attRecordHistoryData", wtcDbRoute,
                MessageFormat.format(ATTRECORD_QUERY_FIRST_SQL, table),
                new Object[]{toTimestamp(lastDate)}).limit(0,1)) {

            // The aggregate returns one row, so limit(0,1) changes nothing, and hasNext only
            // guards an empty result.
            if (!countAndFirstRecords.hasNext()){
                // 没有符合条件的
                return;
            }
            Row countAndFirstRecord = countAndFirstRecords.next();
            int countNum = countAndFirstRecord.getInteger("countnum");
            Date minDate = countAndFirstRecord.getDate("minowndate");
            LOG.info("clearAttRecordHistoryData: countNum={}, minDate={}", countNum, minDate);
            // With no rows, min is null and count is 0; either ends the method, which also keeps
            // countNum from being a zero divisor below.
            if (countNum == 0 || null == minDate) {
                return;
            }

            // 初始最小考勤日期
            LocalDate firstDate = WTCDateUtils.toLocalDate(minDate);
            if (firstDate.compareTo(lastDate) >= 0) {
                // 不存在需要清理的数据
                return;
            }

            // 根据满足条件的数据条数和最大删除数，估算每次分开删除的天数
            List<Object[]> deleteParamList = Lists.newArrayListWithExpectedSize(16);
            // An inclusive day count; the +1 keeps it at least 1 when the earliest day is just
            // before the cutoff.
            long totalDays = ChronoUnit.DAYS.between(firstDate, lastDate) + 1L;
            Integer ATTRECORD_CLEAN_MAX_DELETE_NUM_ONCE = WTCAppContextHelper.getWTCParamWithProjectCompat().getInteger("kd.wtc.wtte.record.clean.attRecordMaxDeleteNumOnce", 30000);
            // Assumes rows are spread evenly over the days, so that one slice holds about the
            // configured maximum. For example, 61 days, 30000 and 60000 rows give 61*30000/60000 =
            // 30 days per slice, since the division truncates.
            long daysPerPart = totalDays * ATTRECORD_CLEAN_MAX_DELETE_NUM_ONCE / countNum;
            LOG.info("clearAttRecordHistoryData: table={}, countNum={}, maxDeleteNum={}, totalDay={}, daysPerPart={}",
                    table, countNum, ATTRECORD_CLEAN_MAX_DELETE_NUM_ONCE, totalDays, daysPerPart);
            // Dense data can drive the estimate to 0, which would stall the loop, so each slice
            // spans at least one day.
            if (daysPerPart <= 1) {
                daysPerPart = 1;
            }
            // 根据估算的每次清理的天数，分好每次的开始结束日期
            LocalDate currentDate = firstDate;
            while (currentDate.compareTo(lastDate) < 0) {
                LocalDate endDateForPart = currentDate.plusDays(daysPerPart);
                // The last slice is cut at lastDate, so no delete reaches rows on or after the
                // cutoff. With 30-day slices and lastDate 60 days after firstDate, the slices are
                // [first, first+30) and [first+30, lastDate).
                if (endDateForPart.compareTo(lastDate) >= 0) {
                    deleteParamList.add(new Object[] {toTimestamp(currentDate),toTimestamp(lastDate)});
                    break;
                } else {
                    deleteParamList.add(new Object[] {toTimestamp(currentDate),toTimestamp(endDateForPart)});
                }
                currentDate = endDateForPart;
            }
            printDeleteParamList(table, deleteParamList);

            // 按日期区间分批删除
            for (Object[] deleteParam : deleteParamList) {
                // Each slice is its own statement with a half-open [start, end) range, so adjacent
                // slices never overlap.
                HRDBUtil.execute(wtcDbRoute, MessageFormat.format(ATTRECORD_DELETE_BY_RANGE_SQL, table), deleteParam);
            }
        }
    }

    /**
     * 历史月考勤数据清理
     *
     * @param lastDate 清理截止日期（不含）
     */
    private void clearAttTotalHistoryData(LocalDate lastDate) {
        // Deletes at most the configured number of period headers per call, with their details,
        // then calls itself until the query finds none. For example, 25000 expired headers with
        // the default of 10000 take three deleting calls and a fourth that returns at once.
        IDataEntityType dataEntityType = TOTAL_MAIN_HELPER.generateEmptyDynamicObject().getDataEntityType();
        DBRoute wtcDbRoute = DBRoute.of(dataEntityType.getDBRouteKey());

        Integer ATTTOTAL_CLEAN_MAX_DELETE_NUM_ONCE = WTCAppContextHelper.getWTCParamWithProjectCompat().getInteger("kd.wtc.wtte.record.clean.attTotalMaxDeleteNumOnce", 10000);
        // 筛选出所有结束日期在lastDate之前的数据，根据最大单次删除数取topN
        try (DataSet matchRecords = HRDBUtil.queryDataSet(this.getClass().getName()+".attTotalHistoryData", wtcDbRoute,
                ATTTOTAL_QUERY_ALL_SQL,
                new Object[]{toTimestamp(lastDate)}).limit(0,ATTTOTAL_CLEAN_MAX_DELETE_NUM_ONCE)) {

            // An empty result is the only exit of the recursion.
            if (!matchRecords.hasNext()){
                // 没有符合条件的
                return;
            }

            // 取出topN的记录，进行单据级删除
            Set<Long> midList = new HashSet<>(16);
            // Collected into a Set, so a repeated id is deleted only once.
            for (Row next : matchRecords) {
                Long mid = next.getLong("id");
                midList.add(mid);
            }
            LOG.info("clearAttTotalHistoryData: midList.size {}", midList.size());
            if (WTCCollections.isNotEmpty(midList)) {
                // Headers are deleted first, then their detail rows by attmain over the same id
                // set.
                TOTAL_MAIN_HELPER.delete(midList.toArray());
                // 删除细表
                TOTAL_DETAIL_HELPER.deleteByFilter(new QFilter[] {new QFilter("attmain", "in", midList)});
                // The next call queries again and now sees only the headers that remain.
                clearAttTotalHistoryData(lastDate);
            }
        }
    }

    /**
     * Midnight at the start of the day in the system time zone, which is how dates are compared in
     * every query above.
     */
    private Timestamp toTimestamp(LocalDate localDate) {
        return Timestamp.from(localDate.atStartOfDay().atZone(KDDateUtils.getSysTimeZone().toZoneId()).toInstant());
    }

    /**
     * Logs each slice as "start,end" so the planned delete ranges can be checked before they run.
     */
    private void printDeleteParamList(String table, List<Object[]> list) {
        List<String> contents = new ArrayList<>(16);
        for (Object[] arr : list) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < arr.length; i++) {
                sb.append(arr[i]);
                if (i < arr.length -1 ) {
                    sb.append(",");
                }
            }
            contents.add(sb.toString());
        }
        LOG.info("clearAttRecordHistoryData: printDeleteParamList,table={}, size={}, deleteParamList={}",
                table, contents.size(), contents);
    }
}
