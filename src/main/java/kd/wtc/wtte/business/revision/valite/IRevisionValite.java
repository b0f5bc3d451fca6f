package kd.wtc.wtte.business.revision.valite;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtte.common.constants.RevisionCommonConstants;

/**
 * One check of a revision save: it looks at the request's rows, marks each failing row with its
 * failreason, adds the message to the list and answers whether every row passed.
 */
public interface IRevisionValite<T> {

    boolean valite(T req, List<String> errorMsgList);

    /** Marks the row as failed with the message and collects the message. */
    default void fail(DynamicObject row, String msg, List<String> errorMsgList) {
        row.set(RevisionCommonConstants.FAIL_REASON, msg);
        errorMsgList.add(msg);
    }
}
