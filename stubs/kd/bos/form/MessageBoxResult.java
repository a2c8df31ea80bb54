/* Stand-in of the low-code platform (host): the buttons a confirm box can be answered with. */
package kd.bos.form;

public enum MessageBoxResult {
    None(0), OK(1), Cancel(2), Yes(6), No(7);

    private final int value;

    MessageBoxResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
