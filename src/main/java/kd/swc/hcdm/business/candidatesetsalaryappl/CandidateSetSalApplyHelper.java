package kd.swc.hcdm.business.candidatesetsalaryappl;

import java.math.BigDecimal;

/**
 * Helpers of the candidate salary setting.
 */
public final class CandidateSetSalApplyHelper {
    private CandidateSetSalApplyHelper() {
    }

    /**
     * Groups the integer digits of a plain number text in thousands, keeping its decimals as
     * given: "1234567.50" gives "1,234,567.50". Blank text is returned as it is.
     */
    public static String fmtMicrometer(String text) {
        if (text == null || text.isBlank()) {
            return text;
        }
        BigDecimal number = new BigDecimal(text.trim());
        return String.format("%,." + Math.max(number.scale(), 0) + "f", number);
    }
}
