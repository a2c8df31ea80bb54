package kd.sdk.swc.hcdm.common.stdtab;

/** The business type of a salary standard. */
public enum SalaryStandardTypeEnum {
    /** One amount per grade and rank. */
    GRADERANK,
    /** A range (minimum, midpoint, maximum) per grade and rank. */
    BROADBAND
}
