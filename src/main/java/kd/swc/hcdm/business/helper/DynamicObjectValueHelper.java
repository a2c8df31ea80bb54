package kd.swc.hcdm.business.helper;

import kd.bos.dataentity.entity.DynamicObject;

/** Reads values of rows whose type may lack a field. */
public final class DynamicObjectValueHelper {
    private DynamicObjectValueHelper() {
    }

    /** The value of the field when the row's type has it, else the default. */
    public static Object dyObjGetValueIfExist(DynamicObject obj, String key, Object defaultValue) {
        return obj != null && obj.containsProperty(key) ? obj.get(key) : defaultValue;
    }
}
