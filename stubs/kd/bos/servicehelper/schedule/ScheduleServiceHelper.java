/*
 * Stand-in for the platform scheduler's dispatch: records each job it is given (in this process)
 * and hands out its id. Nothing runs it; the launcher runs a recorded job's class when asked.
 */
package kd.bos.servicehelper.schedule;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.db.StandInStore;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.JobInfo;

public final class ScheduleServiceHelper {

    private static final Log LOG = LogFactory.getLog(ScheduleServiceHelper.class);
    private static final List<JobInfo> DISPATCHED = new CopyOnWriteArrayList<>();

    private ScheduleServiceHelper() {
    }

    public static String dispatch(JobInfo jobInfo) {
        DISPATCHED.add(jobInfo);
        String jobId = String.valueOf(StandInStore.genId());
        LOG.info("dispatched job {} {} {}", jobId, jobInfo.getTaskClassname(), jobInfo.getParams());
        return jobId;
    }

    /** The jobs dispatched so far in this process. */
    public static List<JobInfo> getDispatchedJobs() {
        return DISPATCHED;
    }
}
