/*
 * Stand-in for the platform's archive routing: while open, queries of a route may read its
 * archive. The stand-in store keeps archived and current rows in the same tables, so a mapping
 * only records which routes are mapped on this thread until it is closed.
 */
package kd.bos.db.archive;

import java.util.HashMap;
import java.util.Map;

public final class ArchiveRoute implements AutoCloseable {

    private static final ThreadLocal<Map<String, String>> MAPPED = ThreadLocal.withInitial(HashMap::new);

    private final String oriRouteKey;

    private ArchiveRoute(String oriRouteKey) {
        this.oriRouteKey = oriRouteKey;
    }

    public static ArchiveRoute mapRoute(String oriRouteKey, String archiveRouteKey) {
        MAPPED.get().put(oriRouteKey, archiveRouteKey);
        return new ArchiveRoute(oriRouteKey);
    }

    @Override
    public void close() {
        MAPPED.get().remove(oriRouteKey);
    }
}
