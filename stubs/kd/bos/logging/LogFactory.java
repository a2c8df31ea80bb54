/* Stand-in of the low-code platform (host): loggers writing to standard error. */
package kd.bos.logging;

public final class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return new Log() {
            @Override
            public void info(String format, Object... args) {
                String text = format;
                for (Object arg : args) {
                    text = text.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
                }
                System.err.println("[info] " + type.getSimpleName() + ": " + text);
            }

            @Override
            public void error(String message, Throwable error) {
                // The Throwable is printed by its toString only, with no stack trace, while the
                // platform's logger records the stack trace of the error it is given.
                System.err.println("[error] " + type.getSimpleName() + ": " + message + " " + error);
            }
        };
    }
}
