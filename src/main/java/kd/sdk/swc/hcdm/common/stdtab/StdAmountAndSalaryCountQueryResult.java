/*
 * Holds one query result as mutable fields, each read and written through a plain getter and
 * setter with no checks or conversion.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.math.BigDecimal;

/** The amounts a salary standard holds for one detail row's item, grade and rank. */
public class StdAmountAndSalaryCountQueryResult {
    /**
     * Being a primitive int, rowIndex reads as 0 until set, so an unset index cannot be told apart
     * from row 0.
     */
    private int rowIndex;
    /**
     * The ids and amounts are objects, so each stays null until its setter is called.
     */
    private Long gradeId;
    private Long rankId;
    private BigDecimal amount;
    private BigDecimal minAmount;
    private BigDecimal maxAmount;

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public Long getGradeId() {
        return gradeId;
    }

    public void setGradeId(Long gradeId) {
        this.gradeId = gradeId;
    }

    public Long getRankId() {
        return rankId;
    }

    public void setRankId(Long rankId) {
        this.rankId = rankId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(BigDecimal minAmount) {
        this.minAmount = minAmount;
    }

    public BigDecimal getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(BigDecimal maxAmount) {
        this.maxAmount = maxAmount;
    }
}
