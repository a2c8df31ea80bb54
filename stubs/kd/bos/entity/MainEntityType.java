/* Stand-in of the low-code platform (host): the main entity type of a form or bill. */
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends DynamicObjectType {
    private LocaleString displayName;

    public MainEntityType(String name) {
        super(name);
        this.displayName = new LocaleString(name);
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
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
}
