/* Stand-in of the low-code platform (host): an entry (child rows) property with its row type. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntryProp extends DynamicProperty {
    private final DynamicObjectType itemType;

    public EntryProp(String name, DynamicObjectType itemType) {
        super(name, Object.class, null);
        this.itemType = itemType;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }
}
