/*
 * Builds the edit of a runtime-generated multi-select basedata field, giving it the parameter's
 * field key and the form view it belongs to.
 */
package kd.swc.hcdm.business.salarystandard;

import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.swc.hcdm.common.entity.salarystandard.FieldEditGenerationParam;

/** Creates the edits of fields generated at runtime. */
public class FieldGenerator {
    public static FieldEdit createMulBaseDataEdit(FieldEditGenerationParam param) {
        MulBasedataEdit edit = new MulBasedataEdit();
        edit.setKey(param.getKey());
        edit.setView(param.getView());
        return edit;
    }
}
