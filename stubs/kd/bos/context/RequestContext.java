/* Stand-in of the low-code platform (host): the signed-in user of the current request. */
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    private long currUserId;
    private long orgId;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }
}
