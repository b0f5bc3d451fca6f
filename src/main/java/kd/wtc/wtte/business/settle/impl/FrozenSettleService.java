package kd.wtc.wtte.business.settle.impl;

import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;
import kd.wtc.wtte.common.enums.attsettle.SettleTypeEnum;

/**
 * Freezes a file's personal attendance periods (frozen status "1").
 */
public class FrozenSettleService extends PeriodStateSettleService {

    public FrozenSettleService() {
        super(SettleTypeEnum.FROZEN, PerAttPeriodReport::getFrozenStatus, "1", true);
    }
}
