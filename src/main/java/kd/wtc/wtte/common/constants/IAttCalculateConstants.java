package kd.wtc.wtte.common.constants;

/**
 * Constants of the attendance calculation services.
 */
public interface IAttCalculateConstants {
}
