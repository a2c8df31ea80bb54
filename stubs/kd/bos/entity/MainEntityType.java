/* Stand-in of the low-code platform (host): the main entity type of a form or bill. */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends EntityType {
    public MainEntityType(String name) {
        super(name);
    }

    /** A header field, or else a field of one of the entries. */
    public IDataEntityProperty findProperty(String name) {
        IDataEntityProperty prop = getProperty(name);
        for (IDataEntityProperty p : getProperties()) {
            if (prop == null && p instanceof EntryProp) {
                prop = ((EntryProp)p).getItemType().getProperty(name);
            }
        }
        return prop;
    }

    /** This type under its name and each entry's row type under the entry key. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        all.put(getName(), this);
        for (IDataEntityProperty p : getProperties()) {
            if (p instanceof EntryProp && ((EntryProp)p).getItemType() instanceof EntityType) {
                all.put(p.getName(), (EntityType)((EntryProp)p).getItemType());
            }
        }
        return all;
    }

    /** Copies the entries' row types too, so properties registered on the copy leave this type unchanged. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        MainEntityType copy = (MainEntityType)super.clone();
        for (IDataEntityProperty p : getProperties()) {
            if (p instanceof EntryProp) {
                EntryProp entry = (EntryProp)p;
                EntryProp entryCopy = new EntryProp(entry.getName(), (DynamicObjectType)entry.getItemType().clone());
                entryCopy.setDisplayName(entry.getDisplayName());
                copy.registerComplexProperty(entryCopy);
            }
        }
        return copy;
    }
}
