package kd.wtc.wtte.business.revision.handle.imp;

import java.util.List;

import kd.wtc.wtte.business.revision.handle.AbstractValiteHandler;
import kd.wtc.wtte.business.revision.valite.IRevisionValite;
import kd.wtc.wtte.common.vo.revision.RevisionValiteReq;

/**
 * The chain that stops at the first check that fails: the later checks do not run.
 */
public class ValiteBreakHandler extends AbstractValiteHandler {

    @Override
    protected boolean process(List<IRevisionValite<RevisionValiteReq>> valites, RevisionValiteReq req,
                              List<String> errorMsgList) {
        for (IRevisionValite<RevisionValiteReq> valite : valites) {
            if (!valite.valite(req, errorMsgList)) {
                return false;
            }
        }
        return true;
    }
}
