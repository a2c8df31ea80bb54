package kd.sdk.swc.hcdm.business.extpoint.adjfile;

/**
 * Attribution type of a salary adjustment: the adjustment itself ("1") or the decision on it
 * ("2"). Adjustment reasons carry the code in their attributiontype field.
 */
public enum AdjAttributionType {
    ADJATTRTYPE("1", "调薪"),
    DECATTRTYPE("2", "定薪");

    private final String code;
    private final String displayName;

    AdjAttributionType(String code, String displayName) {
        this.code = code;
        this.displayName = displayName;
    }

    /** The name shown in titles and labels, such as "调薪" in "调薪明细信息". */
    public String getDisplayName() {
        return displayName;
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
