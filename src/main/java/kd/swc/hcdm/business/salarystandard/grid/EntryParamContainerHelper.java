package kd.swc.hcdm.business.salarystandard.grid;

import java.util.ArrayList;
import java.util.List;

import kd.sdk.swc.hcdm.common.stdtab.ContrastPropEntity;
import kd.swc.hcdm.common.entity.salarystandard.DynamicCommonFieldIdGenerationParam;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainer;

/** Parameters of the fields generated for a salary standard's contrast properties. */
public class EntryParamContainerHelper {
    /**
     * One multi-select basedata field per contrast property, keyed by the property id. The query
     * panel's fields belong to no entry, so entryKey is null there.
     */
    public static List<EntryParamContainer> createMulBaseParamForQueryPanel(String entryKey,
        List<ContrastPropEntity> contrastProps) {
        List<EntryParamContainer> containers = new ArrayList<>();
        for (ContrastPropEntity prop : contrastProps) {
            containers.add(new EntryParamContainer(
                new DynamicCommonFieldIdGenerationParam(String.valueOf(prop.getPropConfigEntity().getId()))));
        }
        return containers;
    }
}
