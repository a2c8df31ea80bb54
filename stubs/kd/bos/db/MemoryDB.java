/*
 * Stand-in of the low-code platform's database (host): one in-memory store of rows per entity,
 * seeded from JSON rows. Reading a row turns reference fields (basedata, mulbasedata) into the
 * referenced rows and entries into row collections, after the entity's metadata.
 */
package kd.bos.db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.query.QFilter;

public class MemoryDB {
    private static final Map<String, List<JSONObject>> TABLES = new LinkedHashMap<>();

    /** Replaces the whole store with the given rows: {"entity": [{"id": 1, ...}, ...], ...}. */
    public static synchronized void seed(JSONObject data) {
        TABLES.clear();
        for (String entity : data.keySet()) {
            JSONArray rows = data.getJSONArray(entity);
            List<JSONObject> table = new ArrayList<>();
            for (int i = 0; i < rows.size(); i++) {
                table.add(rows.getJSONObject(i));
            }
            TABLES.put(entity, table);
        }
    }

    public static synchronized List<JSONObject> rows(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    public static DynamicObject load(String entity, Object id) {
        return load(EntityMetadataCache.getDataEntityType(entity), id);
    }

    /** Reads a row of the type's entity with that type (e.g. one carrying extra dynamic properties). */
    public static DynamicObject load(DynamicObjectType type, Object id) {
        if (id == null) {
            return null;
        }
        return rows(type.getName()).stream().filter(r -> String.valueOf(r.get("id")).equals(String.valueOf(id)))
            .findFirst().map(r -> toObject(type, r)).orElse(null);
    }

    /** A deep copy of all tables, for restore. */
    public static synchronized Map<String, List<JSONObject>> snapshot() {
        Map<String, List<JSONObject>> copy = new LinkedHashMap<>();
        TABLES.forEach((entity, rows) -> copy.put(entity, copyRows(rows)));
        return copy;
    }

    public static synchronized void restore(Map<String, List<JSONObject>> snapshot) {
        TABLES.clear();
        snapshot.forEach((entity, rows) -> TABLES.put(entity, copyRows(rows)));
    }

    private static List<JSONObject> copyRows(List<JSONObject> rows) {
        return rows.stream().map(r -> (JSONObject)deepCopy(r)).collect(Collectors.toList());
    }

    private static Object deepCopy(Object value) {
        if (value instanceof JSONObject) {
            JSONObject copy = new JSONObject(new LinkedHashMap<>());
            ((JSONObject)value).forEach((k, v) -> copy.put(k, deepCopy(v)));
            return copy;
        }
        if (value instanceof List) {
            return new JSONArray(((List<?>)value).stream().map(MemoryDB::deepCopy).collect(Collectors.toList()));
        }
        return value;
    }

    public static List<DynamicObject> query(String entity, QFilter... filters) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);
        return rows(entity).stream().map(r -> toObject(type, r))
            .filter(o -> filters == null || java.util.Arrays.stream(filters).allMatch(f -> f == null || f.test(o)))
            .collect(Collectors.toList());
    }

    /** Inserts or replaces the row in its place (by id; a new row and new entry rows get ids). Returns the id. */
    public static synchronized Object save(String entity, DynamicObject obj) {
        JSONObject row = toRow(obj);
        List<JSONObject> table = rows(entity);
        int at = table.indexOf(table.stream().filter(r -> String.valueOf(r.get("id")).equals(String.valueOf(row.get("id"))))
            .findFirst().orElse(null));
        if (at >= 0) {
            table.set(at, row);
        } else {
            table.add(row);
        }
        return row.get("id");
    }

    private static long nextId = 900000;

    private static JSONObject toRow(DynamicObject obj) {
        if (obj.getPkValue() == null || Long.valueOf(0L).equals(obj.getPkValue())) {
            obj.set("id", ++nextId);
        }
        JSONObject row = new JSONObject(new LinkedHashMap<>());
        for (IDataEntityProperty prop : obj.getDataEntityType().getProperties()) {
            Object value = obj.get(prop.getName());
            if (prop instanceof MulBasedataProp && value != null) {
                row.put(prop.getName(), new JSONArray(((DynamicObjectCollection)value).stream().map(l -> l.get("fbasedataid_id")).toList()));
            } else if (prop instanceof EntryProp) {
                row.put(prop.getName(), new JSONArray(((DynamicObjectCollection)value).stream().map(MemoryDB::toRow).collect(Collectors.toList())));
            } else {
                row.put(prop.getName(), value instanceof DynamicObject ? ((DynamicObject)value).getPkValue() : value);
            }
        }
        return row;
    }

    private static DynamicObject toObject(DynamicObjectType type, JSONObject row) {
        DynamicObject obj = new DynamicObject(type);
        for (String key : row.keySet()) {
            IDataEntityProperty prop = type.getProperty(key);
            Object raw = row.get(key);
            if (prop instanceof MulBasedataProp) {
                DynamicObjectCollection col = new DynamicObjectCollection();
                for (Object id : (JSONArray)raw) {
                    DynamicObject link = new DynamicObject(new DynamicObjectType(key));
                    link.set("fbasedataid", load(((MulBasedataProp)prop).getBaseEntityId(), id));
                    link.set("fbasedataid_id", id);
                    col.add(link);
                }
                obj.set(key, col);
            } else if (prop instanceof BasedataProp) {
                obj.set(key, load(((BasedataProp)prop).getBaseEntityId(), raw));
            } else if (prop instanceof EntryProp) {
                DynamicObjectCollection col = obj.getDynamicObjectCollection(key);
                for (Object item : (JSONArray)raw) {
                    col.add(toObject(((EntryProp)prop).getItemType(), (JSONObject)item));
                }
            } else if (prop instanceof DynamicProperty && raw != null) {
                Class<?> cls = ((DynamicProperty)prop).getPropertyType();
                obj.set(key, cls == BigDecimal.class ? new BigDecimal(raw.toString())
                    : cls == Long.class ? Long.valueOf(raw.toString()) : raw);
            } else {
                obj.set(key, raw);
            }
        }
        return obj;
    }
}
