/*
 * Stand-in of the low-code platform's permission service (host): answers from the grants held in
 * the store (entity "perm_grant", rows {"user": id, "form": form id}, with "permitem" for a
 * permission item; {"user": id, "super": true} for a super user). Data rules: rows of "perm_data"
 * {"user": id, "kind": "salarystructure" | "payrollcdm", "ids": [...]}; no row means no limit.
 * Base data of an organisation: rows whose "createorg" is that organisation or empty.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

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

    public static boolean isSuperUser() {
        return !MemoryDB.query("perm_grant", new QFilter("user", "=", RequestContext.get().getCurrUserId()),
            new QFilter("super", "=", true)).isEmpty();
    }

    public static boolean hasPerm(long userId, String appId, String entity, String permItem) {
        return !MemoryDB.query("perm_grant", new QFilter("user", "=", userId), new QFilter("form", "=", entity),
            new QFilter("permitem", "=", permItem)).isEmpty();
    }

    public static boolean hasPermByPermItemNum(long userId, String appId, String entity, String permItemNum) {
        return hasPerm(userId, appId, entity, permItemNum);
    }

    public static Set<Long> getSalayStructureSetByPermItem(String appId, String entity, String permItem) {
        return dataRule("salarystructure");
    }

    public static Set<Long> getPayrollCdmSetByPermItem(String appId, String entity, String permItem) {
        return dataRule("payrollcdm");
    }

    private static Set<Long> dataRule(String kind) {
        for (JSONObject row : MemoryDB.rows("perm_data")) {
            if (row.getLongValue("user") == RequestContext.get().getCurrUserId() && kind.equals(row.getString("kind"))) {
                return row.getJSONArray("ids").stream().map(id -> Long.valueOf(id.toString())).collect(Collectors.toSet());
            }
        }
        return null;
    }

    public static QFilter getBaseDataFilter(String entity, long orgId) {
        return new QFilter("createorg", "in", Arrays.asList(orgId, null));
    }
}
