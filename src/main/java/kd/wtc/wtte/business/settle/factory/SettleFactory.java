/*
 * Maps each settle type to its settle service, fetching the bean from the app context on each
 * call, so nothing is cached here. STORAGE and UNSTORAGE go to the seal and unseal services.
 */
package kd.wtc.wtte.business.settle.factory;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtte.business.settle.ISettleService;
import kd.wtc.wtte.business.settle.impl.FrozenSettleService;
import kd.wtc.wtte.business.settle.impl.LockSettleService;
import kd.wtc.wtte.business.settle.impl.SealSettleService;
import kd.wtc.wtte.business.settle.impl.UnfrozenSettleService;
import kd.wtc.wtte.business.settle.impl.UnlockSettleService;
import kd.wtc.wtte.business.settle.impl.UnsealSettleService;
import kd.wtc.wtte.common.enums.attsettle.SettleTypeEnum;

/**
 * Gives the settle service of each settle type.
 */
public class SettleFactory {

    /**
     * A null type throws NullPointerException at the switch, before the default branch is reached.
     */
    public ISettleService getSettleServiceByType(SettleTypeEnum settleTypeEnum) {
        switch (settleTypeEnum) {
            case FROZEN:
                return WTCAppContextHelper.getBean(FrozenSettleService.class);
            case UNFROZEN:
                return WTCAppContextHelper.getBean(UnfrozenSettleService.class);
            case STORAGE:
                return WTCAppContextHelper.getBean(SealSettleService.class);
            case UNSTORAGE:
                return WTCAppContextHelper.getBean(UnsealSettleService.class);
            case LOCK:
                return WTCAppContextHelper.getBean(LockSettleService.class);
            case UNLOCK:
                return WTCAppContextHelper.getBean(UnlockSettleService.class);
            default:
                // A type with no case fails here, so the caller never gets a null service.
                throw new IllegalArgumentException("No settle service for " + settleTypeEnum);
        }
    }
}
