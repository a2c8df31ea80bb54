/* Stand-in of the low-code platform (host): calls an extension point's default plug-in and extensions. */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {
    private final T defaultPlugin;
    private final List<T> extensions;

    public HRPluginProxy(T defaultPlugin, List<T> extensions) {
        this.defaultPlugin = defaultPlugin;
        this.extensions = extensions;
    }

    /** The default plug-in, then each extension. */
    public <R> List<R> callAfter(Function<T, R> f) {
        List<R> results = new ArrayList<>();
        results.add(f.apply(defaultPlugin));
        extensions.forEach(plugin -> results.add(f.apply(plugin)));
        return results;
    }

    /** The extensions if there are any, else the default plug-in. */
    public <R> List<R> callReplaceIfPresent(Function<T, R> f) {
        List<R> results = new ArrayList<>();
        (extensions.isEmpty() ? List.of(defaultPlugin) : extensions).forEach(plugin -> results.add(f.apply(plugin)));
        return results;
    }
}
