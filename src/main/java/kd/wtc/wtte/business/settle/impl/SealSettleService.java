package kd.wtc.wtte.business.settle.impl;

import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;
import kd.wtc.wtte.common.enums.attsettle.SettleTypeEnum;

/**
 * Seals (stores) a file's personal attendance periods (storage status "1").
 */
public class SealSettleService extends PeriodStateSettleService {

    public SealSettleService() {
        super(SettleTypeEnum.STORAGE, PerAttPeriodReport::getStorageStatus, "1", true);
    }
}
