package kd.swc.hcdm.business.salarystandard;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/** Reads ids out of data rows. */
public class EntityConverter {
    /** The ids picked in a multi-select basedata value; none for an empty value. */
    public static List<Long> getPkIdFromMulBaseData(DynamicObjectCollection values) {
        List<Long> ids = new ArrayList<>();
        if (values != null) {
            for (DynamicObject link : values) {
                ids.add(link.getLong("fbasedataid_id"));
            }
        }
        return ids;
    }
}
