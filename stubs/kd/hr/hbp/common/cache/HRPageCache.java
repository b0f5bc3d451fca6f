/*
 * Stand-in for the HR base's page cache: objects kept in a view's page cache under a key, as
 * Java serialization in Base64 text, so a value read back has the types it was put with.
 */
package kd.hr.hbp.common.cache;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class HRPageCache {

    private final IPageCache pageCache;

    public HRPageCache(IFormView view) {
        this.pageCache = view.getPageCache();
    }

    public <T> T get(String key, Class<T> type) {
        return type.cast(SerializationUtils.deSerializeFromBase64(pageCache.get(key)));
    }

    public void put(String key, Object value) {
        if (value == null) {
            pageCache.remove(key);
        } else {
            pageCache.put(key, SerializationUtils.serializeToBase64(value));
        }
    }

    public void remove(String key) {
        pageCache.remove(key);
    }
}
