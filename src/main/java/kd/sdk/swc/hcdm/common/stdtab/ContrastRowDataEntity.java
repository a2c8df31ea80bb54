package kd.sdk.swc.hcdm.common.stdtab;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One contrast row of a salary standard: the ids of the values it holds, per contrast property id. */
public class ContrastRowDataEntity {
    private Map<Long, List<Long>> stdPropValueMap = new HashMap<>();

    public Map<Long, List<Long>> getStdPropValueMap() {
        return stdPropValueMap;
    }

    public void setStdPropValueMap(Map<Long, List<Long>> stdPropValueMap) {
        this.stdPropValueMap = stdPropValueMap;
    }
}
