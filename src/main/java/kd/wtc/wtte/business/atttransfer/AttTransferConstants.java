package kd.wtc.wtte.business.atttransfer;

/**
 * <h1>考勤记录转置常量</h1>
 * <p>集中管理考勤记录转置的转置类型、触发类型、参数名、锁键等常量</p>
 */
public interface AttTransferConstants {

    /** 转置类型：每日转置 */
    String TRANS_TYPE_DAILY = "0";
    /** 转置类型：期间转置 */
    String TRANS_TYPE_PERIOD = "1";

    /** 触发类型：定时任务触发 */
    String TRIGGER_SCHEDULE = "0";

    /** IN 查询分页单批上限 */
    int MAX_IN_SIZE = 1000;

    /** 参数名：开始日期 */
    String PARAM_BEGIN_DATE = "beginDate";
    /** 参数名：结束日期 */
    String PARAM_END_DATE = "endDate";
    /** 参数名：每日转置方案编码 */
    String PARAM_SCHEME_DAILY_NUMBER = "schemeDailyNumber";
    /** 参数名：期间转置方案编码 */
    String PARAM_SCHEME_PERIOD_NUMBER = "schemePeriodNumber";
    /** 参数名：期间转置会计期间类型（0 当期 / 1 上期） */
    String PARAM_PERIOD_MONTH = "periodMonth";
    /** 期间转置会计期间类型：当期 */
    String PERIOD_MONTH_CURRENT = "0";
    /** 期间转置会计期间类型：上期 */
    String PERIOD_MONTH_PREVIOUS = "1";

    /** 防重入锁键 */
    String LOCK_KEY = "ATT_TRANSFER";
}
