/*
 * Validates revision save requests by asking the app context for validator beans, appending them
 * to an AbstractValiteHandler chain and running process on the request. The single-argument
 * checkSave builds its own chain with only the at-least-one check and returns the outcome as a
 * Tuple of a pass flag and a joined message. The overloads that take a handler expect the caller
 * to supply it and fill errorMsgList. Those overloads first clear each revision row's failreason.
 * getErrorMsg and getSortErrorMsg turn a message list into one string with a line per message.
 */
package kd.wtc.wtte.business.utils;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtte.business.revision.handle.AbstractValiteHandler;
import kd.wtc.wtte.business.revision.handle.imp.ValiteBreakHandler;
import kd.wtc.wtte.business.revision.valite.IRevisionValite;
import kd.wtc.wtte.business.revision.valite.imp.RevisionAcrossAttFileVailteImp;
import kd.wtc.wtte.business.revision.valite.imp.RevisionAttFilePerValiteImp;
import kd.wtc.wtte.business.revision.valite.imp.RevisionAttFileTagValiteImp;
import kd.wtc.wtte.business.revision.valite.imp.RevisionAttFileUseAbleValiteImp;
import kd.wtc.wtte.business.revision.valite.imp.RevisionAttItemValiteImp;
import kd.wtc.wtte.business.revision.valite.imp.RevisionFreezeValiteImp;
import kd.wtc.wtte.business.revision.valite.imp.RevisionLeastOneValiteImp;
import kd.wtc.wtte.business.revision.valite.imp.RevisionResetValiteImp;
import kd.wtc.wtte.business.revision.valite.imp.RevisionStopValiteImp;
import kd.wtc.wtte.common.constants.RevisionCommonConstants;
import kd.wtc.wtte.common.vo.revision.RevisionValiteReq;

/**
 * description: validation helpers for revisions
 *
 */
public final class RevisionVailteUtil {


    /**
     * @deprecated
     * checkSave
     * */
    @Deprecated
    public static boolean beforecheckSave(IFormView view,RevisionValiteReq revisionValiteReq){

        // A passing check returns at once; the Tuple value is only read on failure.
        Tuple<Boolean,String> checkResult = checkSave(revisionValiteReq);
        if(checkResult.getKey()){
            return true;
        }
        String errorMsg = checkResult.getValue();
        // A failed check with no collected messages carries an empty string, so it returns false
        // without showing a tip.
        if(!WTCStringUtils.isEmpty(errorMsg)){
            view.showTipNotification(errorMsg);
        }
        return false;
    }

    /**
     * Checks that at least one revision is present
     * */
    public static Tuple<Boolean,String> checkSave(RevisionValiteReq revisionValidateReq){
        // Validators and the handler come from the app context, so their behaviour is whatever the
        // registered beans do.
        IRevisionValite<RevisionValiteReq> revisionLeastOneValidate= WTCAppContextHelper.getBean(RevisionLeastOneValiteImp.class);

        //validation chain that breaks on the first failure
        AbstractValiteHandler abstractValiteHandler = WTCAppContextHelper.getBean(ValiteBreakHandler.class);

        // Only the at-least-one validator is in this chain.
        abstractValiteHandler.addRevisionValite(revisionLeastOneValidate);

        List<String> errorMsgList =  Lists.newArrayListWithExpectedSize(16);
        boolean isValidate = abstractValiteHandler.process(revisionValidateReq,errorMsgList);
        if(!isValidate) {
            // Failure messages are deduplicated and joined by getErrorMsg; an empty list gives an
            // empty string rather than null, while success carries null.
            return new Tuple<>(false,WTCCollections.isNotEmpty(errorMsgList) ? getErrorMsg(errorMsgList) : "");
        }
        return new Tuple<>(true,null);
    }

    /**
     * Runs the full set of save validations
     * */
    public static boolean checkSave(RevisionValiteReq revisionValiteReq,List<String> errorMsgList,AbstractValiteHandler abstractValiteHandler){
        //reset the fail reason left by a previous validation
        clearFailReason(revisionValiteReq);

        // The handler is supplied by the caller and is not reset here, so validators already added
        // to it stay in the chain ahead of these.
        IRevisionValite<RevisionValiteReq> revisionAcrossAttFileVailte = WTCAppContextHelper.getBean(RevisionAcrossAttFileVailteImp.class);

        IRevisionValite<RevisionValiteReq> revisionFreezeValite = WTCAppContextHelper.getBean(RevisionFreezeValiteImp.class);

        IRevisionValite<RevisionValiteReq> revisionStopValite = WTCAppContextHelper.getBean(RevisionStopValiteImp.class);

        IRevisionValite<RevisionValiteReq> revisionStopTagValite = WTCAppContextHelper.getBean(RevisionAttFileTagValiteImp.class);

        IRevisionValite<RevisionValiteReq> revisionAttFilePerValite = WTCAppContextHelper.getBean(RevisionAttFilePerValiteImp.class);

        IRevisionValite<RevisionValiteReq> revisionResetValite = WTCAppContextHelper.getBean(RevisionResetValiteImp.class);

        IRevisionValite<RevisionValiteReq> revisionItemUnitValite = WTCAppContextHelper.getBean(RevisionAttItemValiteImp.class);

        IRevisionValite<RevisionValiteReq> revisionAttFileUseAbleValiteImp = WTCAppContextHelper.getBean(RevisionAttFileUseAbleValiteImp.class);

        //build the validation chain
        abstractValiteHandler.addRevisionValite(revisionAttFileUseAbleValiteImp);
        // Order matters with a breaking handler: the usable-file check runs first and the item
        // check last, so a later validator may never run.
        abstractValiteHandler.addRevisionValite(revisionAcrossAttFileVailte);
        abstractValiteHandler.addRevisionValite(revisionFreezeValite);
        abstractValiteHandler.addRevisionValite(revisionStopValite);
        abstractValiteHandler.addRevisionValite(revisionStopTagValite);
        abstractValiteHandler.addRevisionValite(revisionAttFilePerValite);
        abstractValiteHandler.addRevisionValite(revisionResetValite);
        abstractValiteHandler.addRevisionValite(revisionItemUnitValite);

        // A null errorMsgList is replaced by a fresh list, so messages are then not visible to the
        // caller and only the boolean result remains.
        return abstractValiteHandler.process(revisionValiteReq,errorMsgList == null ? Lists.newArrayListWithExpectedSize(16):errorMsgList);
    }

    /**
     * Runs the audit save validation
     * */
    public static boolean checkAuditSave(RevisionValiteReq revisionValiteReq,List<String> errorMsgList,AbstractValiteHandler abstractValiteHandler){
        // Audit save clears old reasons the same way but runs only the file-usable validator.
        clearFailReason(revisionValiteReq);

        IRevisionValite<RevisionValiteReq> revisionAttFileUseAbleValiteImp = WTCAppContextHelper.getBean(RevisionAttFileUseAbleValiteImp.class);

        abstractValiteHandler.addRevisionValite(revisionAttFileUseAbleValiteImp);

        return abstractValiteHandler.process(revisionValiteReq,errorMsgList == null ? Lists.newArrayListWithExpectedSize(16):errorMsgList);
    }

    private static void clearFailReason( RevisionValiteReq revisionValiteReq) {
        List<DynamicObject> revisionVoList = revisionValiteReq.getRevisionVoList();
        // Returns early on an empty list, leaving nothing to clear.
        if(CollectionUtils.isEmpty(revisionVoList)){
            return;
        }
        revisionVoList.forEach(row -> {
            // Every row gets a null failreason before any validator runs.
            row.set(RevisionCommonConstants.FAIL_REASON, null);
        });
    }

    public static String getErrorMsg(List<String> errorMsgList){
        // distinct messages, one per line
        StringBuilder msg = new StringBuilder();
        // Duplicates collapse, and Collectors.toSet does not keep list order; ["A","B","A"] gives
        // the two lines "A" and "B", each ending in CRLF, in set order.
        Set<String> errorMsgSet = errorMsgList.stream().collect(Collectors.toSet());
        for (String errorMsg : errorMsgSet) {
            msg.append(errorMsg).append("\r\n");
        }
        return msg.toString();
    }

    public static String getSortErrorMsg(List<String> errorMsgList){
        // messages in list order, one per line
        StringBuilder msg = new StringBuilder();
        // Keeps duplicates and list order; ["A","B","A"] gives three CRLF-terminated lines.
        for (String errorMsg : errorMsgList) {
            msg.append(errorMsg).append("\r\n");
        }
        return msg.toString();
    }
}
