/*
 * Carries the data handed to IDecAdjApprExtPlugin.onAfterF7PersonSelect as a mutable holder whose
 * two fields stay null until set.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/** The person objects (hcdm_adjapprperson) of one batch of picked archives, and the bill's attribution type. */
public class AfterF7PersonSelectEvent extends EventObject {
    /**
     * The setter keeps the given list itself, so changes made through the getter reach the
     * caller's list.
     */
    private List<DynamicObject> adjPersonDyObjList;
    /**
     * Kept as a String. AdjAttributionType.getByCode turns such a code into the enum, or returns
     * null when no code matches.
     */
    private String adjAttributionType;

    public AfterF7PersonSelectEvent(Object source) {
        super(source);
    }

    public List<DynamicObject> getAdjPersonDyObjList() {
        return adjPersonDyObjList;
    }

    public void setAdjPersonDyObjList(List<DynamicObject> adjPersonDyObjList) {
        this.adjPersonDyObjList = adjPersonDyObjList;
    }

    public String getAdjAttributionType() {
        return adjAttributionType;
    }

    public void setAdjAttributionType(String adjAttributionType) {
        this.adjAttributionType = adjAttributionType;
    }
}
