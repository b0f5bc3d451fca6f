/*
 * Stand-in for the sibling module's upgrade task base: a scheduled one-off job. execute runs the
 * subclass's process and fails the run when process reports failure; the job and schedule ids
 * name the run in the log.
 */
package kd.wtc.wtbs.business.task.upgrade;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;

public abstract class AbstractWtcTaskUpgrade extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(AbstractWtcTaskUpgrade.class);

    protected abstract String getJobId();

    protected abstract String getScheduleId();

    protected abstract boolean process();

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        LOG.info("upgrade job {} (schedule {}) starts", getJobId(), getScheduleId());
        if (!process()) {
            throw new KDException("Upgrade job " + getJobId() + " (schedule " + getScheduleId() + ") failed");
        }
        LOG.info("upgrade job {} (schedule {}) done", getJobId(), getScheduleId());
    }
}
