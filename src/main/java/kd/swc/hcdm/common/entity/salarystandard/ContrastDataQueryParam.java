package kd.swc.hcdm.common.entity.salarystandard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The query condition of a contrast page: the picked value ids per contrast property id. */
public class ContrastDataQueryParam {
    private Map<Long, List<Long>> propValues = new HashMap<>();

    public Map<Long, List<Long>> getPropValues() {
        return propValues;
    }

    public void setPropValues(Map<Long, List<Long>> propValues) {
        this.propValues = propValues;
    }
}
