/* Stand-in of the low-code platform (host): names the page's tab after a field's value. */
package kd.swc.hsbp.business.tab;

import kd.bos.form.IFormView;

public class UpdateTabNameHelper {
    public static void updateTabName(IFormView view, String field) {
        view.log("tab " + view.getModel().getValue(field));
    }
}
