/* Stand-in of the low-code platform (host): a form is about to open; the source is its FormShowParameter. */
package kd.bos.form.events;

import java.util.EventObject;

public class PreOpenFormEventArgs extends EventObject {
    public PreOpenFormEventArgs(Object source) {
        super(source);
    }

    public kd.bos.form.FormShowParameter getFormShowParameter() {
        return (kd.bos.form.FormShowParameter)getSource();
    }
}
