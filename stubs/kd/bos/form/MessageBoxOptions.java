/* Stand-in of the low-code platform (host): the button sets of a confirm box. */
package kd.bos.form;

public enum MessageBoxOptions {
    OK, OKCancel, YesNo, YesNoCancel
}
