/* Stand-in of the low-code platform (host): told when values are set on several grid rows at once. */
package kd.bos.form.control.events;

public interface EntryGridSetRowDataListener {
    void entryGridSetRowData(EntryGridSetRowDataEvent e);
}
