/*
 * Stand-in for the attendance module's (wtp) personal-period sync service: it keeps the files that
 * a task had to leave undone because another task held them (in this process), so that their
 * periods are synchronised again later.
 */
package kd.wtc.wtp.business.attperiod;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

public class PeriodSyncFormService {

    private static final Set<Long> UNDONE_FILES = ConcurrentHashMap.newKeySet();

    public static PeriodSyncFormService getInstance() {
        return WTCAppContextHelper.getBean(PeriodSyncFormService.class);
    }

    public void saveUnDoExistsFileVid(Set<Long> fileIds) {
        UNDONE_FILES.addAll(fileIds);
    }
}
