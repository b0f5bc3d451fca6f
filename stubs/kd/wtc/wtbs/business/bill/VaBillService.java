/*
 * Stand-in for the sibling module's vacation bill service: turns a loaded vacation bill into the
 * bill of a calculation request and sends incremental calculation messages. The message queue is
 * not here: each message it is given is recorded as one row of the store table
 * t_wtbs_billincrcalcmsg (bill id, bill number, parent id, send time), so that a run can be checked.
 */
package kd.wtc.wtbs.business.bill;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.StandInStore;
import kd.wtc.wtbs.common.deduction.BillApply;

public class VaBillService {

    private static final VaBillService INSTANCE = new VaBillService();

    public static VaBillService getInstance() {
        return INSTANCE;
    }

    public BillApply generateBillApply(DynamicObject bill) {
        BillApply billApply = new BillApply();
        billApply.setBillId(bill.getLong("id"));
        billApply.setBillNo(bill.getString("billno"));
        billApply.setParentId(bill.getLong("parentid"));
        return billApply;
    }

    public void sendBillIncrCalcMessage(List<BillApply> bills) {
        for (BillApply bill : bills) {
            StandInStore.get().execute("INSERT INTO t_wtbs_billincrcalcmsg (fid, fbillid, fbillno, fparentid, fsendtime)"
                    + " VALUES (?, ?, ?, ?, ?)", StandInStore.genId(), bill.getBillId(), bill.getBillNo(),
                    bill.getParentId(), new Date());
        }
    }
}
