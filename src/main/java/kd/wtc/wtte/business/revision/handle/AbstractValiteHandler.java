package kd.wtc.wtte.business.revision.handle;

import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtte.business.revision.valite.IRevisionValite;
import kd.wtc.wtte.common.vo.revision.RevisionValiteReq;

/**
 * A chain of revision checks. The checks added on a thread form that thread's chain; process runs
 * them and leaves the chain empty, so a handler kept as one bean serves call after call.
 */
public abstract class AbstractValiteHandler {

    private final ThreadLocal<List<IRevisionValite<RevisionValiteReq>>> chain =
            ThreadLocal.withInitial(ArrayList::new);

    public void addRevisionValite(IRevisionValite<RevisionValiteReq> revisionValite) {
        chain.get().add(revisionValite);
    }

    /** Runs the checks added so far, in the order they were added, and answers whether they passed. */
    public boolean process(RevisionValiteReq req, List<String> errorMsgList) {
        List<IRevisionValite<RevisionValiteReq>> valites = chain.get();
        chain.remove();
        return process(valites, req, errorMsgList);
    }

    protected abstract boolean process(List<IRevisionValite<RevisionValiteReq>> valites, RevisionValiteReq req,
                                       List<String> errorMsgList);
}
