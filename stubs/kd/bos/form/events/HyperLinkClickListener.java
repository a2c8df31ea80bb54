/* Stand-in of the low-code platform (host): told when a hyperlink cell is clicked. */
package kd.bos.form.events;

public interface HyperLinkClickListener {
    void hyperLinkClick(HyperLinkClickEvent e);
}
