package kd.wtc.wtte.common.constants;

import java.util.Set;

import kd.wtc.wtte.common.enums.attsettle.SettleTypeEnum;

/**
 * Constants of the attendance settlement forms.
 */
public final class AttSettleConstants {

    /** The settle type codes of lock and unlock, which a by-person settlement checks by lock way. */
    public static final Set<String> lockAndUnLock = Set.of(SettleTypeEnum.LOCK.getSettleType(),
            SettleTypeEnum.UNLOCK.getSettleType());

    /** The operations of the new-settlement form whose input is checked before they run. */
    public static final Set<String> ADDOPLIST = Set.of("settle");

    private AttSettleConstants() {
    }
}
