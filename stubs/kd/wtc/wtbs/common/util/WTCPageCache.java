/*
 * Stand-in for the sibling module's page cache helper: objects kept in a view's page cache under a
 * key, in the same form as the HR base's page cache (typed JSON text).
 */
package kd.wtc.wtbs.common.util;

import kd.bos.form.IFormView;
import kd.hr.hbp.common.cache.HRPageCache;

public class WTCPageCache {

    private final HRPageCache cache;

    public WTCPageCache(IFormView view) {
        this.cache = new HRPageCache(view);
    }

    public <T> T get(String key, Class<T> type) {
        return cache.get(key, type);
    }

    public void put(String key, Object value) {
        cache.put(key, value);
    }
}
