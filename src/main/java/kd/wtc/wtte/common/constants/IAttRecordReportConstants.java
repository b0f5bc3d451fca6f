package kd.wtc.wtte.common.constants;

/**
 * Constants of the attendance record reports (record, summary, daily detail and period summary
 * queries).
 */
public interface IAttRecordReportConstants {
}
