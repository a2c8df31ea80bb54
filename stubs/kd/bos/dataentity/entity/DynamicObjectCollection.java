/* Stand-in of the low-code platform (host): the rows of an entry or of a multi-select field. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private final DynamicObjectType itemType;
    private final DynamicObject parent;

    public DynamicObjectCollection(DynamicObjectType itemType, DynamicObject parent) {
        this.itemType = itemType;
        this.parent = parent;
    }

    public DynamicObjectCollection() {
        this(null, null);
    }

    public DynamicObjectType getDynamicObjectType() {
        return itemType;
    }

    public DynamicObject getParent() {
        return parent;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(itemType);
        add(row);
        return row;
    }
}
