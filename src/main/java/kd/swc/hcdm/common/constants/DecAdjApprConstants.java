package kd.swc.hcdm.common.constants;

/** Field keys of the salary adjustment approval bill. */
public final class DecAdjApprConstants {
    /** Header: the date whose exchange rates convert amounts between currencies. */
    public static final String KEY_EXCHANGERATEDATE = "exchangeratedate";
    /** Header: the exchange rate table. */
    public static final String KEY_EXCTABLE = "exctable";
    /** Person field number of the adjustment reason of a detail row. */
    public static final String KEY_REASON = "reason";
    /** Person field number of the remark of a detail row. */
    public static final String KEY_REMARK = "remark";

    private DecAdjApprConstants() {
    }
}
