/*
 * Runs one shard of a settle task. execute hands the shard to SettleTaskHandleService and,
 * whatever the outcome, removes the shard's attendance files from Redis. doGetShardingDetailList
 * builds the shard's details from stored task details, and they come back in the task parameters
 * as sharding details cast to SettleTaskDetail. On an exception, or on termination before
 * execution, subTaskExceptionOrTerminated rewrites the sub-task's counters and every detail's
 * state under the "wtte_settle" category.
 */
package kd.wtc.wtte.business.settle.task;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.settle.SettleTaskDetail;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.WTCTaskObjectFactory;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.executor.WTCShardingAbleTask;
import kd.wtc.wtbs.business.task.executor.WTCTaskParam;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;
import kd.wtc.wtbs.common.log.WTCLogFactory;
import kd.wtc.wtte.business.settle.SettleFormService;
import kd.wtc.wtte.common.vo.settle.SettleTaskReqVo;

/**
 * @Description 结算任务消费者
 */
public class SettleTaskConsumer extends WTCShardingAbleTask {

    private static final Log LOG = WTCLogFactory.getLog(SettleTaskConsumer.class);

    @Override
    protected void execute(RequestContext requestContext, WTCTaskParam taskParams) {
        LOG.info("SettleTaskConsumer execute start");
        try {
            SettleTaskHandleService.getInstance().executeSettleTask(requestContext, taskParams);
        } catch (Exception exception) {
            LOG.warn("SettleTaskConsumer.execute Exception", exception);
            // 其他异常
            subTaskExceptionOrTerminated(taskParams, WTCSubTaskStatus.ERROR, exception.getMessage());
            throw exception;
        } finally {
            // Runs after success and failure alike, so this shard's file ids are always considered
            // for removal from Redis.
            List<Object> taskShardingDetails = taskParams.getTaskShardingDetails();
            List<SettleTaskDetail> settleTaskDetails = taskShardingDetails.stream().map(SettleTaskDetail.class::cast)
                    .collect(Collectors.toList());
            Set<Long> fileBoIdSet = settleTaskDetails.stream().map(SettleTaskDetail::getAttFileBoId)
                    .collect(Collectors.toSet());
            // existsFileBoIds is read from the serialized request stored under "SettleTaskReqVo",
            // and files listed there stay in Redis. With shard files 1, 2, 3 and existsFileBoIds
            // {2}, only 1 and 3 are removed. A null map removes every file in the shard.
            Map<Long, String> existsFileBoIdMap = SerializationUtils.<SettleTaskReqVo>deSerializeFromBase64(
                    String.valueOf(taskParams.getParams().get("SettleTaskReqVo"))).getExistsFileBoIds();
            List<Long> fileBoIdList = fileBoIdSet.stream()
                    .filter(fileBoId -> existsFileBoIdMap == null || !existsFileBoIdMap.containsKey(fileBoId))
                    .collect(Collectors.toList());
            SettleFormService.getInstance().removeFileBoIdInRedis(fileBoIdList);
        }

    }

    /**
     * Resets the sub-task as if nothing had run: the not-run counts take the totals, and the run,
     * failed and succeeded counts go to zero. The sub-task is saved first. Then all its details
     * are set to NOT_ACCOUNT with exMsg as their exception info, which is null on termination.
     */
    private void subTaskExceptionOrTerminated(WTCTaskParam taskParams, WTCSubTaskStatus wtcSubTaskStatus, String exMsg) {
        long taskId = taskParams.getTaskId();
        WTCCalSubTaskEntity wtcCalSubTaskEntity = WTCTaskServiceHelper.loadSubTaskById("wtte_settle", taskId);
        wtcCalSubTaskEntity.setSubTaskStatus(wtcSubTaskStatus);
        //将未运行的人数和档案更新为总数，已运行的置为零
        wtcCalSubTaskEntity.setNotRunAttFile(wtcCalSubTaskEntity.getTotalAttFile());
        wtcCalSubTaskEntity.setNotRunAttPerson(wtcCalSubTaskEntity.getTotalAttPerson());
        wtcCalSubTaskEntity.setRunAttFile(0);
        wtcCalSubTaskEntity.setFailedAttFile(0);
        wtcCalSubTaskEntity.setSucceedAttFile(0);
        wtcCalSubTaskEntity.setRunAttPerson(0);
        wtcCalSubTaskEntity.setFailedAttPerson(0);
        wtcCalSubTaskEntity.setSucceedAttPerson(0);
        WTCTaskServiceHelper.updateTaskSub("wtte_settle", wtcCalSubTaskEntity);
        // 更新明细异常信息
        List<WTCCalTaskDetailEntity> wtcCalTaskDetailEntities = WTCTaskServiceHelper.batchLoadTaskDetailByTaskIdAndSubTaskId("wtte_settle",taskParams.getMainTaskId(), taskParams.getTaskId(), null);
        wtcCalTaskDetailEntities.forEach(d -> d.setTaskDetailState(WTCTaskDetailStatus.NOT_ACCOUNT));
        wtcCalTaskDetailEntities.forEach(dt -> dt.setExInfo(exMsg));
        WTCTaskServiceHelper.batchUpdateTaskDetailInfoBySubTaskIdAndAttFileId(wtcCalTaskDetailEntities, "wtte_settle");
    }

    @Override
    protected boolean onSubTaskTerminatedBeforeExecute(WTCTaskParam taskParam) {
        // Always returns false after recording the TERMINATED status and resetting the counters.
        subTaskExceptionOrTerminated(taskParam, WTCSubTaskStatus.TERMINATED, null);
        return false;
    }

    @Override
    protected List<Object> doGetShardingDetailList(long mainTaskId, long subTaskId, String category) {
        WTCTaskObjectFactory objectFactory = WTCTaskInstanceHelper.getObjectFactory(category);
        WTCCalTaskRepository repository = (WTCCalTaskRepository) objectFactory.getRepository();
        List<WTCCalTaskDetailEntity> detailList = repository.batchLoadTaskDetailByTaskIdAndSubTaskId(mainTaskId, subTaskId, null);
        // Null detail entities are dropped before conversion.
        return detailList.stream().filter(Objects::nonNull).map(this::genSettleTaskDetail).collect(Collectors.toList());
    }

    private SettleTaskDetail genSettleTaskDetail(WTCCalTaskDetailEntity wtcCalTaskDetailEntity) {
        // Converts by a fastjson round trip, so SettleTaskDetail receives only the properties
        // whose names match those of the detail entity.
        return JSON.parseObject(JSON.toJSONString(wtcCalTaskDetailEntity), SettleTaskDetail.class);
    }
}
