/* Stand-in of the low-code platform (host): lets a plug-in supply the new data entity. */
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

public class BizDataEventArgs extends EventObject {
    private Object dataEntity;

    public BizDataEventArgs(Object source) {
        super(source);
    }

    public Object getDataEntity() {
        return dataEntity;
    }

    public void setDataEntity(Object dataEntity) {
        this.dataEntity = dataEntity;
    }
}
