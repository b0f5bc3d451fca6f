/*
 * Checks row by row that the current user may revise the row's attendance file. It asks the data
 * permission service, for app wtte and entity wtp_attfilebase, under the fixed permission item and
 * a filter on the file's id. The answer for each file id is cached for this call only, so a file
 * that appears on many rows is checked once. Rows without a file are skipped.
 */
package kd.wtc.wtte.business.revision.valite.imp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.auth.WTCDataPermissionServiceImpl;
import kd.wtc.wtte.business.revision.RevisionKDStringHelper;
import kd.wtc.wtte.business.revision.valite.IRevisionValite;
import kd.wtc.wtte.common.vo.revision.RevisionValiteReq;

/**
 * The current user must hold the revision permission on the row's attendance file under the data
 * rule of the files.
 */
public class RevisionAttFilePerValiteImp implements IRevisionValite<RevisionValiteReq> {

    /** The permission item that the revision pages give their batch page. */
    private static final String PERM_ITEM_ID = "47150e89000000ac";

    @Override
    public boolean valite(RevisionValiteReq req, List<String> errorMsgList) {
        Map<Long, Boolean> permitted = new HashMap<>();
        boolean pass = true;
        for (DynamicObject row : req.getRevisionVoList()) {
            DynamicObject attFile = row.getDynamicObject("attfilebase");
            if (attFile == null) {
                continue;
            }
            long attFileId = attFile.getLong("id");
            // computeIfAbsent asks the service only for file ids not seen before in this call, yet
            // each failing row still gets its own failreason and message.
            boolean hasPerm = permitted.computeIfAbsent(attFileId, id -> WTCDataPermissionServiceImpl.getInstance()
                    .checkPermissionAndMatchDataRule("wtte", "wtp_attfilebase", PERM_ITEM_ID,
                            new QFilter[]{new QFilter("id", "=", id)}, null));
            if (!hasPerm) {
                fail(row, RevisionKDStringHelper.noAttFilePerm(attFile.getString("number")), errorMsgList);
                pass = false;
            }
        }
        return pass;
    }
}
