/*
 * Stand-in of the low-code platform's code rule service (host): numbers come from the rule held in
 * the store (entity "coderule", rows {"entity": id, "prefix": "X-", "length": 4, "next": 1}); each
 * call uses the next number. No rule gives null.
 */
package kd.bos.servicehelper.coderule;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryDB;

public final class CodeRuleServiceHelper {
    private CodeRuleServiceHelper() {
    }

    public static synchronized String getNumber(String entity, DynamicObject data, String orgId) {
        for (JSONObject rule : MemoryDB.rows("coderule")) {
            if (entity.equals(rule.getString("entity"))) {
                int next = rule.getIntValue("next");
                rule.put("next", next + 1);
                String digits = String.valueOf(next);
                return rule.getString("prefix") + "0".repeat(Math.max(0, rule.getIntValue("length") - digits.length())) + digits;
            }
        }
        return null;
    }
}
