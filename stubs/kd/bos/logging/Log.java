/* Stand-in of the low-code platform (host): a logger. */
package kd.bos.logging;

public interface Log {
    void info(String format, Object... args);

    void error(String message, Throwable error);
}
