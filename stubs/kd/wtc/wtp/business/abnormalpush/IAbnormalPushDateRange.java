/*
 * Stand-in for the sibling attendance-settings module: the push date range plugin of an abnormal
 * push rule whose range type is "D". Given one attendance file and the rule, it returns the days
 * (yyyy-MM-dd) whose exceptions are pushed.
 */
package kd.wtc.wtp.business.abnormalpush;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface IAbnormalPushDateRange {

    List<String> getDateRange(DynamicObject attFile, DynamicObject exPushRule);
}
