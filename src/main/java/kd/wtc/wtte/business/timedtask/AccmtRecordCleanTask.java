/*
 * Scheduled task that prunes two history tables of attendance data. One table is grouped by
 * attendance file and own date, the other by attendance file, cycle set and period number. execute
 * reads the wtte system parameters and calls clearHistoryData once per table type. When history is
 * kept, rows older than the retention window are deleted first, and then each group is capped to a
 * number of versions. Date-range deletes run as raw SQL split into day slices, while version and
 * period deletes collect ids and delete them through the helpers.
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
import kd.bos.orm.ORM;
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
 * Runs both clean-ups in sequence on one instance, so the deleteIds buffer is reused by the record
 * pass and then the total pass.
 */
public class AccmtRecordCleanTask extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(RecordCleanTask.class);
    private static final HRBaseServiceHelper ACCMT_RECORD_MAIN_HELPER = new HRBaseServiceHelper("wtte_accmtrecordhis");
    private static final HRBaseServiceHelper ACCMT_PERIOD_HELPER = new HRBaseServiceHelper("wtte_accmtperiodhis");
    // 考勤记录是否保留历史数据的参数标识
    private static final String ACCMTRECORD_IDENTIFY = "accmtrecordcheckbox";
    //考勤汇总是否保留历史数据的参数标识
    private static final String ACCMTPERIOD_IDENTIFY = "accmtperiodcheckbox";
    //保留版本数
    private static final String MAX_HIS_VERSION = "maxhisversion";
    //保留历史数据月数
    private static final String HIS_RETENTION_MONTH = "hisretentionmonth";
    //默认保留历史数据的月数(如果系统参数没有配置，默认保留一个月)
    private static final Integer DEFAULT_HIS_RETENTION_MONTH = 1;
    //保留版本数未配置时不按版本数清理
    private static final Integer DEFAULT_MAX_HIS_VERSION = Integer.MAX_VALUE;
    /**
     * Number of per-group id result sets unioned together before their ids are drained into
     * deleteIds.
     */
    private static final int UNION_MAX = 50;
    //每次删除ID的个数
    private static final int BATCH_NUM = 999;

    /**
     * Type code passed through every method to select the record history table, its helper and its
     * grouping columns.
     */
    private static final int ATT_RECORD = 1;

    /**
     * Type code for the total (period) history table.
     */
    private static final int ATT_TOTAL = 2;

    /**
     * Shared buffer of ids awaiting deletion. deleteAccmtRecord always clears it after deleting,
     * so it holds at most one batch of one type.
     */
    private final List<Long> deleteIds = Lists.newArrayListWithExpectedSize(BATCH_NUM);

    /**
     * The {0} placeholder is filled with the entity name, giving a physical table prefixed with
     * t_. The range is half-open on fowndate.
     */
    private static final String ACCMTRECORD_DELETE_BY_RANGE_SQL = "delete from t_{0}  where fowndate >= ? and fowndate < ?";

    /**
     * Returns only the attendance-file/date groups holding more rows than the bound parameter,
     * which is the version cap. This makes countNum minus the cap always positive in getTop.
     */
    private static final String ACCMT_RECORD_GROUP_SQL = "SELECT subquery.fattfileid attfileid, subquery.fowndate owndate, subquery.countNum countNum FROM (  SELECT fattfileid, fowndate,count(*) countNum FROM t_wtte_accmtrecordhis GROUP BY fattfileid,fowndate) AS subquery  WHERE subquery.countNum > ?";
    /**
     * Same as the record query, but groups by file, cycle set and period number.
     */
    private static final String ACCMT_PERIOD_GROUP_SQL = "SELECT subquery.fattfileid attfileid, subquery.fcycsetid cycsetid, subquery.fperiodnum periodnum, subquery.countNum countNum FROM (  SELECT fattfileid, fcycsetid,fperiodnum,count(*) countNum FROM t_wtte_accmtperiodhis GROUP BY fattfileid,fcycsetid,fperiodnum) AS subquery  WHERE subquery.countNum > ?";

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOG.info("AccmtRecordCleanTask start");
        Integer hisRetentionMonth = (Integer) SystemParamQueryUtil.getValueByAppNumAndKey("wtte", HIS_RETENTION_MONTH);
        if (null == hisRetentionMonth) {
            hisRetentionMonth = DEFAULT_HIS_RETENTION_MONTH;
        }
        Integer maxHisVersion = (Integer) SystemParamQueryUtil.getValueByAppNumAndKey("wtte", MAX_HIS_VERSION);
        if (null == maxHisVersion) {
            maxHisVersion = DEFAULT_MAX_HIS_VERSION;
        }

        //考勤记录表清理
        boolean saveRecord = Boolean.TRUE.equals(SystemParamQueryUtil.getValueByAppNumAndKey("wtte", ACCMTRECORD_IDENTIFY));
        // Records are cleaned fully before totals start, so deleteIds is flushed by the record
        // pass before the total pass uses it.
        clearHistoryData(hisRetentionMonth, saveRecord, maxHisVersion, ATT_RECORD);

        //考勤汇总表清理
        boolean saveTotal = Boolean.TRUE.equals(SystemParamQueryUtil.getValueByAppNumAndKey("wtte", ACCMTPERIOD_IDENTIFY));
        clearHistoryData(hisRetentionMonth, saveTotal, maxHisVersion, ATT_TOTAL);

        LOG.info("AccmtRecordCleanTask end");
    }

    /**
     * 清理历史数据
     */
    private void clearHistoryData(Integer hisRetentionMonth,
                                  boolean isSaveHistory,
                                  int maxHisVersion,
                                  int type) {
        // With history kept, age-based deletion runs first, so the version cap then only counts
        // rows inside the retention window.
        if (isSaveHistory) {
            //当前日期的几个月之前的历史数据都删除掉
            clearHistoryDataByHisRetentionMonth(hisRetentionMonth, type);
        }
        //不保留历史时只保留最近1个版本
        clearHistoryDataByMaxHistoryVersion(isSaveHistory ? maxHisVersion : 1, type);
    }

    /**
     * 当前日期的几个月之前的历史数据都删除掉
     */
    private void clearHistoryDataByHisRetentionMonth(Integer hisRetentionMonth, int type) {
        // Cut-off date, for example 1 month before today. Rows dated strictly before it are
        // removed.
        LocalDate lastDate = LocalDate.now().minusMonths(hisRetentionMonth);
        long startTime = System.currentTimeMillis();
        if (type == ATT_RECORD) {
            //考勤记录历史表按owndate分批删除
            doClearAccmtRecordHistoryDataByHisRetentionMonth(lastDate, "wtte_accmtrecordhis");
        } else if (type == ATT_TOTAL) {
            //考勤汇总历史表按accmtenddate（结束日期）分批删除
            doClearAccmtPeriodHistoryData(lastDate);
        }

        LOG.info("clearHistoryDataByHisRetentionMonth: all takes {} ms", System.currentTimeMillis() - startTime);
    }


    private void doClearAccmtRecordHistoryDataByHisRetentionMonth(LocalDate lastDate, String table) {
        DynamicObject emptyDynamicObject = ACCMT_RECORD_MAIN_HELPER.generateEmptyDynamicObject();
        IDataEntityType dataEntityType = emptyDynamicObject.getDataEntityType();
        DBRoute wtcDbRoute = DBRoute.of(dataEntityType.getDBRouteKey());
        //要删除的记录的总数及最早日期
        try (DataSet countAndFirstRecords = ORM.create().queryDataSet(getClass().getName() + ".accmtRecordHistoryData", table, "count(id) countnum,min(owndate) minowndate", new QFilter[]{new QFilter("owndate", "<", toTimestamp(lastDate))}, null, 1)) {
            if (!countAndFirstRecords.hasNext()) {
                return;
            }
            Row countAndFirstRecord = countAndFirstRecords.next();
            int countNum = countAndFirstRecord.getInteger("countnum");
            Date minDate = countAndFirstRecord.getDate("minowndate");
            LOG.info("doClearAccmtRecordHistoryDataByHisRetentionMonth: countNum={}, minDate={}", countNum, minDate);
            // count(id) over no rows yields 0 and min yields null, so either check catches an
            // empty table.
            if (countNum == 0 || null == minDate) {
                //历史数据表无数据，直接返回
                return;
            }
            LocalDate firstDate = WTCDateUtils.toLocalDate(minDate);
            if (firstDate.compareTo(lastDate) >= 0) {
                //最早的历史数据的日期都大于等于lastDate的时间了，因此不需要清理了
                return;
            }

            //最终拼接起的所有需要删除的sql参数
            List<Object[]> deleteParamList = Lists.newArrayListWithExpectedSize(16);
            // Inclusive day span. For example, a first date 99 days before lastDate gives 100.
            long totalDays = ChronoUnit.DAYS.between(firstDate, lastDate) + 1;

            // 每次最大删除记录数（可配置），默认3w条
            Integer ATTRECORD_CLEAN_MAX_DELETE_NUM_ONCE = WTCAppContextHelper.getWTCParamWithProjectCompat().getInteger("kd.wtc.wtte.record.clean.attRecordMaxDeleteNumOnce", 30000);
            // Days per slice are scaled so each slice holds roughly the configured maximum rows,
            // assuming an even spread. For example, 100 days * 30000 / 300000 rows gives 10-day
            // slices.
            long daysPerPart = totalDays * ATTRECORD_CLEAN_MAX_DELETE_NUM_ONCE / countNum;
            LOG.info("doClearAccmtRecordHistoryDataByHisRetentionMonth: table={}, countNum={}, maxDeleteNum={}, totalDay={}, daysPerPart={}", table, countNum, ATTRECORD_CLEAN_MAX_DELETE_NUM_ONCE, totalDays, daysPerPart);
            // When rows are denser than the maximum per day, the ratio drops to 0 and is raised to
            // 1 so the loop still advances.
            if (daysPerPart <= 1) {
                daysPerPart = 1L;
            }
            LocalDate currentDate = firstDate;
            //切分片段到deleteParamList去，最后一段的结束日期是lastDate，其余片段以lastDate为界限进行分割；
            for (; currentDate.compareTo(lastDate) < 0; ) {
                LocalDate endDateForPart = currentDate.plusDays(daysPerPart);
                if (endDateForPart.compareTo(lastDate) >= 0) {
                    //最后一段，结束日期设置成lastDate
                    deleteParamList.add(new Object[]{toTimestamp(currentDate), toTimestamp(lastDate)});
                    break;
                }
                deleteParamList.add(new Object[]{toTimestamp(currentDate), toTimestamp(endDateForPart)});
                currentDate = endDateForPart;
            }

            printDeleteParamList(table, deleteParamList);

            for (Object[] deleteParam : deleteParamList) {
                // Each slice is a separate statement, which keeps every delete to about the
                // configured row count.
                HRDBUtil.execute(wtcDbRoute, MessageFormat.format(ACCMTRECORD_DELETE_BY_RANGE_SQL, table), deleteParam);
            }
        }
    }


    private void doClearAccmtPeriodHistoryData(LocalDate lastDate) {
        // 每次最大删除记录数（可配置），默认1w条
        Integer ATTTOTAL_CLEAN_MAX_DELETE_NUM_ONCE = WTCAppContextHelper.getWTCParamWithProjectCompat().getInteger("kd.wtc.wtte.record.clean.attTotalMaxDeleteNumOnce", 10000);
        Set<Long> midList = new HashSet<>(16);
        //每次最多查询一批id进行删除，删除后递归继续处理剩余数据
        try (DataSet matchRecords = ORM.create().queryDataSet(getClass().getName() + ".accmtPeriodHistoryData", "wtte_accmtperiodhis", "id", new QFilter[]{new QFilter("accmtenddate", "<", toTimestamp(lastDate))}, null, ATTTOTAL_CLEAN_MAX_DELETE_NUM_ONCE)) {
            if (!matchRecords.hasNext()) {
                return;
            }

            for (Row row : matchRecords) {
                Long mid = row.getLong("id");
                midList.add(mid);
            }
        }
        LOG.info("doClearAccmtPeriodHistoryData: midList.size {}", midList.size());
        if (WTCCollections.isNotEmpty(midList)) {
            ACCMT_PERIOD_HELPER.delete(midList.toArray());
            // Recursion repeats fetch-and-delete until the query returns no rows. Because each
            // round removes the rows it fetched, the next query sees the remainder.
            doClearAccmtPeriodHistoryData(lastDate);
        }
    }

    private Timestamp toTimestamp(LocalDate localDate) {
        // Midnight of the date in the system time zone, so date comparisons in SQL align with day
        // boundaries in that zone.
        return Timestamp.from(localDate.atStartOfDay().atZone(KDDateUtils.getSysTimeZone().toZoneId()).toInstant());
    }

    private void printDeleteParamList(String table, List<Object[]> list) {
        List<String> contents = new ArrayList<>(16);
        for (Object[] arr : list) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < arr.length; i++) {
                sb.append(arr[i]);
                if (i < arr.length - 1) {
                    sb.append(",");
                }
            }
            contents.add(sb.toString());
        }
        LOG.info("doClearAccmtRecordHistoryDataByHisRetentionMonth: printDeleteParamList,table={}, size={}, deleteParamList={}", table, contents.size(), contents);
    }

    private void clearHistoryDataByMaxHistoryVersion(int maxHisVersion, int type) {
        long startTime = System.currentTimeMillis();
        if (type == ATT_RECORD) {
            doClearHistoryDataByMaxHistoryVersion(maxHisVersion, ACCMT_RECORD_GROUP_SQL, ATT_RECORD);
        } else if (type == ATT_TOTAL){
            doClearHistoryDataByMaxHistoryVersion(maxHisVersion, ACCMT_PERIOD_GROUP_SQL, ATT_TOTAL);
        }
        LOG.info("clearHistoryDataByMaxHistoryVersion: all takes {} ms", System.currentTimeMillis() - startTime);

    }

    private void doClearHistoryDataByMaxHistoryVersion(int maxHisVersion, String groupSqlFormat, int type) {
        DynamicObject emptyDynamicObject;
        if (type == ATT_RECORD) {
            emptyDynamicObject = ACCMT_RECORD_MAIN_HELPER.generateEmptyDynamicObject();
        } else {
            emptyDynamicObject = ACCMT_PERIOD_HELPER.generateEmptyDynamicObject();
        }
        IDataEntityType dataEntityType = emptyDynamicObject.getDataEntityType();
        // The grouping SQL binds maxHisVersion as its only parameter, returning only the groups
        // that exceed the cap.
        DataSet rows = DB.queryDataSet(getClass().getName() + ".dealDailyAccmtRecord", DBRoute.of(dataEntityType.getDBRouteKey()), groupSqlFormat, new Object[]{maxHisVersion});
        try (rows) {
            Iterator<Row> iterator = rows.iterator();
            DataSet unionDataSet = null;
            List<DataSet> dataSets = Lists.newArrayListWithExpectedSize(UNION_MAX);
            //每50个结果集合并一次后进行删除，避免内存占用过高
            int indexMax = UNION_MAX - 1;
            try {
                for (int index = 0; iterator.hasNext(); index++) {
                    Row row = iterator.next();
                    Long attFileId = row.getLong("attfileid");
                    Object groupKey = null;
                    Object periodNum = null;
                    if (type == ATT_RECORD) {
                        groupKey = row.get("owndate");
                    } else if (type == ATT_TOTAL){
                        groupKey = row.get("cycsetid");
                        periodNum = row.get("periodnum");
                    }

                    // Groups whose key column is null are skipped, since getTop would filter on a
                    // null value.
                    if (null == groupKey) {
                        continue;
                    }
                    Integer countNum = row.getInteger("countNum");
                    AccmtRecordTopParam topParam = new AccmtRecordTopParam();
                    topParam.setType(type);
                    topParam.setAttFileId(attFileId);
                    topParam.setGroupKey(groupKey);
                    topParam.setPeriodNum(periodNum);
                    topParam.setMaxHisVersion(maxHisVersion);
                    topParam.setCountNum(countNum);
                    // Each group yields a DataSet of its surplus oldest ids. The first becomes the
                    // union base and the rest are added to it at flush time.
                    DataSet idDataSet = getTop(topParam);
                    if (unionDataSet == null) {
                        unionDataSet = idDataSet;
                    } else {
                        dataSets.add(idDataSet);
                    }

                    //批量删除，避免最后因为数据量大而内存溢出；
                    if (index == indexMax) {
                        // Reached when index equals indexMax. The union is drained into deleteIds,
                        // which may itself trigger deletes every BATCH_NUM ids.
                        try (DataSet batchUnion = unionDataSet.union(dataSets.toArray(new DataSet[0]))) {
                            appendDeleteIds(batchUnion, type);
                        }
                        for (DataSet ds : dataSets) {
                            if (ds != null) {
                                ds.close();
                            }
                        }
                        if (unionDataSet != null) {
                            unionDataSet.close();
                        }
                        // Nulling the base and clearing the list stops the finally block from
                        // closing these sets a second time.
                        index = -1;
                        unionDataSet = null;
                        dataSets.clear();
                    }
                }

                // Handles the leftover batch. With no extra sets, the base alone is drained
                // (appendDeleteIds ignores null), otherwise the base and the extras are unioned.
                if (dataSets.isEmpty() || unionDataSet == null) {
                    appendDeleteIds(unionDataSet, type);
                    if (unionDataSet != null) {
                        unionDataSet.close();
                    }
                } else {
                    try (DataSet remainUnion = unionDataSet.union(dataSets.toArray(new DataSet[0]))) {
                        appendDeleteIds(remainUnion, type);
                    }
                    for (DataSet ds : dataSets) {
                        if (ds != null) {
                            ds.close();
                        }
                    }
                    if (unionDataSet != null) {
                        unionDataSet.close();
                    }
                }

                // Deletes any ids below BATCH_NUM left in the buffer, so every pass ends with
                // deleteIds empty.
                deleteAccmtRecord(type);
            } finally {
                for (DataSet ds : dataSets) {
                    if (ds != null) {
                        ds.close();
                    }
                }
                if (unionDataSet != null) {
                    unionDataSet.close();
                }
            }
        }
    }


    /**
     * 查需要删除的记录的id
     */
    private DataSet getTop(AccmtRecordTopParam param) {
        int type = param.getType();
        Long attFileId = param.getAttFileId();
        Object groupKey = param.getGroupKey();
        Object periodNum = param.getPeriodNum();
        int maxHisVersion = param.getMaxHisVersion();
        Integer countNum = param.getCountNum();
        String table = null;
        String selectFields = null;
        QFilter[] qFilters = new QFilter[2];
        if (type == ATT_RECORD) {
            table = "wtte_accmtrecordhis";
            selectFields = "id";
            qFilters = new QFilter[]{new QFilter("attfileid", "=", attFileId), new QFilter("owndate", "=", groupKey)};
        } else if (type == ATT_TOTAL){
            table = "wtte_accmtperiodhis";
            selectFields = "id";
            qFilters = new QFilter[]{new QFilter("attfileid", "=", attFileId), new QFilter("cycsetid", "=", groupKey), new QFilter("periodnum", "=", periodNum)};
        }
        // Oldest-first by createtime, limited to the surplus. For example, 5 rows with a cap of 2
        // returns the 3 oldest ids and keeps the newest 2.
        return ORM.create().queryDataSet(getClass().getName() + ".dealDailyAccmtRecord2", table,
                selectFields, qFilters, "createtime asc", countNum - maxHisVersion);
    }

    /**
     * 将需要删除的记录的id添加待删除列表
     */
    private void appendDeleteIds(DataSet unionDataSet, int type) {
        if (unionDataSet == null) {
            return;
        }
        try (DataSet ds = unionDataSet) {
            for (Row next : ds) {
                deleteIds.add(next.getLong("id"));
                // Deletes as soon as the buffer reaches 999 ids, so one call never passes more
                // than BATCH_NUM ids to the helper.
                if (deleteIds.size() >= BATCH_NUM) {
                    deleteAccmtRecord(type);
                }
            }
        }
    }

    /**
     * 删除清理的实体数据
     **/
    private void deleteAccmtRecord(int type) {
        if (WTCCollections.isEmpty(deleteIds)) {
            return;
        }
        //删除
        if (type == ATT_RECORD) {
            ACCMT_RECORD_MAIN_HELPER.delete(deleteIds.toArray());
        } else if (type == ATT_TOTAL){
            ACCMT_PERIOD_HELPER.delete(deleteIds.toArray());
        }

        // Clearing after the delete lets the same list be refilled for the next batch or the next
        // type.
        deleteIds.clear();
    }
}
