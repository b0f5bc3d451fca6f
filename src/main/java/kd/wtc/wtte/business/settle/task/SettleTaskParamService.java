/*
 * Builds the standard settle task request from the user's SettleTaskReqVo. getSettleTaskReqVo
 * decodes the VO from the Base64 string under "SettleTaskReqVo". genSettleTaskRequest validates
 * the VO, fills the request's fixed fields and attaches one detail map per attendance file,
 * queried by version id in batches through querySettleAttFiles. The instance is fetched as an
 * application-context bean.
 */
package kd.wtc.wtte.business.settle.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.auth.HRAuthUtil;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.task.common.WTCSource;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.helper.WTCValidatorHelper;
import kd.wtc.wtbs.common.log.WTCLogFactory;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCBatchHandleUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.time.StopWatch;
import kd.wtc.wtte.common.vo.settle.SettleTaskReqVo;

/**
 * @Description 考勤结算任务创建提交参数服务
 */
public class SettleTaskParamService {

    private static final Log LOG = WTCLogFactory.getLog(SettleTaskParamService.class);

    /**
     * Batch size handed to WTCBatchHandleUtils.batchHandleCollection for the list of file version
     * ids.
     */
    private static final int BATCH_SIZE = 5000;

    public static SettleTaskParamService getInstance() {
        return WTCAppContextHelper.getBean(SettleTaskParamService.class);
    }

    /**
     * 生成标准任务请求对象
     *
     * @param settleTaskReqVo 提交参数
     */
    public WTCTaskRequestStd genSettleTaskRequest(SettleTaskReqVo settleTaskReqVo) {
        WTCValidatorHelper.verify(settleTaskReqVo);
        WTCTaskRequestStd request = new WTCTaskRequestStd();
        request.setTaskId(settleTaskReqVo.getTaskId());
        request.setVersion(settleTaskReqVo.getVersion());
        request.setCategory("wtte_settle");
        request.setCreatorId(RequestContext.get().getCurrUserId());
        request.setSource(WTCSource.MANUAL.code);
        //手动创建的不是试算
        request.setTrial(false);
        request.setStartDate(settleTaskReqVo.getStartDate());
        request.setEndDate(settleTaskReqVo.getEndDate());
        //设置任务运行环境
        request.setAppId("wtte");
        // Left empty here; genTaskForm later replaces it with the custom parameters plus the
        // serialized VO.
        request.setParams(Collections.emptyMap());
        List<Map<String, Object>> authFieldByAttFileDynBatch = batchQuerySettleFile(settleTaskReqVo);
        request.setDetail(authFieldByAttFileDynBatch);
        request.setDesc(settleTaskReqVo.getDescription());
        return request;
    }

    /**
     * 批量查询档案
     */
    private List<Map<String, Object>> batchQuerySettleFile(SettleTaskReqVo settleTaskReqVo) {
        StopWatch stopWatch = StopWatch.createStarted();
        // Copied before querying, because genTaskForm empties the VO's version id set once this
        // request has been built.
        List<Long> fileVersionIds = new ArrayList<>(settleTaskReqVo.getAttFileVersionIds());
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        // One query param object is shared by every batch, and only its filter changes from call
        // to call.
        attFileQueryParam.setUsableStatus(Sets.newHashSet("0", "-1"));
        // 载入明细的数据，1-id, 2-boid, 3-人员, 4-考勤标签, 5-人员岗位任职记录, 6-组织
        attFileQueryParam.setProperties(String.join(",","id","boid","employee.id","atttag.id","empposorgrel.id","org.id"));
        List<Map<String, Object>> authFieldByAttFileDynBatch = Lists.newArrayListWithExpectedSize(16);
        WTCBatchHandleUtils.batchHandleCollection(authFieldByAttFileDynBatch,fileVersionIds, BATCH_SIZE,attFileQueryParam, this::querySettleAttFiles);
        stopWatch.stop();
        LOG.info("batchQuerySettleFile consuming {}", stopWatch.getTime());
        return authFieldByAttFileDynBatch;
    }

    private List<Map<String, Object>> querySettleAttFiles(List<Long> fileVersionIds, AttFileQueryParam attFileQueryParam) {
        // Overwrites the shared param's filter on each call, so each query sees only the current
        // batch's ids.
        attFileQueryParam.setqFilter(new QFilter("id", "in", fileVersionIds));
        List<DynamicObject> files = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        // The returned maps become entries of the request's detail list.
        return HRAuthUtil.getAuthFieldByAttFileDynBatch(files);
    }

    /**
     * 解析提交参数
     */
    public SettleTaskReqVo getSettleTaskReqVo(Map<String, Object> customParams) {
        // A null map or a missing key throws KDBizException with the parameter-error message. A
        // value that is not a String fails the cast.
        if (customParams != null && customParams.get("SettleTaskReqVo") != null) {
            return SerializationUtils.deSerializeFromBase64((String) customParams.get("SettleTaskReqVo"));
        } else {
            throw new KDBizException(ResManager.loadKDString("参数数据异常，无法执行结算任务。", "SettleFormService_0", "wtc-wtte-business"));
        }
    }

}
