/* Stand-in of the low-code platform (host): the main entity type of a form or bill. */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    public MainEntityType(String name) {
        super(name);
    }
}
