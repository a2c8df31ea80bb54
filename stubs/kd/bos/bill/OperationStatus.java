/* Stand-in of the low-code platform (host): the status a form is shown in. */
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
