package kd.swc.hcdm.common.entity.salarystandard;

import kd.swc.hsbp.common.dynamic.grid.FieldIdGenerationParam;

/**
 * Key of a field generated at runtime for a contrast property: "dqpdf_" followed by the name,
 * which is the property id. parse reads a key back into its prefix and name.
 */
public class DynamicCommonFieldIdGenerationParam implements FieldIdGenerationParam {
    public static final String PREFIX = "dqpdf";

    private String prefix = PREFIX;
    private String name;

    public DynamicCommonFieldIdGenerationParam() {
    }

    public DynamicCommonFieldIdGenerationParam(String name) {
        this.name = name;
    }

    /** Splits a generated key at its first "_" into prefix and name. */
    public void parse(String key) {
        int split = key.indexOf('_');
        this.prefix = key.substring(0, split);
        this.name = key.substring(split + 1);
    }

    public String getPrefix() {
        return prefix;
    }

    public String getName() {
        return name;
    }

    @Override
    public String generateKey() {
        return prefix + "_" + name;
    }
}
