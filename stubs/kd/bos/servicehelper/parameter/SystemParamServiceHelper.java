/*
 * Stand-in for the platform's system parameter service. An app parameter is read from the
 * system property "{appId}.{key}" ("wtte.unstorageandunlock"): "true" and "false" give a Boolean,
 * any other text is returned as it is; a parameter that is not set gives null.
 */
package kd.bos.servicehelper.parameter;

import kd.bos.entity.param.AppParam;

public final class SystemParamServiceHelper {

    private SystemParamServiceHelper() {
    }

    public static Object loadAppParameterFromCache(AppParam appParam, String key) {
        String value = System.getProperty(appParam.getAppId() + "." + key);
        if (value == null) {
            return null;
        }
        if ("true".equalsIgnoreCase(value.trim()) || "false".equalsIgnoreCase(value.trim())) {
            return Boolean.valueOf(value.trim());
        }
        return value;
    }
}
