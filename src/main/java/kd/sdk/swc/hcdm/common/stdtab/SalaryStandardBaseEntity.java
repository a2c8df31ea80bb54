/*
 * Mutable bean for a salary standard's head: id, name, type and a salary-count flag, all null
 * until set.
 */
package kd.sdk.swc.hcdm.common.stdtab;

/** The head of a salary standard. */
public class SalaryStandardBaseEntity {
    private Long id;
    private String name;
    private SalaryStandardTypeEnum type;
    /**
     * A boxed Boolean, so it can hold true, false or null. Unboxing a null from
     * getIsUseSalaryCount into a boolean throws NullPointerException.
     */
    private Boolean isUseSalaryCount;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SalaryStandardTypeEnum getType() {
        return type;
    }

    public void setType(SalaryStandardTypeEnum type) {
        this.type = type;
    }

    public Boolean getIsUseSalaryCount() {
        return isUseSalaryCount;
    }

    public void setIsUseSalaryCount(Boolean isUseSalaryCount) {
        this.isUseSalaryCount = isUseSalaryCount;
    }
}
