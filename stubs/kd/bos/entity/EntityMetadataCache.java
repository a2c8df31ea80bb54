/*
 * Stand-in of the low-code platform (host): builds entity types from the shipped metadata. Field
 * types: text, boolean, decimal, long, integer, date, basedata, mulbasedata, entry (with fields).
 * An entity with no metadata gets an empty type; its rows still hold the values they are given.
 */
package kd.bos.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    public static synchronized MainEntityType getDataEntityType(String number) {
        MainEntityType type = TYPES.get(number);
        if (type == null) {
            type = new MainEntityType(number);
            type.registerSimpleProperty(new DynamicProperty("id", Long.class, null));
            EntityMetadata meta = (EntityMetadata)MetadataDao.readRuntimeMeta(number, MetaCategory.Entity);
            if (meta != null) {
                if (meta.getName() != null) {
                    type.setDisplayName(new LocaleString(meta.getName()));
                }
                addFields(type, meta.getFields());
            }
            TYPES.put(number, type);
        }
        return type;
    }

    private static void addFields(DynamicObjectType type, JSONArray fields) {
        for (int i = 0; i < fields.size(); i++) {
            JSONObject f = fields.getJSONObject(i);
            String key = f.getString("key");
            String base = f.getString("base");
            switch (f.getString("type")) {
                case "boolean":
                    type.registerSimpleProperty(new DynamicProperty(key, Boolean.class, f.getOrDefault("default", false)));
                    break;
                case "decimal":
                    type.registerSimpleProperty(new DynamicProperty(key, BigDecimal.class, null));
                    break;
                case "long":
                case "integer":
                    type.registerSimpleProperty(new DynamicProperty(key, Long.class, null));
                    break;
                case "date":
                    type.registerSimpleProperty(new DynamicProperty(key, Date.class, null));
                    break;
                case "basedata":
                    type.registerSimpleProperty(new BasedataProp(key, base));
                    break;
                case "mulbasedata":
                    type.registerSimpleProperty(new MulBasedataProp(key, base));
                    break;
                case "entry":
                    EntityType rowType = new EntityType(key);
                    rowType.registerSimpleProperty(new DynamicProperty("id", Long.class, null));
                    rowType.registerSimpleProperty(new DynamicProperty("seq", Long.class, null));
                    addFields(rowType, f.getJSONArray("fields"));
                    type.registerComplexProperty(new EntryProp(key, rowType));
                    break;
                default:
                    type.registerSimpleProperty(new DynamicProperty(key, String.class, f.get("default")));
            }
            if (f.getString("name") != null) {
                ((DynamicProperty)type.getProperty(key)).setDisplayName(new LocaleString(f.getString("name")));
            }
        }
    }
}
