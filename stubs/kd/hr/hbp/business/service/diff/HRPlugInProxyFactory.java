/* Stand-in of the low-code platform (host): proxies of extension points with host-registered extensions. */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HRPlugInProxyFactory {
    private static final Map<String, List<Object>> EXTENSIONS = new HashMap<>();

    public static <T> HRPluginProxy<T> create(T defaultPlugin, Class<T> type, String extPointName, Object filter) {
        List<T> extensions = new ArrayList<>();
        EXTENSIONS.getOrDefault(extPointName, List.of()).forEach(plugin -> extensions.add(type.cast(plugin)));
        return new HRPluginProxy<>(defaultPlugin, extensions);
    }

    public static synchronized void registerExtension(String extPointName, Object plugin) {
        EXTENSIONS.computeIfAbsent(extPointName, k -> new ArrayList<>()).add(plugin);
    }

    public static synchronized void clearExtensions() {
        EXTENSIONS.clear();
    }
}
