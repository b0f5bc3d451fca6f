package kd.wtc.wtte.business.settle;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * The attendance settlement service of the settle forms.
 */
public interface AttSettleService {

    /** The person picker (a list show parameter) of the files that a settlement may choose. */
    Object showAttFileInfoDetails(DynamicObject dynamicObject);
}
