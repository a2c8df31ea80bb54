package kd.swc.hcdm.business.salarystandard;

import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;

/**
 * Codes of a display setting: -1 the setting is hidden, 0 shown and off, 1 shown and on.
 */
public class DisplayParamHelper {
    /** Only-salary-count is offered, off, for a standard of known type that uses salary counts. */
    public static int getDefaultCodeOfOnlyScByUseSc(Boolean isUseSalaryCount, SalaryStandardTypeEnum type) {
        return Boolean.TRUE.equals(isUseSalaryCount) && type != null ? 0 : -1;
    }

    public static boolean checkVisibleByCode(int code) {
        return code != -1;
    }

    public static boolean getValueForBooleanAp(int code) {
        return code == 1;
    }

    public static int displayParamBooleanValueToInt(Boolean value) {
        return Boolean.TRUE.equals(value) ? 1 : 0;
    }
}
