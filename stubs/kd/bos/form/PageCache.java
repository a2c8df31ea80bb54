/* Stand-in of the low-code platform (host): the in-memory cache of one page, reachable by its page id. */
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class PageCache implements IPageCache {
    private static final Map<String, Map<String, String>> PAGES = new HashMap<>();
    private final Map<String, String> values;

    public PageCache(String pageId) {
        synchronized (PAGES) {
            values = PAGES.computeIfAbsent(pageId, k -> new HashMap<>());
        }
    }

    /** Host side: forgets every page (a new session). */
    public static void clearAll() {
        synchronized (PAGES) {
            PAGES.clear();
        }
    }

    @Override
    public String get(String key) {
        return values.get(key);
    }

    @Override
    public void put(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void remove(String key) {
        values.remove(key);
    }
}
