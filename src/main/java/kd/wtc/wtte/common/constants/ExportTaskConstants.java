package kd.wtc.wtte.common.constants;

/**
 * Constants of the calculation task detail exports.
 */
public interface ExportTaskConstants {
}
