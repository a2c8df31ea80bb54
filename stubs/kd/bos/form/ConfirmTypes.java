/* Stand-in of the low-code platform (host): the kinds of confirm box. */
package kd.bos.form;

public enum ConfirmTypes {
    Default, Save, Delete
}
