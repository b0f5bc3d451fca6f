/*
 * Stand-in for the sibling module's micro-service calls: a call names an app, a service and a
 * method. A service that the stand-in host deploys is a class of this process, whose method of
 * that name is called on its one bean (WTCAppContextHelper); a service that it does not deploy
 * answers null. Deployed: the attendance module's (wtp) IAttStateInfoService, reading the
 * attendance state rows (entity wtp_attstateinfo) of the store, and this module's (wtte)
 * IAttTotalBaseQueryService, which tells whether personal periods have period records
 * (entity wtte_atttotalbase).
 */
package kd.wtc.wtbs.business.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.StandInStore;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

public final class WTCServiceHelper {

    private static final Log LOG = LogFactory.getLog(WTCServiceHelper.class);

    /** "app/service name" to the class that serves it in this process. */
    private static final Map<String, Class<?>> SERVICES = new HashMap<>();

    static {
        SERVICES.put("wtp/IAttStateInfoService", AttStateInfoQueryService.class);
        SERVICES.put("wtte/IAttTotalBaseQueryService", AttTotalBaseQueryService.class);
    }

    private WTCServiceHelper() {
    }

    public static Object invokeWtcWtteBizService(String serviceName, String methodName, Object[] args) {
        return invoke("wtte", serviceName, methodName, args);
    }

    public static Object invokeWtcWtpBizService(String serviceName, String methodName, Object[] args) {
        return invoke("wtp", serviceName, methodName, args);
    }

    private static Object invoke(String app, String serviceName, String methodName, Object[] args) {
        Class<?> serviceClass = SERVICES.get(app + "/" + serviceName);
        if (serviceClass == null) {
            LOG.warn("Service {}/{} is not deployed in the stand-in host; {} answers null", app, serviceName,
                    methodName);
            return null;
        }
        Object[] arguments = args == null ? new Object[0] : args;
        try {
            for (Method method : serviceClass.getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == arguments.length) {
                    return method.invoke(WTCAppContextHelper.getBean(serviceClass), arguments);
                }
            }
            throw new KDException("Service " + serviceName + " has no method " + methodName);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new KDException(cause + "");
        } catch (ReflectiveOperationException e) {
            throw new KDException("Service " + serviceName + " cannot be called: " + e);
        }
    }

    /** The attendance module's state service: freeze, lock and storage dates of attendance files. */
    public static final class AttStateInfoQueryService {

        /** By file boid: "frozenstartdate", "frozenenddate", "lockto" and "storageto" of its state row. */
        public Map<Long, Map<String, Object>> queryAttStateInfoByFileBoId(List<Long> fileBoIds) {
            Map<Long, Map<String, Object>> result = new HashMap<>();
            String[] fields = {"frozenstartdate", "frozenenddate", "lockto", "storageto"};
            for (DynamicObject row : StandInStore.get().queryFlat("wtp_attstateinfo",
                    "fileboid," + String.join(",", fields), new QFilter[]{new QFilter("fileboid", "in", fileBoIds)},
                    null, 0)) {
                Map<String, Object> state = new HashMap<>();
                for (String field : fields) {
                    state.put(field, row.get(field));
                }
                result.put(row.getLong("fileboid"), state);
            }
            return result;
        }
    }

    /** This module's period record service: whether each personal period has a period record. */
    public static final class AttTotalBaseQueryService {

        /** By personal period id (PerAttPeriodReportVo.perAttPeriodId): whether a period record of its file version exists. */
        public Map<String, Boolean> queryAttTotalBaseByPerAttPeriodReport(
                List<kd.wtc.wtbs.common.model.period.PerAttPeriodReportVo> reports) {
            Map<String, Boolean> result = new HashMap<>();
            for (kd.wtc.wtbs.common.model.period.PerAttPeriodReportVo report : reports) {
                boolean exists = StandInStore.get().count("wtte_atttotalbase", new QFilter[]{
                    new QFilter("attperattperiodid", "=", report.getPerAttPeriodId()),
                    new QFilter("attfilevid", "=", report.getFileVersionId())}) > 0;
                result.put(report.getPerAttPeriodId(), exists);
            }
            return result;
        }
    }
}
