/* Stand-in of the low-code platform (host): told when an entry grid binds its rows. */
package kd.bos.form.control.events;

public interface EntryGridBindDataListener {
    void entryGridBindData(EntryGridBindDataEvent e);
}
