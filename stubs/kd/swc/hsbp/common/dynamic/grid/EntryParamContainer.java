/* Stand-in of the low-code platform (host): the parameters of one generated field. */
package kd.swc.hsbp.common.dynamic.grid;

public class EntryParamContainer {
    private final FieldIdGenerationParam fieldIdGenerationParam;

    public EntryParamContainer(FieldIdGenerationParam fieldIdGenerationParam) {
        this.fieldIdGenerationParam = fieldIdGenerationParam;
    }

    public FieldIdGenerationParam getFieldIdGenerationParam() {
        return fieldIdGenerationParam;
    }
}
