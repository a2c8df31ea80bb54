/* Stand-in of the low-code platform (host): where a shown form opens. */
package kd.bos.form;

public enum ShowType {
    InContainer, MainNewTabPage, Modal, NonModal
}
