/* Stand-in of the low-code platform (host): the edit of a text field. */
package kd.bos.form.field;

import kd.bos.form.plugin.AbstractFormPlugin;

public class TextEdit extends FieldEdit {
    public void addClickListener(AbstractFormPlugin listener) {
        view.getPageCache().put("$click:" + key, "1");
    }
}
