/*
 * Stand-in of the low-code platform (host): a data row of a DynamicObjectType. Values are held by
 * property name; entry properties hold a DynamicObjectCollection; dotted paths ("stdscm.id") are
 * read through referenced rows.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                values.put(p.getName(), new DynamicObjectCollection(((EntryProp)p).getItemType(), this));
            } else if (p instanceof DynamicProperty && ((DynamicProperty)p).getDefaultValue() != null) {
                values.put(p.getName(), ((DynamicProperty)p).getDefaultValue());
            }
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return values.get(path);
        }
        Object ref = values.get(path.substring(0, dot));
        return ref instanceof DynamicObject ? ((DynamicObject)ref).get(path.substring(dot + 1)) : null;
    }

    public Object get(IDataEntityProperty property) {
        return get(property.getName());
    }

    public void set(String name, Object value) {
        // This stub stores any name without checking it against the type, unlike the platform's
        // class, which rejects a property the type does not declare.
        values.put(name, value);
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null || values.containsKey(name);
    }

    /**
     * This stub reads the key from the "id" value only, while the platform's class reads the
     * type's primary key property.
     */
    public Object getPkValue() {
        return values.get("id");
    }

    public String getString(String path) {
        Object v = get(path);
        return v == null ? null : v.toString();
    }

    public long getLong(String path) {
        Object v = get(path);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject)v).getPkValue();
        }
        return v == null || "".equals(v) ? 0L : v instanceof Number ? ((Number)v).longValue() : Long.parseLong(v.toString());
    }

    public int getInt(String path) {
        return (int)getLong(path);
    }

    public boolean getBoolean(String path) {
        Object v = get(path);
        return v instanceof Boolean ? (Boolean)v : v != null && ("1".equals(v.toString()) || "true".equals(v.toString()));
    }

    public BigDecimal getBigDecimal(String path) {
        Object v = get(path);
        return v == null ? BigDecimal.ZERO : v instanceof BigDecimal ? (BigDecimal)v : new BigDecimal(v.toString());
    }

    public DynamicObject getDynamicObject(String path) {
        return (DynamicObject)get(path);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        return (DynamicObjectCollection)get(path);
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
