/*
 * Mutable result bean: every field starts null and is filled by setters, so readers must handle
 * unset values such as a missing rank or amount.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * How a person's standard item matches a salary standard: the standard, its grade-to-ranks
 * relation, the grade and rank the person is matched to and that grade's amount range.
 */
public class SalaryStdMatchResultNew {
    private Long salaryStandardId;
    /**
     * Keyed by grade id, each value holding that grade's rank ids. The setter stores the caller's
     * map as is.
     */
    private Map<Long, List<Long>> gradeRankRelation;
    private Long gradeId;
    private Long rankId;
    /**
     * BigDecimal keeps the scale of each amount. Use compareTo to compare amounts, because equals
     * treats 1.0 and 1.00 as different.
     */
    private BigDecimal minAmount;
    /**
     * Nothing here checks that minAmount is not above maxAmount.
     */
    private BigDecimal maxAmount;

    public Long getSalaryStandardId() {
        return salaryStandardId;
    }

    public void setSalaryStandardId(Long salaryStandardId) {
        this.salaryStandardId = salaryStandardId;
    }

    public Map<Long, List<Long>> getGradeRankRelation() {
        return gradeRankRelation;
    }

    public void setGradeRankRelation(Map<Long, List<Long>> gradeRankRelation) {
        this.gradeRankRelation = gradeRankRelation;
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
