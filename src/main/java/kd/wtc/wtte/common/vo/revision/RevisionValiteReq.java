package kd.wtc.wtte.common.vo.revision;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtte.business.utils.RevisionInitData;

/**
 * A revision save check: the entry rows to check (each gets its failreason) and the data gathered
 * once for the whole batch (the conflicting reset bills).
 */
public class RevisionValiteReq {

    private final List<DynamicObject> revisionVoList;
    private final RevisionInitData revisionInitData;

    public RevisionValiteReq(List<DynamicObject> revisionVoList, RevisionInitData revisionInitData) {
        this.revisionVoList = revisionVoList;
        this.revisionInitData = revisionInitData;
    }

    public List<DynamicObject> getRevisionVoList() {
        return revisionVoList;
    }

    public RevisionInitData getRevisionInitData() {
        return revisionInitData;
    }
}
