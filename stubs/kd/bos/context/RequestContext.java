/* Stand-in for the platform's request context: the current user, org and trace id of a run. */
package kd.bos.context;

import java.util.UUID;

public class RequestContext {

    private static volatile RequestContext current;

    private final String traceId = UUID.randomUUID().toString();
    private long currUserId;
    private long orgId;
    private String userName;

    /** The context of this process; the user id comes from the system property wtc.user.id. */
    public static RequestContext get() {
        if (current == null) {
            synchronized (RequestContext.class) {
                if (current == null) {
                    RequestContext ctx = new RequestContext();
                    ctx.currUserId = Long.getLong("wtc.user.id", 1L);
                    ctx.userName = System.getProperty("wtc.user.name", "user" + ctx.currUserId);
                    current = ctx;
                }
            }
        }
        return current;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getUserId() {
        return String.valueOf(currUserId);
    }

    public String getUserName() {
        return userName;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getTraceId() {
        return traceId;
    }
}
