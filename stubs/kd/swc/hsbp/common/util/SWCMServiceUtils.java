/*
 * Stand-in of the low-code platform's micro-service calls (host). Only the hrcs strategy service's
 * getHrbuFromManageEmpStrategy is offered: the store's "hrcs_strategy" rows {"adminorg": id,
 * "hrbu": org id} map a personnel administration organisation to its salary organisation
 * (entity "bos_org"). Any other call gives null.
 */
package kd.swc.hsbp.common.util;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.db.MemoryDB;

public final class SWCMServiceUtils {
    private SWCMServiceUtils() {
    }

    public static Object invokeHRMPService(String app, String service, String method, Object[] args) {
        if (!"IHRCSStrategyService".equals(service) || !"getHrbuFromManageEmpStrategy".equals(method)) {
            return null;
        }
        Map<String, Object> result = new HashMap<>();
        for (JSONObject row : MemoryDB.rows("hrcs_strategy")) {
            if (String.valueOf(args[0]).equals(row.getString("adminorg"))) {
                result.put("hrbu", MemoryDB.load("bos_org", row.get("hrbu")));
            }
        }
        return result;
    }
}
