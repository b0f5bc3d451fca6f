/* Stand-in for the platform's service factory: the stand-in implementation of a platform service interface. */
package kd.bos.service;

import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

public final class ServiceFactory {

    private ServiceFactory() {
    }

    public static <T> T getService(Class<T> serviceClass) {
        if (serviceClass == ICodeRuleService.class) {
            ICodeRuleService service = CodeRuleServiceHelper::getNumber;
            return serviceClass.cast(service);
        }
        throw new KDException("No service " + serviceClass.getName() + " in the stand-in host");
    }
}
