package kd.swc.hcdm.business.adjapprbill.enums;

/**
 * Calculation type of a detail row (dy_calctype). With GRADE_RANK the amount follows from the
 * chosen grade and rank of the salary standard; other codes leave the amount to the user.
 */
public enum CalcType {
    GRADE_RANK("1");

    private final String code;

    CalcType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
