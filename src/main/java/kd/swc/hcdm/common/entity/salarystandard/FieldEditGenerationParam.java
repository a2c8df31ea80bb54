package kd.swc.hcdm.common.entity.salarystandard;

import kd.bos.form.IFormView;

/** What a field edit generated at runtime is made from: its key, the form entity and the view. */
public class FieldEditGenerationParam {
    private final String key;
    private final String entityNumber;
    private final IFormView view;

    public FieldEditGenerationParam(String key, String entityNumber, IFormView view) {
        this.key = key;
        this.entityNumber = entityNumber;
        this.view = view;
    }

    public String getKey() {
        return key;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public IFormView getView() {
        return view;
    }
}
