/*
 * Checks that each row's attendance file is usable by comparing its usablestatus with the code
 * held in USABLE. Rows without a file are skipped; every other row is checked, and each failing
 * one is marked.
 */
package kd.wtc.wtte.business.revision.valite.imp;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtte.business.revision.RevisionKDStringHelper;
import kd.wtc.wtte.business.revision.valite.IRevisionValite;
import kd.wtc.wtte.common.vo.revision.RevisionValiteReq;

/**
 * The row's attendance file must be usable (usablestatus "1").
 */
public class RevisionAttFileUseAbleValiteImp implements IRevisionValite<RevisionValiteReq> {

    private static final String USABLE = "1";

    @Override
    public boolean valite(RevisionValiteReq req, List<String> errorMsgList) {
        boolean pass = true;
        for (DynamicObject row : req.getRevisionVoList()) {
            DynamicObject attFile = row.getDynamicObject("attfilebase");
            // Because equals is called on the constant, a missing usablestatus also fails.
            if (attFile != null && !USABLE.equals(attFile.getString("usablestatus"))) {
                fail(row, RevisionKDStringHelper.attFileNotUsable(attFile.getString("number")), errorMsgList);
                pass = false;
            }
        }
        return pass;
    }
}
