/* Stand-in of the low-code platform (host): a reference to a row of another (basedata) entity. */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {
    private String baseEntityId;

    public BasedataProp() {
    }

    public BasedataProp(String name, String baseEntityId) {
        super(name, DynamicObject.class, null);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }
}
