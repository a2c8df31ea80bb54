/* Stand-in of the low-code platform (host): design-time metadata of an entry grid and its columns. */
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;

public class EntryAp {
    private String key;
    private final List<Map<String, Object>> columns = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void addColumn(Map<String, Object> column) {
        columns.add(column);
    }

    public List<Map<String, Object>> getColumns() {
        return columns;
    }

    /** A container holding one control per column (a BasedataEdit for basedata columns). */
    public Container buildRuntimeControl() {
        Container grid = new Container();
        grid.setKey(key);
        for (Map<String, Object> column : columns) {
            Control control = "basedata".equals(column.get("type")) ? new BasedataEdit() : new Control();
            control.setKey((String)column.get("key"));
            grid.getItems().add(control);
        }
        return grid;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("id", key);
        control.put("columns", columns);
        return control;
    }
}
