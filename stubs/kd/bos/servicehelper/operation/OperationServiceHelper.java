/* Stand-in of the low-code platform's operation service (host): "save" writes the rows into the store. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryDB;
import kd.bos.operation.OperationResult;

public final class OperationServiceHelper {
    private OperationServiceHelper() {
    }

    public static OperationResult executeOperate(String operateKey, String entity, DynamicObject[] rows, OperateOption option) {
        OperationResult result = new OperationResult();
        if ("save".equals(operateKey)) {
            for (DynamicObject row : rows) {
                MemoryDB.save(entity, row);
            }
        } else {
            result.setSuccess(false);
            result.setMessage("unknown operation " + operateKey);
        }
        return result;
    }
}
