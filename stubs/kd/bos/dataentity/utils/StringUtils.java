/* Stand-in of the low-code platform (host): string checks, handed on to commons-lang3. */
package kd.bos.dataentity.utils;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        return org.apache.commons.lang3.StringUtils.equals(a, b);
    }

    public static boolean isEmpty(CharSequence text) {
        return org.apache.commons.lang3.StringUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(CharSequence text) {
        return org.apache.commons.lang3.StringUtils.isNotEmpty(text);
    }

    public static boolean isBlank(CharSequence text) {
        return org.apache.commons.lang3.StringUtils.isBlank(text);
    }

    public static boolean isNotBlank(CharSequence text) {
        return org.apache.commons.lang3.StringUtils.isNotBlank(text);
    }

    public static String join(Object[] parts, String separator) {
        return org.apache.commons.lang3.StringUtils.join(parts, separator);
    }
}
