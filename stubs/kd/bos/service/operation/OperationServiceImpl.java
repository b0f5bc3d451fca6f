/*
 * Stand-in for the platform's operation service: the "save" operation stores the objects in the
 * store (with their entries); another operation key is answered with a failed result.
 */
package kd.bos.service.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.StandInStore;
import kd.bos.entity.operate.result.OperationResult;

public class OperationServiceImpl {

    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities,
                                                OperateOption option) {
        OperationResult result = new OperationResult();
        if (!"save".equals(operationKey)) {
            result.setSuccess(false);
            result.setMessage("No operation " + operationKey + " in the stand-in host");
            return result;
        }
        StandInStore.get().save(dataEntities);
        result.setSuccess(true);
        return result;
    }
}
