/*
 * Stand-in of the low-code platform's data service (host) over the in-memory store, for one
 * entity. The select fields are not read: every field of a row is loaded.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryDB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class SWCDataServiceHelper {
    private final String entity;

    public SWCDataServiceHelper(String entity) {
        this.entity = entity;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        List<DynamicObject> rows = MemoryDB.query(entity, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject queryOne(String fields, Object pkId) {
        return MemoryDB.load(entity, pkId);
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return MemoryDB.query(entity, filters).toArray(new DynamicObject[0]);
    }

    /** Deletes the rows of this entity whose id is one of the given ids (a row given counts by its id). */
    public void delete(Object[] ids) {
        for (Object id : ids) {
            Object pk = id instanceof DynamicObject ? ((DynamicObject)id).getPkValue() : id;
            MemoryDB.rows(entity).removeIf(r -> String.valueOf(r.get("id")).equals(String.valueOf(pk)));
        }
    }

    public Object saveOne(DynamicObject row) {
        return MemoryDB.save(entity, row);
    }
}
