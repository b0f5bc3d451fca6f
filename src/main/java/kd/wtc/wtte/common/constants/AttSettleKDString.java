package kd.wtc.wtte.common.constants;

import kd.bos.dataentity.resource.ResManager;

/**
 * Texts of the attendance settlement and calculation tasks.
 */
public final class AttSettleKDString {

    private static final String PROJECT = "wtc-wtte-business";

    private AttSettleKDString() {
    }

    public static String getServiceError() {
        return ResManager.loadKDString("服务异常，请稍后重试。", "AttSettleKDString_0", PROJECT);
    }
}
