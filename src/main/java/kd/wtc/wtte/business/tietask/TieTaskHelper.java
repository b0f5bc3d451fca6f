package kd.wtc.wtte.business.tietask;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.wtc.wtbs.business.auth.HRAuthUtil;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.task.common.WTCSource;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

/**
 * Shared steps of the attendance calculation tasks: the run's version number, the newest version
 * of each attendance file, and the engine request of category wtte_tie.
 */
public final class TieTaskHelper {

    private TieTaskHelper() {
    }

    /**
     * The next version number of a calculation run, from the wtte_calresult coding rule under the
     * current org (the same rule as a calculation started from the form).
     */
    public static String generateTaskVersion() {
        return CodeRuleServiceHelper.getNumber("wtte_calresult",
                BusinessDataServiceHelper.newDynamicObject("wtte_calresult"),
                String.valueOf(RequestContext.get().getOrgId()));
    }

    /**
     * Keeps one version per attendance file (boid): the one that took effect last (greatest bsed);
     * of two with the same bsed, the first. The files keep the order of their first version.
     */
    public static List<DynamicObject> filterManyAttFileBoNewestVersion(List<DynamicObject> attFiles) {
        Map<Long, DynamicObject> newest = new LinkedHashMap<>();
        for (DynamicObject file : attFiles) {
            DynamicObject kept = newest.get(file.getLong("boid"));
            if (kept == null || isAfter(file.getDate("bsed"), kept.getDate("bsed"))) {
                newest.put(file.getLong("boid"), file);
            }
        }
        return new ArrayList<>(newest.values());
    }

    private static boolean isAfter(Date date, Date than) {
        return date != null && (than == null || date.after(than));
    }

    /** The newest version of each of the attendance files with these boids. */
    public static List<DynamicObject> getAttFileBoNewestVersionList(Set<Long> attFileBoIds) {
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setSetBoIds(attFileBoIds);
        attFileQueryParam.setAuthCheck(false);
        attFileQueryParam.setProperties(HRAuthUtil.ATT_FILE_SHARD_TASK_PROPERTY);
        return filterManyAttFileBoNewestVersion(AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam));
    }

    /** The request of an attendance calculation task (category wtte_tie) over the persons' files. */
    public static WTCTaskRequestStd getEvaluateRequest(Date startDate, Date endDate, String version, String desc,
                                                       WTCSource source, boolean trial,
                                                       List<Map<String, Object>> personInfoList) {
        return newRequest("wtte_tie", startDate, endDate, version, desc, source, trial, personInfoList);
    }

    /** A task request of the category over the persons' files. */
    public static WTCTaskRequestStd newRequest(String category, Date startDate, Date endDate, String version,
                                               String desc, WTCSource source, boolean trial,
                                               List<Map<String, Object>> personInfoList) {
        WTCTaskRequestStd request = new WTCTaskRequestStd();
        request.setCategory(category);
        request.setStartDate(startDate);
        request.setEndDate(endDate);
        request.setVersion(version);
        request.setDesc(desc);
        request.setSource(source.getCode());
        request.setTrial(trial);
        request.setDetail(personInfoList);
        return request;
    }
}
