/*
 * Stand-in for the sibling module's system parameter lookup. A parameter is the system property
 * "{appNum}.{key}" (for example -Dwtte.maxhisversion=3): "true"/"false" reads as a Boolean, a whole
 * number as an Integer, anything else as its text; an unset parameter is null.
 */
package kd.wtc.wtbs.common.util;

public final class SystemParamQueryUtil {

    private SystemParamQueryUtil() {
    }

    public static Object getValueByAppNumAndKey(String appNum, String key) {
        String value = System.getProperty(appNum + "." + key);
        if (value == null) {
            return null;
        }
        String text = value.trim();
        if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
            return Boolean.valueOf(text);
        }
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /** The default tie plan id (parameter wtbs.defaulttieplanid); 0 when unset. */
    public static long getDefaultTiePlanId() {
        String value = System.getProperty("wtbs.defaulttieplanid");
        return value == null || value.trim().isEmpty() ? 0L : Long.parseLong(value.trim());
    }
}
