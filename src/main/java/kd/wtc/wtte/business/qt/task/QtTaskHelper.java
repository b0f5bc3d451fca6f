package kd.wtc.wtte.business.qt.task;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.task.common.WTCSource;
import kd.wtc.wtte.business.tietask.TieTaskHelper;

/**
 * Shared steps of the quota tasks: the run's version number and the request of category
 * wtte_qttie, which quota accounting (account mode C) and quota deduction (mode B) share.
 */
public final class QtTaskHelper {

    private QtTaskHelper() {
    }

    /** The next version number of a quota accounting run, from the wtte_qtcalculate coding rule. */
    public static String getTaskVersion() {
        return number("wtte_qtcalculate");
    }

    /** The next version number of a quota deduction run, from the wtte_qtdccalculate coding rule. */
    public static String getDeductTaskVersion() {
        return number("wtte_qtdccalculate");
    }

    private static String number(String entity) {
        return CodeRuleServiceHelper.getNumber(entity, BusinessDataServiceHelper.newDynamicObject(entity),
                String.valueOf(RequestContext.get().getOrgId()));
    }

    /** The request of a quota task (category wtte_qttie) over the persons' files. */
    public static WTCTaskRequestStd getEvaluateRequest(Date startDate, Date endDate, String version, String desc,
                                                       WTCSource source, boolean trial,
                                                       List<Map<String, Object>> personInfoList) {
        return TieTaskHelper.newRequest("wtte_qttie", startDate, endDate, version, desc, source, trial, personInfoList);
    }
}
