/* Stand-in for the HR base's dynamic object copy: hands on to the platform's copy (same-named properties). */
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.utils.DynamicObjectUtils;

public final class HRDynamicObjectUtils {

    private HRDynamicObjectUtils() {
    }

    public static void copy(DynamicObject source, DynamicObject target) {
        DynamicObjectUtils.copy(source, target);
    }
}
