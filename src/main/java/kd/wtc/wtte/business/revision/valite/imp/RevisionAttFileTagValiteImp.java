/*
 * Checks that each row's attendance file is in normal attendance by comparing the attendstatus of
 * the file's attendance tag with the ATT_NORMAL code. Rows without a file are skipped. All other
 * rows are checked, and every failing row is marked.
 */
package kd.wtc.wtte.business.revision.valite.imp;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtte.business.revision.RevisionKDStringHelper;
import kd.wtc.wtte.business.revision.valite.IRevisionValite;
import kd.wtc.wtte.common.vo.revision.RevisionValiteReq;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;

/**
 * The row's attendance file must be in normal attendance: its attendance tag's status is not a
 * stopped one.
 */
public class RevisionAttFileTagValiteImp implements IRevisionValite<RevisionValiteReq> {

    @Override
    public boolean valite(RevisionValiteReq req, List<String> errorMsgList) {
        boolean pass = true;
        for (DynamicObject row : req.getRevisionVoList()) {
            DynamicObject attFile = row.getDynamicObject("attfilebase");
            // Because equals is called on the constant, a tag with no status fails, as does any
            // code other than ATT_NORMAL.
            if (attFile != null
                    && !AttStatusEnum.ATT_NORMAL.getCode().equals(attFile.getString("atttag.attendstatus"))) {
                fail(row, RevisionKDStringHelper.attTagNotNormal(attFile.getString("number")), errorMsgList);
                pass = false;
            }
        }
        return pass;
    }
}
