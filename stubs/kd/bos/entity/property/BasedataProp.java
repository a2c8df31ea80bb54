/* Stand-in of the low-code platform (host): a reference to a row of another (basedata) entity. */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;

public class BasedataProp extends DynamicProperty {
    private String baseEntityId;
    private String editSearchProp;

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

    /** The type of the referenced rows. */
    public DynamicObjectType getComplexType() {
        return EntityMetadataCache.getDataEntityType(baseEntityId);
    }

    public String getEditSearchProp() {
        return editSearchProp;
    }

    public void setEditSearchProp(String editSearchProp) {
        this.editSearchProp = editSearchProp;
    }
}
