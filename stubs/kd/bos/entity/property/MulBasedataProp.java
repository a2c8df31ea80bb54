/* Stand-in of the low-code platform (host): several references, held as rows with "fbasedataid". */
package kd.bos.entity.property;

public class MulBasedataProp extends BasedataProp {
    private BasedataProp refBaseProp;

    public MulBasedataProp() {
    }

    public MulBasedataProp(String name, String baseEntityId) {
        super(name, baseEntityId);
        this.refBaseProp = new BasedataProp(name, baseEntityId);
    }

    /** The single reference each of the rows holds. */
    public BasedataProp getRefBaseProp() {
        return refBaseProp;
    }
}
