/*
 * Stand-in for the HR base's page cache: objects kept in a view's page cache under a key, as JSON
 * text that names the types it holds (so a value read back has the types it was put with, and
 * plain text that other code put there, such as a number, reads as the asked type).
 */
package kd.hr.hbp.common.cache;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class HRPageCache {

    private final IPageCache pageCache;

    public HRPageCache(IFormView view) {
        this.pageCache = view.getPageCache();
    }

    public <T> T get(String key, Class<T> type) {
        String text = pageCache.get(key);
        return text == null ? null : JSON.parseObject(text, type);
    }

    public void put(String key, Object value) {
        if (value == null) {
            pageCache.remove(key);
        } else {
            pageCache.put(key, JSON.toJSONString(value, SerializerFeature.WriteClassName));
        }
    }

    public void remove(String key) {
        pageCache.remove(key);
    }
}
