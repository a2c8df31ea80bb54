/*
 * Stand-in of the low-code platform's operation service (host): "save" writes the rows into the
 * store, unless a header field marked "mustInput" in the entity's metadata is empty; then none is saved.
 */
package kd.bos.servicehelper.operation;

import org.apache.commons.lang3.StringUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryDB;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.operation.OperationResult;

public final class OperationServiceHelper {
    private OperationServiceHelper() {
    }

    /**
     * Only "save" is handled here, and the option is not read; the platform's operation service
     * runs any operation the entity defines, such as submit or audit.
     */
    public static OperationResult executeOperate(String operateKey, String entity, DynamicObject[] rows, OperateOption option) {
        OperationResult result = new OperationResult();
        if ("save".equals(operateKey)) {
            JSONArray fields = ((EntityMetadata)MetadataDao.readRuntimeMeta(entity, MetaCategory.Entity)).getFields();
            for (DynamicObject row : rows) {
                for (JSONObject field : fields.toJavaList(JSONObject.class)) {
                    String key = field.getString("key");
                    if (field.getBooleanValue("mustInput") && StringUtils.isEmpty(row.getString(key))) {
                        result.setSuccess(false);
                        result.setMessage("save failed: " + key + " is required");
                        return result;
                    }
                }
            }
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
