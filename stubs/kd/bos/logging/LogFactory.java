/* Stand-in for the platform's log factory: hands out java.util.logging backed loggers. */
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> cls) {
        return new Log(cls.getName());
    }

    public static Log getLog(String name) {
        return new Log(name);
    }
}
