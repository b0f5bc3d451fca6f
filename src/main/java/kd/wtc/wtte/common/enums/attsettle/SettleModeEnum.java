package kd.wtc.wtte.common.enums.attsettle;

/**
 * How a settlement chooses its attendance files: by attendance period or by person (the
 * settlement's "settlemode").
 */
public enum SettleModeEnum {

    BYPERIOD("1"),
    BYPERSON("2");

    private final String settleMode;

    SettleModeEnum(String settleMode) {
        this.settleMode = settleMode;
    }

    public String getSettleMode() {
        return settleMode;
    }
}
