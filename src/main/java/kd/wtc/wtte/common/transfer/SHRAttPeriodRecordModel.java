/*
 * One migrated period record: the attendance total to save and its item detail rows.
 */
package kd.wtc.wtte.common.transfer;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class SHRAttPeriodRecordModel {

    private final DynamicObject periodDy;
    private final List<DynamicObject> attItemEntry;

    public SHRAttPeriodRecordModel(DynamicObject periodDy, List<DynamicObject> attItemEntry) {
        this.periodDy = periodDy;
        this.attItemEntry = attItemEntry;
    }

    public DynamicObject getPeriodDy() {
        return periodDy;
    }

    public List<DynamicObject> getAttItemEntry() {
        return attItemEntry;
    }
}
