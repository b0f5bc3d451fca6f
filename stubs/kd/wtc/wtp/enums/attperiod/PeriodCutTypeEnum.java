/* Stand-in for the attendance module's (wtp) kinds of personal period: cut at a file change or not. */
package kd.wtc.wtp.enums.attperiod;

public enum PeriodCutTypeEnum {

    CUT,
    NOT_CUT
}
