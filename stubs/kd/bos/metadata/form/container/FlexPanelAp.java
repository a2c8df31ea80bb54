/* Stand-in of the low-code platform (host): design-time metadata of a flex panel and its children. */
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ControlAp {
    private final List<ControlAp> items = new ArrayList<>();

    public FlexPanelAp(String key) {
        super(key, null, "flexpanel");
    }

    public List<ControlAp> getItems() {
        return items;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("items", items.stream().map(ControlAp::createControl).collect(Collectors.toList()));
        return control;
    }
}
