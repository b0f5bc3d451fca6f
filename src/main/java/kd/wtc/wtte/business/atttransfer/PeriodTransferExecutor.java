/*
 * Period variant of the transfer executor. It supplies transfer type "1", the cumulative
 * attendance base and detail helpers, and batches that select rows by a slice of employee ids plus
 * a period-overlap condition. One query gathers the distinct employees whose periods touch the
 * range. Each batch then repeats the overlap test, so its rows match that first query.
 */
package kd.wtc.wtte.business.atttransfer;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 期间转储执行器
 *
 * <p>基于累计考勤表（{@code wtte_atttotalbase} 基表 / {@code wtte_atttotaldetail} 子表），
 * 查询周期与日期范围有交集的记录并构造转储批次。</p>
 */
public class PeriodTransferExecutor extends AbstractTransferExecutor {

    /** 累积考勤基表Helper */
    private static final HRBaseServiceHelper BASE_HELPER =
            new HRBaseServiceHelper("wtte_atttotalbase");

    /** 累积考勤子表Helper */
    private static final HRBaseServiceHelper DETAIL_HELPER =
            new HRBaseServiceHelper("wtte_atttotaldetail");

    public PeriodTransferExecutor(final String flatEntityName) {
        super(flatEntityName);
    }

    @Override
    protected String getTransType() {
        return AttTransferConstants.TRANS_TYPE_PERIOD;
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
     *   <li>一次轻量查询（累计考勤base表，仅取employeeid列），收集所有去重员工ID</li>
     *   <li>将员工ID列表按{@code batchSize}拆分，每批最多batchSize人，避免IN子句过大</li>
     * </ol>
     * <p>每个批次的filter包含员工IN + 日期范围过滤，由查询引擎在DB层完成日期筛选。</p>
     */
    @Override
    protected List<TransferBatch> buildBatches(final Date beginDate, final Date endDate, final int batchSize) {
        // 累计考勤周期与日期范围有交集时即查出
        final QFilter dateFilter = new QFilter("perperiodbegindate",
                "<=", endDate)
                .and(new QFilter("perperiodenddate",
                        ">=", beginDate));
        // 收集所有员工ID（去重并保持插入顺序）
        final Set<Long> employeeIdSet = new LinkedHashSet<>();
        // Example of the overlap test: a period from the 1st to the 30th matches a range from the
        // 20th to the 10th of the next month. It starts before the range ends and ends after the
        // range begins.
        try (DataSet dataSet = BASE_HELPER.queryDataSet(getClass().getName() + ".buildBatches",
                "employeeid", new QFilter[]{dateFilter})) {
            while (dataSet.hasNext()) {
                final Row row = dataSet.next();
                final Long employeeId = row.getLong("employeeid");
                // Null and zero ids are dropped. The set keeps each employee once, even when they
                // have several overlapping periods.
                if (employeeId != null && employeeId != 0) {
                    employeeIdSet.add(employeeId);
                }
            }
        }
        // 按员工ID拆分批次
        final List<Long> allEmployeeIds = new ArrayList<>(employeeIdSet);
        final List<TransferBatch> batches = new ArrayList<>(10);
        // batchSize must be positive for this loop to advance. For example, 1,050 distinct
        // employees with batchSize 500 give batches of 500, 500 and 50.
        for (int i = 0; i < allEmployeeIds.size(); i += batchSize) {
            final int end = Math.min(i + batchSize, allEmployeeIds.size());
            final List<Long> subEmployeeIds = new ArrayList<>(allEmployeeIds.subList(i, end));
            // The date bounds are repeated here because the employee condition alone would also
            // match that employee's periods outside the range.
            final QFilter batchFilter = new QFilter("employeeid",
                    "in", subEmployeeIds)
                    .and(new QFilter("perperiodbegindate",
                            "<=", endDate))
                    .and(new QFilter("perperiodenddate",
                            ">=", beginDate));
            batches.add(new TransferBatch(batchFilter));
        }
        // When no period overlaps the range, the result is an empty list.
        return batches;
    }
}
