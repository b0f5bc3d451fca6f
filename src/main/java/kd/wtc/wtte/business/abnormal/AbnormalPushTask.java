/*
 * Runs the scheduled abnormal-record push: it reads the job parameters, loads the matching push
 * rules, and builds an AbnormalPushParam in stages through AbnormalPushDataRangeService. It then
 * narrows the record query to the rule filter AND the date-range filter and passes both to
 * AbnormalPushService.pushExRecord. Each stage works on the param object the earlier stages
 * filled. The run returns quietly when a stage finds no filter or no employees, but throws a
 * business exception when no rule matches.
 */
package kd.wtc.wtte.business.abnormal;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * <p>异常推送任务</p>
 */
public class AbnormalPushTask extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(AbnormalPushTask.class);

    /**
     * 调度执行的任务
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map)
            throws KDException {
        // The task id also serves as the schedule id. It is parsed with Long.valueOf just before
        // the push, so a non-numeric id throws NumberFormatException at that point.
        String scheduleId = this.taskId;

        // 调度参数:是否执行预置规则,缺省为true
        Object execPresetRuleObj = map.get("exec_preset_rule");
        if (execPresetRuleObj == null) {
            LOG.info("AbnormalPushTask.execute.execPresetRuleObj is null, use default value:true");
            execPresetRuleObj = Boolean.TRUE;
        }
        // Boolean.parseBoolean is true only for "true" in any letter case: "TRUE" gives true,
        // while "1" or "yes" gives false.
        boolean execPresetRule = Boolean.parseBoolean(execPresetRuleObj.toString());
        Object execOtherRuleObj = map.get("exec_other_rule");
        if (execOtherRuleObj == null) {
            LOG.info("AbnormalPushTask.execute.execOtherRuleObj is null, use default value:nothing");
            execOtherRuleObj = "";
        }
        //获取符合调度参数的异常推送规则
        List<DynamicObject> ruleList = AbnormalPushService.getAccordRules(execPresetRule,
                execOtherRuleObj);
        if (WTCCollections.isEmpty(ruleList)) {
            String errMsg = ResManager.loadKDString("未找到异常推送规则，请检查调度作业的参数配置。",
                    "AbnormalPushTask_01",
                    "wtc-wtte-business");
            throw new KDBizException(errMsg);
        }
        LOG.info("AbnormalPushTask.execute.ruleList:{}", ruleList.size());
        AbnormalPushParam pushParam = new AbnormalPushParam();
        // Set before the init calls, so the rules are already in the param object those calls
        // receive.
        pushParam.setExPushRule(ruleList);
        //初始化异常推送的推送时间范围
        AbnormalPushDataRangeService.initExPushDateRange(pushParam);
        //初始化异常推送的接收人范围
        AbnormalPushDataRangeService.initExPushReceiverType(pushParam);
        //获取推送时间范围的查询条件
        QFilter queryDateRangeFilter = AbnormalPushDataRangeService.getQueryDateRangeFilter(
                pushParam);
        if (queryDateRangeFilter == null) {
            LOG.info("AbnormalPushTask.execute queryDateRangeFilter is null");
            return;
        }
        //异常记录的查询条件
        QFilter exRecordFilter = AbnormalPushService.getExRecordFilter(ruleList);
        if (exRecordFilter == null) {
            LOG.info("AbnormalPushTask.execute no ex push rule");
            return;
        }
        // Joins both filters with AND, so only records that match a rule and fall inside a push
        // date range are counted and pushed.
        exRecordFilter = exRecordFilter.and(queryDateRangeFilter);
        Set<Long> employeeIdSet = AbnormalPushService.getExRecordEmployeeIds(exRecordFilter,
                getClass().getName());
        if (WTCCollections.isEmpty(employeeIdSet)) {
            LOG.info("AbnormalPushTask.execute no ex record");
            return;
        }
        //初始化异常推送的推送人员范围
        AbnormalPushDataRangeService.initAbnormalPushPersonRange(employeeIdSet,
                pushParam);
        //初始化插件的异常推送的推送时间范围
        AbnormalPushDataRangeService.initExPushDateRangeByPlugin(pushParam);
        // Marks the run as a scheduled push, neither manual nor a retry of blocked records.
        pushParam.setManualPush(false);
        pushParam.setBlockRetry(false);
        pushParam.setScheduleId(Long.valueOf(scheduleId));
        AbnormalPushService.pushExRecord(pushParam, exRecordFilter);
    }


}
