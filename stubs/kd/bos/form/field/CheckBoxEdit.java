/* Stand-in of the low-code platform (host): the edit of a boolean field. */
package kd.bos.form.field;

public class CheckBoxEdit extends FieldEdit {
}
