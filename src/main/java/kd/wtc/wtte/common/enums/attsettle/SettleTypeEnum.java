package kd.wtc.wtte.common.enums.attsettle;

import kd.bos.dataentity.resource.ResManager;

/**
 * The settlement actions ("settletype" codes '1' to '6'), with their text and the permission item
 * that a shortcut settlement of the type needs.
 */
public enum SettleTypeEnum {

    FROZEN("1", new Msg("冻结", "SettleTypeEnum_0"), "wtte_settle_frozen"),
    UNFROZEN("2", new Msg("解冻", "SettleTypeEnum_1"), "wtte_settle_unfrozen"),
    STORAGE("3", new Msg("封存", "SettleTypeEnum_2"), "wtte_settle_storage"),
    UNSTORAGE("4", new Msg("解封", "SettleTypeEnum_3"), "wtte_settle_unstorage"),
    LOCK("5", new Msg("锁定", "SettleTypeEnum_4"), "wtte_settle_lock"),
    UNLOCK("6", new Msg("解锁", "SettleTypeEnum_5"), "wtte_settle_unlock");

    private final String settleType;
    private final Msg msg;
    private final String permItemId;

    SettleTypeEnum(String settleType, Msg msg, String permItemId) {
        this.settleType = settleType;
        this.msg = msg;
        this.permItemId = permItemId;
    }

    public String getSettleType() {
        return settleType;
    }

    public Msg getMsg() {
        return msg;
    }

    public String getPermItemId() {
        return permItemId;
    }

    /** The type of a "settletype" code, or null for an unknown code. */
    public static SettleTypeEnum getSettleTypeEnumBySettleType(String settleType) {
        for (SettleTypeEnum value : values()) {
            if (value.settleType.equals(settleType)) {
                return value;
            }
        }
        return null;
    }

    /** A localized text: its default and its resource key. */
    public static final class Msg {

        private final String description;
        private final String resourceId;

        Msg(String description, String resourceId) {
            this.description = description;
            this.resourceId = resourceId;
        }

        public String getDescription() {
            return loadKDString();
        }

        public String loadKDString() {
            return ResManager.loadKDString(description, resourceId, "wtc-wtte-business");
        }
    }
}
