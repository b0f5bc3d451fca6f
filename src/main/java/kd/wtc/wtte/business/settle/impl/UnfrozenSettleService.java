/*
 * Sets up the shared period-state settlement to clear the frozen state: periods whose frozen
 * status is already "2" are skipped.
 */
package kd.wtc.wtte.business.settle.impl;

import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;
import kd.wtc.wtte.common.enums.attsettle.SettleTypeEnum;

/**
 * Unfreezes a file's personal attendance periods (frozen status "2").
 */
public class UnfrozenSettleService extends PeriodStateSettleService {

    public UnfrozenSettleService() {
        super(SettleTypeEnum.UNFROZEN, PerAttPeriodReport::getFrozenStatus, "2", false);
    }
}
