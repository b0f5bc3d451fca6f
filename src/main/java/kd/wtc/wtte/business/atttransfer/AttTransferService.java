/*
 * Runs the daily scheme and then the period scheme, each recorded as a task row. Both scheme
 * configurations are loaded first; if either one is missing, nothing runs. A distributed lock and
 * a check for running tasks keep two runs from overlapping. For each scheme, the released item and
 * main entries become the mappings and base fields handed to a new executor. The executor's result
 * then decides the task's final status and counts.
 */
package kd.wtc.wtte.business.atttransfer;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtp.business.attrecordtrans.AttRecordTransService;
import kd.wtc.wtp.common.attrecordtrans.ItemEntryVO;
import kd.wtc.wtp.common.attrecordtrans.MainEntryVO;
import kd.wtc.wtp.common.attrecordtrans.TransConfVO;

/**
 * <h1>考勤记录转置服务（转置类型路由入口）</h1>
 * <p>持有分布式锁后检查运行中任务，再依次执行每日转置与期间转置，避免并发重复执行</p>
 * <p>转置类型枚举：TRANS_TYPE_DAILY="0"（每日转置），TRANS_TYPE_PERIOD="1"（期间转置）</p>
 */
public class AttTransferService {

    private static final Log LOG = LogFactory.getLog(AttTransferService.class);

    /**
     * Both helpers are static and shared by all instances. Task rows written here are also what
     * hasRunningTask reads.
     */
    private static final HRBaseServiceHelper TASK_HELPER = new HRBaseServiceHelper(AbstractTransferExecutor.PAGE_WTTE_ATTTRANSTASK);
    private static final HRBaseServiceHelper TRANSCONF_HELPER = new HRBaseServiceHelper("wtp_attrecordtransconf");

    /**
     * 执行转置入口：锁拿取 + hasRunningTask 检查在锁内完成，
     * 之后依次执行每日转置方案与期间转置方案
     *
     * @param beginDate          开始日期
     * @param endDate            结束日期
     * @param triggerType        触发类型（透传至 task.source）
     * @param schemeDailyNumber  每日转置方案编码
     * @param schemePeriodNumber 期间转置方案编码
     */
    public void execute(Date beginDate, Date endDate, String triggerType,
                        String schemeDailyNumber, String schemePeriodNumber) {
        LOG.info("AttTransferService.execute start: beginDate={}, endDate={}, triggerType={}, "
                        + "schemeDailyNumber={}, schemePeriodNumber={}",
                beginDate, endDate, triggerType, schemeDailyNumber, schemePeriodNumber);

        // Configs are loaded before taking the lock. A missing daily or period config skips both
        // schemes, not just the one that is missing.
        Optional<TransConfVO> dailyConf = loadTransConf(schemeDailyNumber);
        Optional<TransConfVO> periodConf = loadTransConf(schemePeriodNumber);
        if (!dailyConf.isPresent()) {
            LOG.warn("AttTransferService: daily transConf not found or not published, skip execution");
            return;
        }
        if (!periodConf.isPresent()) {
            LOG.warn("AttTransferService: period transConf not found or not published, skip execution");
            return;
        }

        // tryLock is not retried. When the lock is held elsewhere, this run simply returns.
        try (DLock dLock = DLock.create(AttTransferConstants.LOCK_KEY).fastMode()) {
            if (!dLock.tryLock()) {
                LOG.warn("AttTransferService: failed to acquire lock [{}], skip execution",
                        AttTransferConstants.LOCK_KEY);
                return;
            }
            try {
                // The check happens while holding the lock, so two callers cannot both pass it and
                // start tasks. Any task still in RUNNING status, of either type, blocks the whole
                // run.
                if (hasRunningTask()) {
                    LOG.warn("AttTransferService: already has a running task under lock, skip execution");
                    return;
                }
                // The batch size is read once and used by both schemes.
                int batchSize = getBatchSize();

                // The daily scheme always runs before the period scheme. Each scheme number
                // doubles as the flat entity name given to its executor.
                executeOneScheme(new SchemeContext(AttTransferConstants.TRANS_TYPE_DAILY, triggerType,
                        beginDate, endDate, dailyConf.get()), schemeDailyNumber,
                        batchSize, n -> new DailyTransferExecutor(n));
                executeOneScheme(new SchemeContext(AttTransferConstants.TRANS_TYPE_PERIOD, triggerType,
                        beginDate, endDate, periodConf.get()), schemePeriodNumber,
                        batchSize, n -> new PeriodTransferExecutor(n));
                LOG.info("AttTransferService.execute completed");
            } finally {
                dLock.unlock();
            }
        }
    }

    /**
     * 单 scheme 独立执行：创建 task → 执行转置 → 按结果更新 task。
     * 单 scheme 转置自身失败时记录任务失败并继续执行下一 scheme
     */
    private void executeOneScheme(SchemeContext ctx, String flatEntityName, int batchSize,
                                  Function<String, AbstractTransferExecutor> executorFactory) {
        // Only entries with release status "B" that have a nonzero item id and a non-empty
        // property are kept. If an item id appears twice, the first property is kept.
        Map<Long, String> mappings = ctx.conf.getItemEntryList().stream()
                .filter(e -> "B".equals(e.getReleaseStatus()))
                .filter(e -> e.getAttItemBoId() != 0L && e.getProperty() != null && !e.getProperty().isEmpty())
                .collect(Collectors.toMap(ItemEntryVO::getAttItemBoId, ItemEntryVO::getProperty, (a, b) -> a));

        // The order of the main entries is preserved, and that order is the order fields are
        // copied in during assembly.
        List<String> baseFields = ctx.conf.getMainEntryList().stream()
                .filter(e -> "B".equals(e.getReleaseStatus()))
                .map(MainEntryVO::getProperty)
                .filter(p -> p != null && !p.isEmpty())
                .collect(Collectors.toList());
        LOG.info("AttTransferService.executeOneScheme: mappings={}, baseFields={}", mappings, baseFields);

        // createTask is outside the try, so if it fails the exception reaches execute and the
        // period scheme is not run.
        DynamicObject task = createTask(ctx.transType, ctx.triggerType);
        Long taskId = task.getLong("id");
        try {
            // RUNNING is saved before the transfer starts, so a run that gets the lock later sees
            // this task and skips.
            updateTaskStatus(task, WTCTaskStatus.RUNNING.getCode(), null);
            AbstractTransferExecutor.TransferResult result = executorFactory.apply(flatEntityName)
                    .execute(ctx.beginDate, ctx.endDate, mappings, batchSize, baseFields);
            // The counts are set on the object here and written by the updateTaskStatus save that
            // follows.
            task.set("successcount", result.getSuccessCount());
            task.set("totalcount", result.getTotalCount());
            task.set("deletecount", result.getDeleteCount());
            // hasFailure means at least one batch failed again on retry. Batches that succeeded
            // stay committed.
            if (result.hasFailure()) {
                updateTaskStatus(task, WTCTaskStatus.PARTIALLY_FINISHED.getCode(),
                        "部分批次重试后仍失败，totalCount=" + result.getTotalCount()
                                + ", successCount=" + result.getSuccessCount()
                                + ", deleteCount=" + result.getDeleteCount());
            } else {
                updateTaskStatus(task, WTCTaskStatus.ALL_FINISHED.getCode(), null);
            }
            LOG.info("Transfer[{}] completed: taskId={}, totalCount={}, successCount={}, deleteCount={}, hasFailure={}",
                    ctx.transType, taskId, result.getTotalCount(), result.getSuccessCount(),
                    result.getDeleteCount(), result.hasFailure());
        } catch (Exception e) {
            // Reached only when the executor throws outside its batch handling. In that case the
            // counts are never set on the task.
            LOG.error("Transfer[{}] failed: taskId={}", ctx.transType, taskId, e);
            String errorMsg = e.getMessage();
            // The message is cut to its first 2000 characters before being stored in errcause.
            if (errorMsg != null && errorMsg.length() > 2000) {
                errorMsg = errorMsg.substring(0, 2000);
            }
            updateTaskStatus(task, WTCTaskStatus.ALL_ERROR.getCode(), errorMsg);
        }
    }

    /** 单 scheme 转置所需的不变上下文 */
    private static final class SchemeContext {
        final String transType;
        final String triggerType;
        final Date beginDate;
        final Date endDate;
        final TransConfVO conf;

        SchemeContext(String transType, String triggerType, Date beginDate, Date endDate, TransConfVO conf) {
            this.transType = transType;
            this.triggerType = triggerType;
            this.beginDate = beginDate;
            this.endDate = endDate;
            this.conf = conf;
        }
    }

    /**
     * 检查是否有执行中的后台任务
     */
    private boolean hasRunningTask() {
        // Matches RUNNING tasks of any type. Other statuses do not block a run.
        QFilter filter = new QFilter("taskstatus", "=", WTCTaskStatus.RUNNING.getCode());
        DynamicObject[] runningTasks = TASK_HELPER.queryOriginalArray("id", new QFilter[]{filter});
        return runningTasks != null && runningTasks.length > 0;
    }

    /**
     * 创建后台任务记录（初始状态=新建，startdate=当前时间，source=触发类型）
     */
    private DynamicObject createTask(String transType, String triggerType) {
        // initdatasource holds the transfer type code, and source holds the trigger type passed by
        // the caller.
        DynamicObject task = TASK_HELPER.generateEmptyDynamicObject();
        task.set("initdatasource", transType);
        task.set("source", triggerType);
        task.set("taskstatus", WTCTaskStatus.NEW.getCode());
        task.set("startdate", new Date());
        String traceId = null;
        // A failure to read the trace id is logged and ignored, so task creation goes ahead.
        // Without a trace id, taskdesc is an empty string.
        try {
            RequestContext ctx = RequestContext.get();
            if (ctx != null) {
                traceId = ctx.getTraceId();
            }
        } catch (Exception e) {
            LOG.warn("AttTransferService: get traceId failed", e);
        }
        task.set("taskdesc", traceId == null ? "" : "traceId:" + traceId);
        // Saved at once, so a NEW row exists before its status moves to RUNNING.
        TASK_HELPER.save(new DynamicObject[]{task});
        return task;
    }

    /**
     * 更新后台任务状态（终态自动填 enddate + timecost）
     * 可选 errorMsg 写入 errcause
     */
    private void updateTaskStatus(DynamicObject task, String status, String errorMsg) {
        task.set("taskstatus", status);
        // End statuses set enddate, plus timecost in milliseconds. For example, a start at
        // 10:00:00.000 and an end at 10:00:05.250 give 5250.
        if (WTCTaskStatus.from(status).isEnd()) {
            Date endTime = new Date();
            task.set("enddate", endTime);
            Date startTime = task.getDate("startdate");
            if (startTime != null) {
                task.set("timecost",
                        endTime.getTime() - startTime.getTime());
            }
        }
        // A null message leaves any existing errcause unchanged.
        if (errorMsg != null) {
            task.set("errcause", errorMsg);
        }
        TASK_HELPER.save(new DynamicObject[]{task});
    }

    /**
     * 按编码加载已发布的转置方案配置
     */
    protected Optional<TransConfVO> loadTransConf(String number) {
        // A null or empty number gives an empty result without running a query. The caller then
        // skips the whole execution.
        if (number == null || number.isEmpty()) {
            return Optional.empty();
        }
        QFilter numberFilter = new QFilter("number", "=", number);
        QFilter statusFilter = new QFilter("releasestatus", "=", "B");
        DynamicObject[] confRows = TRANSCONF_HELPER.queryOriginalArray(
                "id", new QFilter[]{numberFilter, statusFilter});
        if (confRows == null || confRows.length == 0) {
            return Optional.empty();
        }
        // Several released rows with the same number are tolerated. The first one returned is
        // used.
        if (confRows.length > 1) {
            LOG.warn("AttTransferService: multiple transConf rows matched number={}, take first",
                    number);
        }
        // Only the id comes from the query. The full configuration comes from queryTransConfById.
        return AttRecordTransService.getInstance().queryTransConfById(confRows[0].getLong("id"));
    }

    /**
     * 获取批次大小参数（参数管理：kd.wtc.wtte.atttransfer.batchSize，默认 2000 条）
     */
    protected int getBatchSize() {
        // The value is passed to buildBatches as the maximum number of rows per batch for both
        // schemes.
        return WTCAppContextHelper.getWTCParams().getIntValue("kd.wtc.wtte.atttransfer.batchSize", 2000);
    }
}
