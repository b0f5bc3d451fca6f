/*
 * Stand-in for the platform's list show parameter: a form parameter that opens a list of an
 * entity (the bill form id), with its filters, lookup and multi-select modes and permission flag.
 */
package kd.bos.list;

import kd.bos.bill.BillShowParameter;

public class ListShowParameter extends BillShowParameter {

    private String billFormId;
    private boolean lookUp;
    private boolean multiSelect;
    private boolean hasRight;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public boolean isLookUp() {
        return lookUp;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public boolean isHasRight() {
        return hasRight;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }
}
