package kd.wtc.wtte.common.enums.attsettle;

/**
 * State of a settlement record ("settlestatus"), mapped from the sign of its task's business
 * status (running, finished, terminated).
 */
public enum SettleStatusEnum {

    INSETTLEMENT("1", "1"),
    SETTLED("2", "2"),
    TERMINATED("3", "3");

    private final String settleStatus;
    private final String sign;

    SettleStatusEnum(String settleStatus, String sign) {
        this.settleStatus = settleStatus;
        this.sign = sign;
    }

    public String getSettleStatus() {
        return settleStatus;
    }

    /** The status of a task business status sign, or null for an unknown sign. */
    public static SettleStatusEnum getBySign(String sign) {
        for (SettleStatusEnum value : values()) {
            if (value.sign.equals(sign)) {
                return value;
            }
        }
        return null;
    }
}
