/* Stand-in of the low-code platform (host): a panel holding other controls. */
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Container extends Control {
    public void setCollapse(boolean collapse) {
        view.log("collapse " + key + "=" + collapse);
    }
}
