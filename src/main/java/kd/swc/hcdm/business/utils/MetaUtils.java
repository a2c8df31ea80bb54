package kd.swc.hcdm.business.utils;

import java.util.List;

import kd.bos.form.container.Container;
import kd.bos.form.control.Control;

/** Finds controls in a form's control tree. */
public final class MetaUtils {
    private MetaUtils() {
    }

    /** The control with this key among the items or inside their containers, or null. */
    public static Control findControl(List<Control> items, String key) {
        for (Control item : items) {
            if (key.equals(item.getKey())) {
                return item;
            }
            if (item instanceof Container) {
                Control found = findControl(((Container)item).getItems(), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The position of the control with this key among the items, or -1. */
    public static int findControlIndex(List<Control> items, String key) {
        for (int i = 0; i < items.size(); i++) {
            if (key.equals(items.get(i).getKey())) {
                return i;
            }
        }
        return -1;
    }
}
