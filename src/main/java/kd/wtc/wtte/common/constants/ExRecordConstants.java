/*
 * Constants of the attendance exception records. ExRecordService implements it; it reads none of
 * them yet.
 */
package kd.wtc.wtte.common.constants;

public interface ExRecordConstants {
}
