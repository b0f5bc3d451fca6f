/*
 * Daily variant of the transfer executor. It supplies transfer type "0" and the attendance record
 * base and detail helpers to AbstractTransferExecutor. It also turns a date range into batches,
 * each filtered by a single owndate and a slice of employee ids. Both helpers are static, so all
 * instances share them.
 */
package kd.wtc.wtte.business.atttransfer;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 日报转储执行器
 *
 * <p>基于考勤记录报表（{@code wtte_attrecordbase} 基表 / {@code wtte_attrecorddetail} 子表），
 * 按日期范围查询数据并构造转储批次。</p>
 */
public class DailyTransferExecutor extends AbstractTransferExecutor {

    /** 考勤记录基表Helper */
    private static final HRBaseServiceHelper BASE_HELPER =
            new HRBaseServiceHelper("wtte_attrecordbase");

    /** 考勤记录子表Helper */
    private static final HRBaseServiceHelper DETAIL_HELPER =
            new HRBaseServiceHelper("wtte_attrecorddetail");

    public DailyTransferExecutor(final String flatEntityName) {
        super(flatEntityName);
    }

    @Override
    protected String getTransType() {
        return AttTransferConstants.TRANS_TYPE_DAILY;
    }

    @Override
    protected HRBaseServiceHelper getBaseHelper() {
        return BASE_HELPER;
    }

    @Override
    protected HRBaseServiceHelper getDetailHelper() {
        return DETAIL_HELPER;
    }

    /**
     * 构造批次列表
     *
     * <p><b>分批策略说明：</b>
     * <ol>
     *   <li>一次轻量查询（base表，仅取owndate和employeeid两列），在内存中按日期分组员工ID</li>
     *   <li>对每个日期的employeeid列表按{@code batchSize}拆分，每批最多batchSize条，避免IN子句过大</li>
     * </ol>
     */
    @Override
    protected List<TransferBatch> buildBatches(final Date beginDate, final Date endDate, final int batchSize) {
        // Both bounds are inclusive, so rows dated exactly beginDate or endDate are included.
        final QFilter dateFilter = new QFilter("owndate",
                ">=", beginDate).and(new QFilter("owndate",
                "<=", endDate));
        // 按日期分组员工ID（LinkedHashMap保持查询返回顺序）
        final Map<Date, List<Long>> dateGroups = new LinkedHashMap<>();
        try (DataSet dataSet = BASE_HELPER.queryDataSet(getClass().getName() + ".buildBatches",
                "owndate,employeeid", new QFilter[]{dateFilter})) {
            while (dataSet.hasNext()) {
                final Row row = dataSet.next();
                final Date owndate = row.getDate("owndate");
                final Long employeeId = row.getLong("employeeid");
                // Each row adds its employee id to the list for its date, in the order the query
                // returns them. Repeated ids within one date are kept.
                dateGroups.computeIfAbsent(owndate, k -> new ArrayList<>()).add(employeeId);
            }
        }
        // 按日期分批，超过batchSize的分片，避免IN子句过大
        final List<TransferBatch> batches = new ArrayList<>();
        for (final Map.Entry<Date, List<Long>> entry : dateGroups.entrySet()) {
            final Date date = entry.getKey();
            final List<Long> empIds = entry.getValue();
            // batchSize must be positive for this loop to advance, and dates never share a batch.
            // For example, 1,200 ids on one date with batchSize 500 give three batches of 500, 500
            // and 200.
            for (int i = 0; i < empIds.size(); i += batchSize) {
                // Copying the subList gives each filter its own list instead of a view backed by
                // empIds.
                final List<Long> subEmpIds = new ArrayList<>(empIds.subList(i, Math.min(i + batchSize, empIds.size())));
                final QFilter batchFilter = new QFilter("owndate",
                        "=", date).and(new QFilter("employeeid", "in", subEmpIds));
                batches.add(new TransferBatch(batchFilter));
            }
        }
        // A range with no matching rows yields an empty list.
        return batches;
    }
}
