/* Stand-in for the platform's operation status of an opened form. */
package kd.bos.bill;

public enum OperationStatus {
    VIEW
}
