/*
 * Turns a submitted task form into a settle task request plus its sharded dispatch requests.
 * genTaskForm decodes the SettleTaskReqVo from the form's custom parameters and builds the
 * standard request with the file details. It stores a slimmed, re-serialized copy of the VO back
 * in the request parameters and attaches the sub-task dispatch list produced by sharding. The
 * before and after hooks do nothing.
 */
package kd.wtc.wtte.business.settle.task;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.formtask.TaskFormProcessorService;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.common.log.WTCLogFactory;
import kd.wtc.wtte.common.vo.settle.SettleTaskReqVo;

/**
 * @Description 结算切分分发
 */
public class SettleTaskFormProcessorServiceImpl implements TaskFormProcessorService {


    private static final Log LOG = WTCLogFactory.getLog(SettleTaskFormProcessorServiceImpl.class);

    @Override
    public void beforeGenTaskForm(Object param) {

    }

    @Override
    public WTCTaskForm genTaskForm(Object param) {
        // param must be a WTCTaskForm, and this same object is filled in and returned.
        WTCTaskForm taskForm = (WTCTaskForm) param;
        Map<String, Object> customParams = taskForm.getCustomParams();
        SettleTaskParamService settleTaskParamService = SettleTaskParamService.getInstance();
        SettleTaskReqVo settleTaskReqVo = settleTaskParamService.getSettleTaskReqVo(taskForm.getCustomParams());
        WTCTaskRequestStd wtcTaskRequest = settleTaskParamService.genSettleTaskRequest(settleTaskReqVo);
        LOG.info("genSettleTaskRequest.gen:{}", taskForm.getCaption());
        // set并序列化请求参数
        Map<String, Object> requestParamMap = new HashMap<>(customParams);
        // 序列化前清空档案版本ID集合
        settleTaskReqVo.setAttFileVersionIds(new HashSet<>(0));
        requestParamMap.put("SettleTaskReqVo", SerializationUtils.serializeToBase64(settleTaskReqVo));
        wtcTaskRequest.setParams(requestParamMap);
        taskForm.setTaskRequest(wtcTaskRequest);
        List<WTCTaskDispatchRequest> subTaskDispatchRequestList = WTCDistributeTaskHelper.shardingSaveAndSlimReqStd(wtcTaskRequest);
        taskForm.setSubTaskDispatchRequestList(subTaskDispatchRequestList);
        LOG.info("settle shardingSaveAndSlimReqStd.end:{}", subTaskDispatchRequestList.size());
        return taskForm;
    }

    @Override
    public void afterGenTaskForm(Object param) {

    }
}
