/*
 * Turns a request for a quota accounting task into validated task settings and starts the task,
 * either from a direct call to genAndStartTask or from the scheduled-job parameter map in
 * beforeGenTask. Both paths go through init, which checks the request in a fixed order and copies
 * the accepted values into instance fields. The overridden hooks (fillParamMap, fillQTTypeIdList,
 * the expected dates and getAccountFileBoNewestVersion) then hand those fields to the superclass
 * task run. The fields therefore have to be filled by a successful init before the task asks for
 * them. One instance serves one task start.
 */
package kd.wtc.wtte.business.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtte.business.qttask.QTTaskStartReq;
import kd.sdk.wtc.wtte.business.qttask.QTTaskStartRes;
import kd.wtc.wtbs.business.util.accountplan.AccountPlanUtil;
import kd.wtc.wtbs.common.util.MapBuilder;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtte.business.tietask.TieTaskHelper;
import kd.wtc.wtte.business.timedtask.QtTieTimingTask;
import kd.wtc.wtte.common.enums.qt.QTTaskErrorInfo;

/**
 * <p>
 * 假勤考勤台账--外部服务生成核算任务SDK参数生成类
 * </p>
 */
public class QTTaskSDKGenerator extends QtTieTimingTask {

    /**
     * True only when genAndStartTask created the instance. It tells beforeGenTask that init has
     * already validated the request, so the conversion of console parameters is skipped.
     */
    private boolean fromMethodCall = false;
    /**
     * Stays 0 unless the request names an organization; getAttOrgId treats 0 as "use the current
     * context organization".
     */
    private long orgId;
    private String genMode;
    private Date calStartDate;
    private Date calEndDate;
    private long qtTiePlanId;
    private long tiePlanId;
    private boolean saveStep;
    private String desc;
    /**
     * Newest versions of the requested attendance files, resolved once in init and returned
     * unchanged by getAccountFileBoNewestVersion whatever dates it is given.
     */
    private List<DynamicObject> attFileBoNewestVersionList;

    /**
     * Filled by initQTType: ids with gentype A go here and gentype B ids go into dyTypeIds.
     * Because that query also filters on genMode, only one of the two sets gets entries for a
     * given request.
     */
    private final Set<Long> fixTypeIds = ConcurrentHashMap.newKeySet(16);
    private final Set<Long> dyTypeIds = ConcurrentHashMap.newKeySet(16);

    /**
     * Returns the first failure as an error response, or null when every check passes. Later
     * checks rely on genMode having been stored first.
     */
    private QTTaskStartRes init(QTTaskStartReq req) {
        if (req.getOrgId() != 0) {
            this.orgId = req.getOrgId();
        }
        if (WTCStringUtils.isEmpty(req.getGenMode())) {
            return error(QTTaskErrorInfo.GEN_MODE_LACK);
        }
        if (!"A".equals(req.getGenMode()) && !"B".equals(req.getGenMode())) {
            return error(QTTaskErrorInfo.GEN_MODE_FORMAT);
        }
        this.genMode = req.getGenMode();
        if (WTCStringUtils.isEmpty(req.getCalPeriod())) {
            return error(QTTaskErrorInfo.CAL_PERIOD_LACK);
        }
        // The period format depends on the mode. A needs "2024", giving 2024-01-01 to the last day
        // of that year. B needs "2024-03", giving 2024-03-01 to the last day of that month. A
        // mismatch such as mode A with "2024-03" reports CAL_PERIOD_FORMAT.
        if ("A".equals(req.getGenMode()) && matchYYYY(req.getCalPeriod())) {
            this.calStartDate = WTCDateUtils.str2Date(req.getCalPeriod(), "yyyy");
            this.calEndDate = WTCDateUtils.getEndDayOfYear(calStartDate);
        } else if ("B".equals(req.getGenMode()) && matchYYYYMM(req.getCalPeriod())) {
            this.calStartDate = WTCDateUtils.str2Date(req.getCalPeriod(), "yyyy-MM");
            this.calEndDate = WTCDateUtils.getEndDayOfMonth(calStartDate);
        } else {
            return error(QTTaskErrorInfo.CAL_PERIOD_FORMAT);
        }
        HRBaseServiceHelper planDao = new HRBaseServiceHelper("wtp_accountplan");
        if (req.getQtTiePlanId() == 0) {
            return error(QTTaskErrorInfo.QT_TIE_PLAN_ID_LACK);
        }
        // An id of 0 is rejected above, but a non-zero id that is not found in wtp_accountplan is
        // not an error: the quota default plan is used instead. The tie plan below falls back the
        // same way, to the system default tie plan id.
        if (planDao.isExists(new QFilter("id", "=", req.getQtTiePlanId()))) {
            this.qtTiePlanId = req.getQtTiePlanId();
        } else {
            this.qtTiePlanId = AccountPlanUtil.queryQuotaDefaultPlanId();
        }
        if (req.getTiePlanId() == 0) {
            return error(QTTaskErrorInfo.TIE_PLAN_ID_LACK);
        }
        if (planDao.isExists(new QFilter("id", "=", req.getTiePlanId()))) {
            this.tiePlanId = req.getTiePlanId();
        } else {
            this.tiePlanId = SystemParamQueryUtil.getDefaultTiePlanId();
        }
        this.saveStep = req.isSaveStep();
        this.desc = req.getDesc();
        // 描述最多保留200个字符
        if (this.desc != null && desc.length() > 200) {
            this.desc = desc.substring(0, 200);
        }
        // If ids are given but none resolves to a newest version, the error is
        // ATT_FILE_BO_ID_NOT_FOUND rather than the missing-ids error.
        if (WTCCollections.isEmpty(req.getAttFileBoIds())) {
            return error(QTTaskErrorInfo.ATT_FILE_BO_ID_LACK);
        } else {
            this.attFileBoNewestVersionList = TieTaskHelper.getAttFileBoNewestVersionList(req.getAttFileBoIds());
            if (WTCCollections.isEmpty(this.attFileBoNewestVersionList)) {
                return error(QTTaskErrorInfo.ATT_FILE_BO_ID_NOT_FOUND);
            }
        }
        if (WTCCollections.isEmpty(req.getQtTypeIds())) {
            return error(QTTaskErrorInfo.QT_TYPE_ID_LACK);
        }
        // Must run after genMode is set, because initQTType filters the types by it.
        boolean existQtType = initQTType(req.getQtTypeIds());
        if (!existQtType) {
            return error(QTTaskErrorInfo.QT_TYPE_ID_NOT_MATCH);
        }
        return null;
    }

    /**
     * Entry point for callers in code. The argument map carries only savestep, desc and extParams;
     * plan ids, dates, files and type ids reach the task through the overridden hooks, which read
     * this instance's fields. On a validation failure, init's error response is returned and no
     * task is started.
     */
    public static QTTaskStartRes genAndStartTask(QTTaskStartReq req) {
        QTTaskSDKGenerator generator = new QTTaskSDKGenerator();
        // Set before init so that beforeGenTask returns at once instead of looking for console
        // string parameters that this map does not contain.
        generator.fromMethodCall = true;
        QTTaskStartRes errRes = generator.init(req);
        if (errRes != null) {
            return errRes;
        }
        Map<String, Object> argMap = MapBuilder.newInstance("savestep", generator.saveStep)
                .setAttribute("desc", generator.desc).toMap();
        argMap.put("extParams", req.getExtParams());
        long taskId = generator.executeRetTaskId(RequestContext.get(), argMap);
        QTTaskStartRes res = new QTTaskStartRes();
        res.setSuccess(true);
        res.setTaskId(taskId);
        return res;
    }

    /**
     * 如果不是通过方法调用进入任务，则将管控台参数转为SDK请求参数并校验
     */
    @Override
    protected void beforeGenTask(RequestContext requestContext, Map<String, Object> map) {
        if (fromMethodCall) {
            return;
        }
        QTTaskStartReq req = new QTTaskStartReq();
        // Console values arrive as strings. The org and plan values are JSON text with an "id"
        // key. File and type ids are comma lists, so "101,102" becomes the set {101, 102}; each
        // part must parse as a long, or Long.parseLong throws before init runs.
        String tmpOrgId = (String) map.get("org");
        if (WTCStringUtils.isNotEmpty(tmpOrgId)) {
            JSONObject orgJson = JSON.parseObject(tmpOrgId);
            if (orgJson != null && orgJson.containsKey("id")) {
                req.setOrgId(orgJson.getLong("id"));
            }
        }
        req.setGenMode((String) map.get("genType"));
        req.setCalPeriod((String) map.get("calPeriod"));
        String tmpQtTiePlanId = (String) map.get("qtTiePlan");
        if (WTCStringUtils.isNotEmpty(tmpQtTiePlanId)) {
            JSONObject qtTiePlanJson = JSON.parseObject(tmpQtTiePlanId);
            if (qtTiePlanJson != null && qtTiePlanJson.containsKey("id")) {
                req.setQtTiePlanId(qtTiePlanJson.getLong("id"));
            }
        }
        String tmpTiePlanId = (String) map.get("tiePlan");
        if (WTCStringUtils.isNotEmpty(tmpTiePlanId)) {
            JSONObject tiePlanJson = JSON.parseObject(tmpTiePlanId);
            if (tiePlanJson != null && tiePlanJson.containsKey("id")) {
                req.setTiePlanId(tiePlanJson.getLong("id"));
            }
        }
        Object tmpSaveStep = map.get("savestep");
        // savestep is the only value checked here; every other missing value is left for init to
        // report with its own error code.
        if (tmpSaveStep == null) {
            throw new KDBizException(ResManager.loadKDString("存储核算步骤不能为空。", "QTTaskSDKGenerator_0", "wtc-wtte-business", new Object[0]));
        }
        req.setSaveStep(Boolean.parseBoolean(tmpSaveStep.toString()));
        req.setDesc((String) map.get("desc"));
        String tmpAttFileBoIds = (String) map.get("attFileBoIds");
        if (WTCStringUtils.isNotEmpty(tmpAttFileBoIds)) {
            Set<Long> attFileBoIds = Arrays.stream(tmpAttFileBoIds.split(",")).map(Long::parseLong).collect(Collectors.toSet());
            req.setAttFileBoIds(attFileBoIds);
        }
        String tmpQtTypeIds = (String) map.get("qtTypeIds");
        if (WTCStringUtils.isNotEmpty(tmpQtTypeIds)) {
            Set<Long> argQtTypeIdSet = Arrays.stream(tmpQtTypeIds.split(",")).map(Long::parseLong).collect(Collectors.toSet());
            req.setQtTypeIds(argQtTypeIdSet);
        }
        QTTaskStartRes errInfo = init(req);
        if (errInfo != null) {
            throw new KDBizException(errInfo.getErrMsg());
        }
        // Writes the normalized values back, so the task sees the description already cut to 200
        // characters.
        map.put("savestep", this.saveStep);
        map.put("desc", this.desc);
    }

    @Override
    protected long getAttOrgId() {
        // The superclass works out the attendance org from the request context. The requested org
        // is swapped in for that one call, and the previous context org is put back afterwards.
        if (this.orgId != 0L) {
            long oldOrgId = RequestContext.get().getOrgId();
            RequestContext.get().setOrgId(this.orgId);
            long retOrgId = super.getAttOrgId();
            RequestContext.get().setOrgId(oldOrgId);
            return retOrgId;
        }
        return super.getAttOrgId();
    }

    private boolean initQTType(Set<Long> argQtTypeIdSet) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtp_qttype");
        // Only types whose gentype equals the request mode are loaded, so ids of the other mode
        // are dropped without notice. If none remain, init reports QT_TYPE_ID_NOT_MATCH.
        QFilter filter = new QFilter("id", "in", argQtTypeIdSet).and("gentype", "=", genMode);
        DynamicObject[] qtTypeArr = serviceHelper.loadDynamicObjectArray(filter.toArray());
        for (DynamicObject qtType : qtTypeArr) {
            String genType = qtType.getString("gentype");
            if ("A".equals(genType)) {
                fixTypeIds.add(qtType.getLong("id"));
            } else if ("B".equals(genType)) {
                dyTypeIds.add(qtType.getLong("id"));
            }
        }
        return WTCCollections.isNotEmpty(fixTypeIds) || WTCCollections.isNotEmpty(dyTypeIds);
    }

    @Override
    protected void fillParamMap(Map<String, Object> paramMap) {
        paramMap.put("tiePlanId", this.tiePlanId);
        paramMap.put("planId", this.qtTiePlanId);
    }

    @Override
    protected void fillQTTypeIdList(long attOrgId, String qtTypeNumbers, List<Long> qtTypeIds, List<Long> dyQtTypeIds) {
        // The org id and type numbers passed in are ignored; the type ids come only from init's
        // validation.
        qtTypeIds.addAll(this.fixTypeIds);
        dyQtTypeIds.addAll(this.dyTypeIds);
    }

    @Override
    protected Date getExpectStartDate() {
        return this.calStartDate;
    }

    @Override
    protected Date getExpectEndDate() {
        return this.calEndDate;
    }

    @Override
    protected List<DynamicObject> getAccountFileBoNewestVersion(Date expectStartDate, Date expectEndDate) {
        return this.attFileBoNewestVersionList;
    }

    // ------------------------  private methods  ------------------------------------

    private static QTTaskStartRes error(QTTaskErrorInfo errorInfo) {
        // Builds a failure response carrying the enum's error code and localized message, with
        // success false and task id 0.
        QTTaskStartRes res = new QTTaskStartRes();
        res.setSuccess(false);
        res.setTaskId(0L);
        res.setErrCode(errorInfo.errorCode);
        res.setErrMsg(errorInfo.desc.loadKDString());
        return res;
    }

    /**
     * 核算口径为 A 类型的时候，入参的校验仅限于 yyyy 格式
     */
    private static boolean matchYYYY(String str) {
        // Only length and digits are checked, so any four digits pass, for example "0000".
        if (str.length() != 4) {
            return false;
        }
        char[] chars = str.toCharArray();
        for (char c : chars) {
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * 核算口径为 B 类型的时候，入参的校验仅限于 yyyy-MM 格式
     */
    private static boolean matchYYYYMM(String str) {
        // Checks the shape before the month value: exactly seven characters, a '-' at index 4 and
        // digits everywhere else.
        if (str.length() != 7) {
            return false;
        }
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (i != 4) {
                // 非分隔符位置必须为数字
                if (c < '0' || c > '9') {
                    return false;
                }
            } else {
                if (c != '-') {
                    return false;
                }
            }
        }
        // The month comes from the last two digits: "2024-03" gives 3 and passes, while "2024-00"
        // gives 0 and "2024-13" gives 13, and both fail. The year is not range-checked.
        int month = (chars[5] - '0') * 10 + (chars[6] - '0');
        return month >= 1 && month <= 12;
    }

}
