/*
 * Stand-in for the attendance module's (wtp) occupation of attendance files by running tasks (the
 * platform keeps it in a shared cache; here a map of this process): lockFileBoIds occupies the
 * free files for a task kind and answers the files that another task already holds, with the name
 * of that task kind; unLockFileBoIds frees files.
 */
package kd.wtc.wtp.business.attfile;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtp.common.enums.AttFileTaskCacheInfoEnum;

public class AttFileSyncService {

    private static final Map<Long, String> OCCUPIED = new ConcurrentHashMap<>();

    public static AttFileSyncService getInstance() {
        return WTCAppContextHelper.getBean(AttFileSyncService.class);
    }

    public Map<Long, String> lockFileBoIds(Set<Long> fileBoIds, AttFileTaskCacheInfoEnum taskKind) {
        Map<Long, String> held = new HashMap<>();
        synchronized (OCCUPIED) {
            for (Long fileBoId : fileBoIds) {
                String holder = OCCUPIED.putIfAbsent(fileBoId, taskKind.name());
                if (holder != null) {
                    held.put(fileBoId, holder);
                }
            }
        }
        return held;
    }

    public void unLockFileBoIds(Set<Long> fileBoIds) {
        fileBoIds.forEach(OCCUPIED::remove);
    }
}
