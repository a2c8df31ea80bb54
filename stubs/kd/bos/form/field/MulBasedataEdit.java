/* Stand-in of the low-code platform (host): the edit of a multi-select basedata field. */
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {
}
