package kd.wtc.wtte.common.enums.attsettle;

/**
 * Outcome of the settle checks of one attendance file: settled, failed, or not executed.
 */
public enum SettleTaskDetailStatusEnum {

    SETTLEMENTSUCCEEDED,
    SETTLEMENTFAILED,
    UNEXECUTED
}
