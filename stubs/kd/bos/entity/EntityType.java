/* Stand-in of the low-code platform (host): an entity type (header or entry rows) with its display name. */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntityType extends DynamicObjectType {
    private LocaleString displayName;

    public EntityType(String name) {
        super(name);
        this.displayName = new LocaleString(name);
    }

    public Map<String, IDataEntityProperty> getFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        getProperties().forEach(p -> fields.put(p.getName(), p));
        return fields;
    }

    @Override
    public DynamicProperty getProperty(String name) {
        return (DynamicProperty)super.getProperty(name);
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }
}
