/* Stand-in of the low-code platform (host): a transaction; after markRollback, close restores the store. */
package kd.bos.db.tx;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.db.MemoryDB;

public class TXHandle implements AutoCloseable {
    private final Map<String, List<JSONObject>> snapshot = MemoryDB.snapshot();
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (rollback) {
            MemoryDB.restore(snapshot);
        }
    }
}
