/* Stand-in for the sibling module's log factory: hands out the platform's loggers. */
package kd.wtc.wtbs.common.log;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public final class WTCLogFactory {

    private WTCLogFactory() {
    }

    public static Log getLog(Class<?> cls) {
        return LogFactory.getLog(cls);
    }
}
