package kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

/** Collects the dynamic detail columns (such as dy_grade) whose change an extension takes over. */
public class DecAdjPropertyChangeEvent extends EventObject {
    private final Set<String> disableColumns = new HashSet<>();

    public DecAdjPropertyChangeEvent(Object source) {
        super(source);
    }

    public Set<String> getDisableColumns() {
        return disableColumns;
    }
}
