/*
 * Stand-in for the sibling module's kinds of attendance-file schedule (the dated rows that give a
 * file its settings over time) and the entity that holds each: PERIOD, the file's attendance
 * period scheme over time (wtp_attfileperiod).
 */
package kd.wtc.wtbs.common.enums;

public enum AttFileScheduleConfig {

    PERIOD("wtp_attfileperiod");

    private final String entity;

    AttFileScheduleConfig(String entity) {
        this.entity = entity;
    }

    public String getEntity() {
        return entity;
    }
}
