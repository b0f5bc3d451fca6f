package kd.sdk.wtc.wtte.business.attrecord.report;

/**
 * Extension point of the daily attendance record report (daily details); it takes part in the
 * same events as the other record reports.
 */
public interface AttRecordDailyRptExtPlugin extends AttRecordRptExtPlugin {
}
