/* Stand-in of the low-code platform (host): whom a confirm's answer goes to: one plug-in, or every plug-in of the page when none is named. */
package kd.bos.form;

import kd.bos.form.plugin.AbstractFormPlugin;

public class ConfirmCallBackListener {
    private final String callBackId;
    private final AbstractFormPlugin plugin;

    public ConfirmCallBackListener(String callBackId) {
        this(callBackId, null);
    }

    public ConfirmCallBackListener(String callBackId, AbstractFormPlugin plugin) {
        this.callBackId = callBackId;
        this.plugin = plugin;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public AbstractFormPlugin getPlugin() {
        return plugin;
    }
}
