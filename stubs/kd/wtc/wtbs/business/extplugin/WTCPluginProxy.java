/*
 * Stand-in for the sibling module's extension-plugin proxy. No extension plugin is registered in
 * the stand-in host, so the proxy holds none, calls nothing, and the code's own default stands.
 */
package kd.wtc.wtbs.business.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class WTCPluginProxy<T> {

    private final List<T> plugins = new ArrayList<>();

    public List<T> getPlugins() {
        return plugins;
    }

    /** Calls the action on each registered plugin. */
    public void invokeReplace(Consumer<T> action) {
        plugins.forEach(action);
    }
}
