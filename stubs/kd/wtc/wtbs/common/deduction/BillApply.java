/*
 * Stand-in for the sibling module's bill application: the data of one attendance bill that a
 * calculation request carries (built by VaBillService.generateBillApply).
 */
package kd.wtc.wtbs.common.deduction;

import java.io.Serializable;

public class BillApply implements Serializable {

    private static final long serialVersionUID = 1L;

    private long billId;
    private String billNo;
    private long parentId;

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }
}
