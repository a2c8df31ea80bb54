/* Stand-in of the low-code platform (host): an entity type, its ordered properties by name. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicObjectType implements Cloneable {
    private String name;
    private Map<String, IDataEntityProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType() {
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<IDataEntityProperty> getProperties() {
        return new ArrayList<>(properties.values());
    }

    public IDataEntityProperty getProperty(String name) {
        return properties.get(name);
    }

    public void registerSimpleProperty(IDataEntityProperty property) {
        properties.put(property.getName(), property);
    }

    public void registerComplexProperty(IDataEntityProperty property) {
        properties.put(property.getName(), property);
    }

    public void addProperty(IDataEntityProperty property) {
        properties.put(property.getName(), property);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        DynamicObjectType copy = (DynamicObjectType)super.clone();
        copy.properties = new LinkedHashMap<>(properties);
        return copy;
    }
}
