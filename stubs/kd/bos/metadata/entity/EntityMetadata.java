/* Stand-in of the low-code platform (host): an entity or form definition read from its JSON. */
package kd.bos.metadata.entity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class EntityMetadata {
    private final JSONObject json;

    public EntityMetadata(JSONObject json) {
        this.json = json;
    }

    public String getKey() {
        return json.getString("key");
    }

    public String getName() {
        return json.getString("name");
    }

    /** The form plug-in class that the platform creates for this form. */
    public String getPlugin() {
        return json.getString("plugin");
    }

    public JSONArray getFields() {
        JSONArray fields = json.getJSONArray("fields");
        return fields == null ? new JSONArray() : fields;
    }

    /** Controls of the form that are not fields: key and type ("container", "button", ...). */
    public JSONArray getControls() {
        JSONArray controls = json.getJSONArray("controls");
        return controls == null ? new JSONArray() : controls;
    }
}
