/* Stand-in of the low-code platform (host): transactions over the in-memory store. */
package kd.bos.db.tx;

public class TX {
    public static TXHandle required() {
        return new TXHandle();
    }
}
