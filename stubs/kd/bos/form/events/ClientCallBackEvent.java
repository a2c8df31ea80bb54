/* Stand-in of the low-code platform (host): a call back the page asked the client for comes back. */
package kd.bos.form.events;

import java.util.EventObject;

public class ClientCallBackEvent extends EventObject {
    private final String name;

    public ClientCallBackEvent(Object source, String name) {
        super(source);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
