package kd.wtc.wtte.business.revision.valite.imp;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtte.business.revision.RevisionKDStringHelper;
import kd.wtc.wtte.business.revision.valite.IRevisionValite;
import kd.wtc.wtte.common.vo.revision.RevisionValiteReq;

/**
 * The row's dates must lie within the attendance dates of its file (startdate to enddate; no end
 * date: still in attendance), so that no day falls before the file starts or after it stops.
 */
public class RevisionStopValiteImp implements IRevisionValite<RevisionValiteReq> {

    @Override
    public boolean valite(RevisionValiteReq req, List<String> errorMsgList) {
        boolean pass = true;
        for (DynamicObject row : req.getRevisionVoList()) {
            DynamicObject attFile = row.getDynamicObject("attfilebase");
            Date startDate = row.getDate("startdate");
            Date endDate = row.getDate("enddate");
            if (attFile == null || startDate == null || endDate == null) {
                continue;
            }
            Date fileStart = attFile.getDate("startdate");
            Date fileEnd = attFile.getDate("enddate");
            if ((fileStart != null && startDate.before(fileStart)) || (fileEnd != null && endDate.after(fileEnd))) {
                fail(row, RevisionKDStringHelper.attFileStop(attFile.getString("number")), errorMsgList);
                pass = false;
            }
        }
        return pass;
    }
}
