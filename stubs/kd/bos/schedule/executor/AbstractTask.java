/* Stand-in for the platform scheduler's task base class: the launcher calls execute. */
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public abstract class AbstractTask {

    /** The id of this run, handed in by the scheduler (the launcher) before execute. */
    protected String taskId;

    public abstract void execute(RequestContext requestContext, Map<String, Object> params) throws KDException;
}
