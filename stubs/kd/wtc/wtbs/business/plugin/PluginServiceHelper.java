/*
 * Stand-in for the sibling module's plugin service. No plugin is registered in the stand-in host,
 * so the object handed out for a plugin id implements the plugin interface and calls nothing:
 * each method returns an empty result (an empty list, set or map, false, zero or null).
 */
package kd.wtc.wtbs.business.plugin;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PluginServiceHelper {

    private PluginServiceHelper() {
    }

    public static Object getPluginObject(Class<?> pluginInterface, long pluginId) {
        return Proxy.newProxyInstance(pluginInterface.getClassLoader(), new Class<?>[]{pluginInterface},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        switch (method.getName()) {
                            case "equals":
                                return proxy == args[0];
                            case "hashCode":
                                return System.identityHashCode(proxy);
                            default:
                                return pluginInterface.getName() + "#" + pluginId;
                        }
                    }
                    return emptyValue(method.getReturnType());
                });
    }

    private static Object emptyValue(Class<?> type) {
        if (type == List.class || type == Collection.class) {
            return new ArrayList<>();
        }
        if (type == Set.class) {
            return new HashSet<>();
        }
        if (type == Map.class) {
            return new HashMap<>();
        }
        if (type.isPrimitive() && type != void.class) {
            return Array.get(Array.newInstance(type, 1), 0);
        }
        return null;
    }
}
