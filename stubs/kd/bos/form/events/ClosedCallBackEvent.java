/* Stand-in of the low-code platform (host): a page opened by a plug-in closed, handing back its data (e.g. the rows picked in a list). */
package kd.bos.form.events;

import java.util.EventObject;

public class ClosedCallBackEvent extends EventObject {
    private final String actionId;
    private final Object returnData;

    public ClosedCallBackEvent(Object source, String actionId, Object returnData) {
        super(source);
        this.actionId = actionId;
        this.returnData = returnData;
    }

    public String getActionId() {
        return actionId;
    }

    public Object getReturnData() {
        return returnData;
    }
}
