package kd.sdk.swc.hcdm.common.stdtab;

/** A contrast property (e.g. job grade) of salary standards: its id, name and the entity of its values. */
public class ContrastPropConfigEntity {
    private Long id;
    private String name;
    private String entityNumber;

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

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }
}
