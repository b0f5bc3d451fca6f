/*
 * Scheduled job that reads string or date parameters, checks the two scheme codes, works out one
 * or more date ranges and passes each range to an AttTransferService obtained from createService.
 * In month mode, resolveMonthRange yields a single whole-month range. Otherwise, splitDateRange
 * cuts the given range into consecutive pieces of getBatchMonths months, and these run in order on
 * one service instance. The helpers keep no state apart from the shared logger. A failure in any
 * service call is logged and rethrown, and later ranges are not attempted.
 */
package kd.wtc.wtte.business.atttransfer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

/**
 * 考勤数据转储任务。
 *
 * <p><b>调度参数：</b>
 * <ul>
 *   <li>schemeDailyNumber（必填）：每日报表方案编码</li>
 *   <li>schemePeriodNumber（必填）：周期报表方案编码</li>
 *   <li>periodMonth（可选）：归档月份类型。0-归档当前月，1-归档上个月</li>
 *   <li>beginDate（可选，yyyy-MM-dd）：归档开始日期；endDate（可选，yyyy-MM-dd）：归档结束日期</li>
 * </ul>
 * <p><b>归档日期范围规则：</b>
 * <ul>
 *   <li>periodMonth=0：归档范围从当前月1号到当月最后一天，一次性归档整个月</li>
 *   <li>periodMonth=1：归档范围从上个月1号到上个月最后一天，一次性归档整个月</li>
 *   <li>beginDate和endDate：从归档开始日期起每batchMonths个月归档一次，
 *       当前归档结束日期为下一次归档开始日期的前1天，最后一批以endDate结束</li>
 * </ul>
 * <p><b>参数优先级：</b>periodMonth > beginDate/endDate
 * <ul>
 *   <li>同时配置时使用periodMonth的归档月区间</li>
 *   <li>periodMonth为空或不是0/1时使用beginDate/endDate</li>
 * </ul>
 * <p>SimpleDateFormat 为非线程安全对象，因此每次解析创建局部实例。</p>
 */
public class AttTransferTask extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(AttTransferTask.class);

    /** 允许的日期字符串格式 */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    @Override
    public void execute(final RequestContext requestContext, final Map<String, Object> params) throws KDException {
        LOG.info("AttTransferTask start, params={}", params);
        // parseString trims values, so " 0 " still selects month mode. parseDate turns an
        // unparsable string into null, which later looks the same as an absent date.
        final String periodMonth = parseString(params, AttTransferConstants.PARAM_PERIOD_MONTH);
        Date beginDate = parseDate(params, AttTransferConstants.PARAM_BEGIN_DATE);
        Date endDate = parseDate(params, AttTransferConstants.PARAM_END_DATE);
        final String schemeDailyNumber = parseString(params, AttTransferConstants.PARAM_SCHEME_DAILY_NUMBER);
        final String schemePeriodNumber = parseString(params, AttTransferConstants.PARAM_SCHEME_PERIOD_NUMBER);
        // Both scheme codes are checked before any date work. A blank or missing code ends the run
        // with a warning instead of an exception.
        if (schemeDailyNumber == null || schemeDailyNumber.isEmpty()
                || schemePeriodNumber == null || schemePeriodNumber.isEmpty()) {
            LOG.warn("AttTransferTask: schemeDailyNumber or schemePeriodNumber is empty, skip execution. "
                            + "schemeDailyNumber={}, schemePeriodNumber={}, params={}",
                    schemeDailyNumber, schemePeriodNumber, params);
            return;
        }
        // 是否进入“归档月”模式：仅periodMonth为0或1时生效；非0/1时按beginDate/endDate处理
        final boolean usePeriodMonth = AttTransferConstants.PERIOD_MONTH_CURRENT.equals(periodMonth)
                || AttTransferConstants.PERIOD_MONTH_PREVIOUS.equals(periodMonth);
        if (usePeriodMonth) {
            // 提示：periodMonth与beginDate/endDate同时传入时优先使用归档月区间
            if (beginDate != null && endDate != null) {
                LOG.info("AttTransferTask: both periodMonth and beginDate/endDate provided, using periodMonth={}",
                        periodMonth);
            }
            // Any beginDate/endDate read above are overwritten here, so month mode always makes
            // exactly one service call.
            final Date[] monthRange = resolveMonthRange(periodMonth);
            beginDate = monthRange[0];
            endDate = monthRange[1];
            LOG.info("AttTransferTask: resolved periodMonth={} to beginDate={}, endDate={}", periodMonth,
                    beginDate, endDate);
            try {
                final AttTransferService service = createService();
                service.execute(beginDate, endDate, AttTransferConstants.TRIGGER_SCHEDULE,
                        schemeDailyNumber, schemePeriodNumber);
            } catch (final Exception e) {
                LOG.warn("AttTransferTask execution failed", e);
                // Rethrowing after the warning lets the failure reach the caller instead of ending
                // the task normally.
                throw e;
            }
        } else {
            if (beginDate == null || endDate == null) {
                LOG.warn("AttTransferTask: periodMonth is empty/invalid and beginDate or endDate is null, skip execution. "
                                + "periodMonth={}, params={}", periodMonth, params);
                return;
            }
            // Equal dates are allowed and give one single-day batch; only a reversed range is
            // skipped.
            if (beginDate.after(endDate)) {
                LOG.warn("AttTransferTask: beginDate({}) is after endDate({}), skip execution", beginDate, endDate);
                return;
            }
            final int batchMonths = getBatchMonths();
            // 按batchMonths个月切分日期区间；区间不足batchMonths个月时一次性归档
            final List<Date[]> batchRanges = splitDateRange(beginDate, endDate, batchMonths);
            LOG.info("AttTransferTask: using beginDate/endDate mode, split into {} batch(es) with batchMonths={}",
                    batchRanges.size(), batchMonths);
            try {
                final AttTransferService service = createService();
                for (final Date[] range : batchRanges) {
                    LOG.info("AttTransferTask: executing batch beginDate={}, endDate={}", range[0], range[1]);
                    // Batches run one after another on the same service instance. An exception in
                    // one batch leaves the loop, so later batches are not run.
                    service.execute(range[0], range[1], AttTransferConstants.TRIGGER_SCHEDULE,
                            schemeDailyNumber, schemePeriodNumber);
                }
            } catch (final Exception e) {
                LOG.warn("AttTransferTask execution failed", e);
                throw e;
            }
        }
        LOG.info("AttTransferTask end");
    }

    /**
     * 根据periodMonth计算归档月区间（时间已归零，结束日为当月最后一天）
     *
     * @param periodMonth 0-当前月，1-上个月
     * @return Date[]{开始日期, 结束日期}
     */
    private Date[] resolveMonthRange(final String periodMonth) {
        // Calendar.getInstance starts from the current time in the default time zone, so the
        // chosen month depends on when and where the task runs.
        final Calendar cal = Calendar.getInstance();
        if (AttTransferConstants.PERIOD_MONTH_PREVIOUS.equals(periodMonth)) {
            // Stepping back one month before pinning the day to 1 selects the previous month. For
            // example, a run in March yields February 1 through the last day of February.
            cal.add(Calendar.MONTH, -1);
        }
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        final Date beginDate = cal.getTime();
        // getActualMaximum follows month length and leap years. The end keeps the zeroed time, so
        // it is midnight at the start of the last day, not the end of that day.
        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
        final Date endDate = cal.getTime();
        return new Date[]{beginDate, endDate};
    }

    /**
     * 按月份将日期区间切分为批次
     *
     * <p>从归档开始日期起每batchMonths个月为一批，当前批次结束日期为下一批次开始日期的前1天；
     * 超过归档结束日期时以归档结束日期截止。</p>
     *
     * @param begin       开始日期
     * @param end         结束日期
     * @param batchMonths 每批次归档的月份数
     * @return 日期区间列表，每个元素为 {beginDate, endDate}
     */
    private List<Date[]> splitDateRange(final Date begin, final Date end, final int batchMonths) {
        final List<Date[]> ranges = new ArrayList<>(10);
        final Calendar cal = Calendar.getInstance();
        cal.setTime(begin);
        // The test includes end itself, so a begin equal to end still produces one range.
        while (cal.getTime().before(end) || cal.getTime().equals(end)) {
            final Date subBegin = cal.getTime();
            // Adding batchMonths months and then stepping back one day ends the batch just before
            // the next one starts. With batchMonths 2 and a range from the 15th of month 1 to the
            // 10th of month 6, the result is 1/15–3/14, 3/15–5/14 and 5/15–6/10.
            cal.add(Calendar.MONTH, batchMonths);
            cal.add(Calendar.DATE, -1);
            // Clamping to end makes the last batch stop at end. Restarting from end plus one day
            // then fails the loop test, so the loop ends.
            final Date subEnd = cal.getTime().after(end) ? end : cal.getTime();
            ranges.add(new Date[]{subBegin, subEnd});
            cal.setTime(subEnd);
            cal.add(Calendar.DATE, 1);
        }
        return ranges;
    }

    /**
     * 获取每批次归档的月份数：读取系统参数，默认2，保证≥1。
     *
     * @return 每批次归档月份数
     */
    protected int getBatchMonths() {
        final int value = WTCAppContextHelper.getWTCParams().getIntValue("kd.wtc.wtte.atttransfer.batchMonths",
                2);
        // The floor of 1 keeps splitDateRange moving. With 0 months, a batch end would fall one
        // day before its begin, the next begin would equal the old one, and the loop would never
        // advance.
        return Math.max(value, 1);
    }

    /** 创建转储服务实例，子类可覆盖 */
    protected AttTransferService createService() {
        // Called once per execute, so one instance serves every batch of a run.
        return new AttTransferService();
    }

    /** 解析Object参数为Date，支持Date对象及yyyy-MM-dd字符串；为空或解析失败时返回null */
    private Date parseDate(final Map<String, Object> map, final String key) {
        final Object value = map.get(key);
        if (value == null) {
            return null;
        }
        // Date values are returned unchanged and keep any time part, while parsed strings come
        // back as midnight.
        if (value instanceof Date) {
            return (Date) value;
        }
        final String dateStr = value.toString().trim();
        if (dateStr.isEmpty()) {
            return null;
        }
        try {
            // A new formatter is made per call because SimpleDateFormat instances are not
            // thread-safe. Parsing is lenient by default, so out-of-range fields roll over instead
            // of failing.
            final SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
            return sdf.parse(dateStr);
        } catch (final ParseException e) {
            LOG.warn("AttTransferTask: failed to parse date param '{}' = '{}'", key, dateStr, e);
            // A null here leads execute to skip the run in beginDate/endDate mode, the same as if
            // the parameter were missing.
            return null;
        }
    }

    /**
     * Returns null only when the key is absent or maps to null; any other object is converted
     * through toString and trimmed.
     */
    private String parseString(final Map<String, Object> map, final String key) {
        final Object value = map.get(key);
        return value == null ? null : value.toString().trim();
    }
}
