/* Stand-in of the low-code platform (host): several references, held as rows with "fbasedataid". */
package kd.bos.entity.property;

public class MulBasedataProp extends BasedataProp {
    public MulBasedataProp() {
    }

    public MulBasedataProp(String name, String baseEntityId) {
        super(name, baseEntityId);
    }
}
