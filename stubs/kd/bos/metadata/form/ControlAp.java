/* Stand-in of the low-code platform (host): design-time metadata of a control. */
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class ControlAp {
    private String key;
    private String name;
    private String type;

    public ControlAp(String key, String name, String type) {
        this.key = key;
        this.name = name;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    /** The client metadata of this control. */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("id", key);
        control.put("name", name);
        control.put("type", type);
        return control;
    }
}
