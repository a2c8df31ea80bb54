/* Stand-in of the low-code platform (host): told before a field's F7 selection list opens. */
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent evt);
}
