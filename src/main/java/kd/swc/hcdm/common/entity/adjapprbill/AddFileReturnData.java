/*
 * Pairs an adjustment archive id with one standard item id; both are set once by the constructor
 * and only read afterwards.
 */
package kd.swc.hcdm.common.entity.adjapprbill;

/** One standard item that an archive's salary structure holds. */
public class AddFileReturnData {
    private Long adjFileId;
    private Long standardItemId;

    /**
     * Neither id is checked, so either may be null.
     */
    public AddFileReturnData(Long adjFileId, Long standardItemId) {
        this.adjFileId = adjFileId;
        this.standardItemId = standardItemId;
    }

    public Long getAdjFileId() {
        return adjFileId;
    }

    public Long getStandardItemId() {
        return standardItemId;
    }
}
