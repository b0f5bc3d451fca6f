/*
 * Checks that the request has at least one row; an empty row list fails with the leastOne message.
 */
package kd.wtc.wtte.business.revision.valite.imp;

import java.util.List;

import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtte.business.revision.RevisionKDStringHelper;
import kd.wtc.wtte.business.revision.valite.IRevisionValite;
import kd.wtc.wtte.common.vo.revision.RevisionValiteReq;

/**
 * A revision bill needs at least one row.
 */
public class RevisionLeastOneValiteImp implements IRevisionValite<RevisionValiteReq> {

    @Override
    public boolean valite(RevisionValiteReq req, List<String> errorMsgList) {
        if (WTCCollections.isEmpty(req.getRevisionVoList())) {
            // There is no row to mark, so the message goes only into the list and not through
            // fail.
            errorMsgList.add(RevisionKDStringHelper.leastOne());
            return false;
        }
        return true;
    }
}
