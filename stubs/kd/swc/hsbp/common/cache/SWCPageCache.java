/* Stand-in of the low-code platform (host): a page cache holding values as JSON text. */
package kd.swc.hsbp.common.cache;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class SWCPageCache {
    private final IPageCache cache;

    public SWCPageCache(IFormView view) {
        this.cache = view.getPageCache();
    }

    public void put(String key, Object value) {
        cache.put(key, JSON.toJSONString(value));
    }

    public <T> T get(String key, Class<T> type) {
        String text = cache.get(key);
        return text == null ? null : JSON.parseObject(text, type);
    }

    public void remove(String key) {
        cache.remove(key);
    }
}
