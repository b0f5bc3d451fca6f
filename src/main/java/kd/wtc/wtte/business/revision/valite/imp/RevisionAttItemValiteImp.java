/*
 * Checks that the items of each row share one unit. The runtime type of attitem tells the row
 * kinds apart: a collection for rows that pick several items, and a single object for move rows
 * that also have an attitemto field. Each kind of mismatch marks the row with its own message, and
 * all rows are checked.
 */
package kd.wtc.wtte.business.revision.valite.imp;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtte.business.revision.RevisionKDStringHelper;
import kd.wtc.wtte.business.revision.valite.IRevisionValite;
import kd.wtc.wtte.common.vo.revision.RevisionValiteReq;

/**
 * The items of a row must share one unit: the chosen items of a trim or reset row, the source and
 * target item of a move row.
 */
public class RevisionAttItemValiteImp implements IRevisionValite<RevisionValiteReq> {

    @Override
    public boolean valite(RevisionValiteReq req, List<String> errorMsgList) {
        boolean pass = true;
        for (DynamicObject row : req.getRevisionVoList()) {
            Object attItem = row.get("attitem");
            if (attItem instanceof DynamicObjectCollection) {
                Set<String> units = ((DynamicObjectCollection) attItem).stream()
                        .map(item -> item.getString("fbasedataid.unit"))
                        .collect(Collectors.toSet());
                // Units are read through fbasedataid, the base data behind each chosen entry. A
                // set with two distinct unit values fails; an empty collection or a single unit
                // passes.
                if (units.size() > 1) {
                    fail(row, RevisionKDStringHelper.notSameAttItemUnit(), errorMsgList);
                    pass = false;
                }
            } else if (attItem instanceof DynamicObject && row.containsProperty("attitemto")) {
                DynamicObject attItemTo = row.getDynamicObject("attitemto");
                if (attItemTo != null && !HRStringUtils.equals(((DynamicObject) attItem).getString("unit"),
                        attItemTo.getString("unit"))) {
                    fail(row, RevisionKDStringHelper.notSameUnit(), errorMsgList);
                    pass = false;
                }
            }
        }
        return pass;
    }
}
