package kd.swc.hcdm.business.salarystandardscm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * Reads standard salary schemes (hcdm_stdscm). A scheme lists, per salary structure
 * (entryentity.salstructurent), its standard items and salary standards; its sourcevid names the
 * scheme version in use and its createorg the organisation that made it.
 */
public final class SalaryStandardScmHelper {
    private SalaryStandardScmHelper() {
    }

    /**
     * The audited (status "C") and enabled schemes that cover each of the given structures, by
     * structure id; a structure no scheme covers has no key.
     */
    public static Map<Long, List<DynamicObject>> queryStdScmMapByStructureIds(Set<Long> structureIds) {
        QFilter filter = new QFilter("status", "=", "C").and(new QFilter("enable", "=", "1"));
        DynamicObject[] schemes = new SWCDataServiceHelper("hcdm_stdscm").query(
            "id,sourcevid,createorg,entryentity.salstructurent", new QFilter[] {filter});
        Map<Long, List<DynamicObject>> result = new HashMap<>();
        for (DynamicObject scheme : schemes) {
            scheme.getDynamicObjectCollection("entryentity").stream()
                .map(line -> line.getLong("salstructurent.id")).filter(structureIds::contains).distinct()
                .forEach(id -> result.computeIfAbsent(id, k -> new java.util.ArrayList<>()).add(scheme));
        }
        return result;
    }
}
