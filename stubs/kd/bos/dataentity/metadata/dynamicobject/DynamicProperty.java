/* Stand-in of the low-code platform (host): a simple property with a value type and default. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
    private String name;
    private Class<?> propertyType = Object.class;
    private Object defaultValue;
    private LocaleString displayName;

    public DynamicProperty() {
    }

    public DynamicProperty(String name, Class<?> propertyType, Object defaultValue) {
        this.name = name;
        this.propertyType = propertyType;
        this.defaultValue = defaultValue;
        this.displayName = new LocaleString(name);
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Class<?> getPropertyType() {
        return propertyType;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName != null ? displayName : new LocaleString(name);
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }
}
