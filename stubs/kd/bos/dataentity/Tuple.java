/* Stand-in of the low-code platform (host): a pair of values. */
package kd.bos.dataentity;

public class Tuple<T1, T2> {
    public final T1 item1;
    public final T2 item2;

    public Tuple(T1 item1, T2 item2) {
        this.item1 = item1;
        this.item2 = item2;
    }

    @Override
    public String toString() {
        return "(" + item1 + ", " + item2 + ")";
    }
}
