package kd.sdk.swc.hcdm.common.stdtab;

/** A contrast property used by one salary standard. */
public class ContrastPropEntity {
    private ContrastPropConfigEntity propConfigEntity;

    public ContrastPropConfigEntity getPropConfigEntity() {
        return propConfigEntity;
    }

    public void setPropConfigEntity(ContrastPropConfigEntity propConfigEntity) {
        this.propConfigEntity = propConfigEntity;
    }
}
