package kd.swc.hcdm.business.adjapprbill.enums;

/** Yes as the "1" that flag fields such as the bill's isdraft hold. */
public enum YesOrNoEnum {
    YES("1");

    private final String code;

    YesOrNoEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
