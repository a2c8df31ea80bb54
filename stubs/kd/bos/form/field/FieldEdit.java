/* Stand-in of the low-code platform (host): the edit control of a field. */
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {
}
