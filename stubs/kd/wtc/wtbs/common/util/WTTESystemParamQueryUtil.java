/*
 * Stand-in for the sibling module's lookup of this module's abnormal-push system parameters, read
 * from system properties: wtte.expushblock (true/false, default false), wtte.expushthresholdvalue
 * (a whole number; unset, no threshold is reached), wtte.expushblockingnotification (user ids
 * separated by commas; unset, none) and wtte.expushblocknoticetpl (the notice template as a JSON
 * object, e.g. {"number":"...","msgchannel":"..."}; unset, none).
 */
package kd.wtc.wtbs.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

public final class WTTESystemParamQueryUtil {

    private WTTESystemParamQueryUtil() {
    }

    private static String param(String key) {
        String value = System.getProperty("wtte." + key);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    public static boolean getExPushBlock() {
        return Boolean.parseBoolean(param("expushblock"));
    }

    public static Integer getExPushThresholdValue() {
        String value = param("expushthresholdvalue");
        return value == null ? Integer.MAX_VALUE : Integer.valueOf(value);
    }

    public static List<Long> getExPushBlockingNotification() {
        List<Long> userIds = new ArrayList<>();
        String value = param("expushblockingnotification");
        if (value != null) {
            for (String id : value.split(",")) {
                if (!id.trim().isEmpty()) {
                    userIds.add(Long.valueOf(id.trim()));
                }
            }
        }
        return userIds;
    }

    public static Map<String, Object> getExPushBlockNoticeTpl() {
        String value = param("expushblocknoticetpl");
        return value == null ? null : JSON.parseObject(value);
    }
}
