/* Stand-in of the host platform: the status of a bill view. */
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW
}
