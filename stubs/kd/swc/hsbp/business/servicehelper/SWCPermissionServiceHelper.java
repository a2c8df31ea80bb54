/*
 * Stand-in of the low-code platform's permission service (host): answers from the grants held in
 * the store (entity "perm_grant", rows {"user": id, "form": form id}).
 */
package kd.swc.hsbp.business.servicehelper;

import kd.bos.context.RequestContext;
import kd.bos.db.MemoryDB;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

public class SWCPermissionServiceHelper {
    /** Throws when the current user holds no grant on the view's form. */
    public static void checkCancelDataAndFunctionRightWithException(IFormView view, boolean checkData) {
        String formId = view.getFormShowParameter().getFormId();
        if (MemoryDB.query("perm_grant", new QFilter("user", "=", RequestContext.get().getCurrUserId()),
            new QFilter("form", "=", formId)).isEmpty()) {
            throw new KDBizException("No permission on " + formId);
        }
    }
}
