/* Stand-in of the low-code platform (host): list checks. */
package kd.swc.hsbp.common.util;

import java.util.List;

public final class SWCListUtils {
    private SWCListUtils() {
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
