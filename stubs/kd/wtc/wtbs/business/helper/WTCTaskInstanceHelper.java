/* Stand-in for the sibling module's task framework: one object factory (and so one repository) per task category. */
package kd.wtc.wtbs.business.helper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.wtc.wtbs.business.task.WTCTaskObjectFactory;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;

public final class WTCTaskInstanceHelper {

    private static final Map<String, WTCTaskObjectFactory> FACTORIES = new ConcurrentHashMap<>();

    private WTCTaskInstanceHelper() {
    }

    public static WTCTaskObjectFactory getObjectFactory(String category) {
        return FACTORIES.computeIfAbsent(category, WTCTaskObjectFactory::new);
    }

    public static WTCTaskRepository getRepository(String category) {
        return getObjectFactory(category).getRepository();
    }
}
