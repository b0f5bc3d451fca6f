/* Stand-in for the HR base's concurrent map that also takes null keys and values (stored as a marker). */
package kd.hr.hbp.common.util.concurrent;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class NullableConcurrentHashMap<K, V> extends AbstractMap<K, V> implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Object NULL = new NullMarker();

    private final ConcurrentHashMap<Object, Object> map;

    public NullableConcurrentHashMap(int initialCapacity) {
        this.map = new ConcurrentHashMap<>(initialCapacity);
    }

    private static Object mask(Object o) {
        return o == null ? NULL : o;
    }

    @SuppressWarnings("unchecked")
    private static <T> T unmask(Object o) {
        return o instanceof NullMarker ? null : (T) o;
    }

    @Override
    public V get(Object key) {
        return unmask(map.get(mask(key)));
    }

    @Override
    public boolean containsKey(Object key) {
        return map.containsKey(mask(key));
    }

    @Override
    public V put(K key, V value) {
        return unmask(map.put(mask(key), mask(value)));
    }

    @Override
    public V remove(Object key) {
        return unmask(map.remove(mask(key)));
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return new AbstractSet<Map.Entry<K, V>>() {
            @Override
            public Iterator<Map.Entry<K, V>> iterator() {
                Iterator<Map.Entry<Object, Object>> it = map.entrySet().iterator();
                return new Iterator<Map.Entry<K, V>>() {
                    private Map.Entry<Object, Object> last;

                    @Override
                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    @Override
                    public Map.Entry<K, V> next() {
                        last = it.next();
                        Map.Entry<Object, Object> current = last;
                        return new SimpleEntry<K, V>(NullableConcurrentHashMap.<K>unmask(current.getKey()),
                                NullableConcurrentHashMap.<V>unmask(current.getValue())) {
                            private static final long serialVersionUID = 1L;

                            @Override
                            public V setValue(V value) {
                                current.setValue(mask(value));
                                return super.setValue(value);
                            }
                        };
                    }

                    @Override
                    public void remove() {
                        map.remove(last.getKey());
                    }
                };
            }

            @Override
            public int size() {
                return map.size();
            }
        };
    }

    private static final class NullMarker implements Serializable {
        private static final long serialVersionUID = 1L;

        private Object readResolve() {
            return NULL;
        }
    }
}
