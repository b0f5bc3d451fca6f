/* Stand-in for the platform's distributed lock: a named lock held by one holder in this process. */
package kd.bos.dlock;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per process, a key is held by one instance at most; tryLock never waits and lock throws when the
 * key is taken.
 */
public class DLock implements AutoCloseable {

    private static final Set<String> HELD = ConcurrentHashMap.newKeySet();

    private final String key;
    private boolean locked;

    private DLock(String key) {
        this.key = key;
    }

    public static DLock create(String key) {
        return new DLock(key);
    }

    public static DLock create(String key, String description) {
        return new DLock(key);
    }

    public DLock fastMode() {
        return this;
    }

    public boolean tryLock() {
        if (!locked) {
            locked = HELD.add(key);
        }
        return locked;
    }

    public boolean tryLock(long waitMillis) {
        return tryLock();
    }

    public void lock() {
        if (!tryLock()) {
            throw new IllegalStateException("Lock " + key + " is held");
        }
    }

    public void unlock() {
        if (locked) {
            HELD.remove(key);
            locked = false;
        }
    }

    @Override
    public void close() {
        unlock();
    }
}
