/* Stand-in for the sibling module's app context: one bean per class, parameters from system properties. */
package kd.wtc.wtbs.common.helper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class WTCAppContextHelper {

    private static final Map<Class<?>, Object> BEANS = new ConcurrentHashMap<>();
    private static final WTCParams PARAMS = new WTCParams();

    private WTCAppContextHelper() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getBean(Class<T> cls) {
        Object bean = BEANS.get(cls);
        if (bean == null) {
            try {
                java.lang.reflect.Constructor<T> constructor = cls.getDeclaredConstructor();
                constructor.setAccessible(true);
                bean = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create bean " + cls.getName(), e);
            }
            Object existing = BEANS.putIfAbsent(cls, bean);
            if (existing != null) {
                bean = existing;
            }
        }
        return (T) bean;
    }

    public static WTCParams getWTCParams() {
        return PARAMS;
    }

    public static WTCParams getWTCParamWithProjectCompat() {
        return PARAMS;
    }

    public static WTCParams getWTCParamWithSystemCompat() {
        return PARAMS;
    }

    public static WTCParams getProjectParams() {
        return PARAMS;
    }

    /** Parameter values from system properties, or the caller's default. */
    public static final class WTCParams {

        public int getIntValue(String key, int defaultValue) {
            return Integer.getInteger(key, defaultValue);
        }

        public Integer getInteger(String key, Integer defaultValue) {
            return Integer.getInteger(key, defaultValue);
        }

        public Long getLong(String key, Long defaultValue) {
            return Long.getLong(key, defaultValue);
        }

        public Boolean getBoolean(String key, Boolean defaultValue) {
            String value = System.getProperty(key);
            return value == null ? defaultValue : Boolean.valueOf(value.trim());
        }

        public String getString(String key, String defaultValue) {
            return System.getProperty(key, defaultValue);
        }
    }
}
