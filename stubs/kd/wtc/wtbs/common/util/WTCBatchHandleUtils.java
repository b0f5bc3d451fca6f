/* Stand-in for the sibling module's batch helper: runs a query per slice of ids and gathers the results. */
package kd.wtc.wtbs.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

public final class WTCBatchHandleUtils {

    private WTCBatchHandleUtils() {
    }

    /**
     * Cuts the source into slices of at most batchSize elements, calls the handler with each
     * slice and the parameter, and adds every slice's results to the result list, in order.
     */
    public static <T, P, R> void batchHandleCollection(List<R> result, List<T> source, int batchSize, P param,
            BiFunction<List<T>, P, List<R>> handler) {
        if (source == null || source.isEmpty()) {
            return;
        }
        int size = Math.max(batchSize, 1);
        for (int from = 0; from < source.size(); from += size) {
            List<T> slice = new ArrayList<>(source.subList(from, Math.min(from + size, source.size())));
            List<R> part = handler.apply(slice, param);
            if (part != null) {
                result.addAll(part);
            }
        }
    }
}
