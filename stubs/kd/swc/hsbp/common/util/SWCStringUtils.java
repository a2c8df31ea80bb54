/* Stand-in of the low-code platform (host): string checks, handed on to commons-lang3. */
package kd.swc.hsbp.common.util;

public final class SWCStringUtils {
    private SWCStringUtils() {
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        return org.apache.commons.lang3.StringUtils.equals(a, b);
    }

    public static boolean isNotEmpty(CharSequence text) {
        return org.apache.commons.lang3.StringUtils.isNotEmpty(text);
    }
}
