package kd.sdk.swc.hcdm.business.extpoint.adjfile;

/**
 * Attribution type of a salary adjustment: the adjustment itself ("1") or the decision on it
 * ("2"). Adjustment reasons carry the code in their attributiontype field.
 */
public enum AdjAttributionType {
    ADJATTRTYPE("1"),
    DECATTRTYPE("2");

    private final String code;

    AdjAttributionType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** The type with this code, or null. */
    public static AdjAttributionType getByCode(String code) {
        for (AdjAttributionType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
