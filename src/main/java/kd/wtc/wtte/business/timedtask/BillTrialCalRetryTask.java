/*
 * A scheduled job that re-sends incremental calculation messages for bills whose calculation log
 * is still in status B. It reads two optional limits from the job parameters and queries
 * wtte_billincrcalclog for recent logs under the retry limit. It then collects their bill ids,
 * loads those bills from wtabm_vaapply and sends one message per bill through VaBillService,
 * pausing between sends. All work sits inside the null check on the parameter map, so a null map
 * means nothing is queried or sent.
 */
package kd.wtc.wtte.business.timedtask;

import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.bill.VaBillService;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.wtabm.common.constants.VaApplyConstants;

public class BillTrialCalRetryTask extends AbstractTask {
    private static final Log LOG = LogFactory.getLog(BillTrialCalRetryTask.class);

    /**
     * Keys of the job parameter map; their values are parsed with Integer.valueOf on the string
     * form, so a non-numeric value throws out of execute.
     */
    private String retryMaxTimeStr = "retryMaxTime";
    private String retryPreDayStr = "retryPreDay";
    private String billId = "billid";

    String RETRY_NUM = "retrynum";
    String CALC_STATUS = "calcstatus";
    String CALC_STATUS_B = "B";

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // Defaults used when the matching parameter is absent: up to 3 retries, looking back 15
        // days.
        Integer retryMaxTime = 3;
        Integer retryPreDay = 15;
        if(null != map){
            Object maxTime = map.get(retryMaxTimeStr);
            if(null != maxTime){
                retryMaxTime = Integer.valueOf(maxTime.toString());
            }
            Object retryDay = map.get(retryPreDayStr);
            if(null != retryDay){
                retryPreDay = Integer.valueOf(retryDay.toString());
            }

            //查询符合条件的补算单据
            HRBaseServiceHelper billHelper = new HRBaseServiceHelper("wtte_billincrcalclog");
            QFilter statueFilter = new QFilter(CALC_STATUS, "=", CALC_STATUS_B);
            // Only logs under the retry limit qualify: with the default of 3, retry counts 0, 1
            // and 2; a log at the limit is not retried again.
            QFilter timeFilter = new QFilter(RETRY_NUM, "<", retryMaxTime);
            // With retryPreDay 15, the cutoff is the start of the day fifteen days before now, and
            // logs last modified earlier are skipped.
            Date preDate = WTCDateUtils.getZeroDate(WTCDateUtils.addDays(new Date(), -retryPreDay));
            QFilter dateFilter = new QFilter("modifytime", ">=", WTCDateUtils.getDayStart(preDate));
            DynamicObjectCollection dynList = billHelper.queryOriginalCollection(billId, new QFilter[]{statueFilter, timeFilter, dateFilter});
            if(WTCCollections.isEmpty(dynList)){
                LOG.info("BillTrialCalRetry_not_find_data");
                return;
            }
            // Collecting into a set drops repeats, so a bill with several matching logs is resent
            // once.
            Set<Long> billIds = dynList.stream().map(dyn ->{
                return dyn.getLong("billid");
            }).collect(Collectors.toSet());
            HRBaseServiceHelper vaBaseServiceHelper = new HRBaseServiceHelper("wtabm_vaapply");
            QFilter idFilter = new QFilter("id", "in", billIds);
            // The bill property list is extended with isdisposable so that generateBillApply can
            // read it from each loaded object.
            DynamicObject[] billApplyDynList = vaBaseServiceHelper.query(VaApplyConstants.VABILL_PROPERTIES + "," + "isdisposable",
                    new QFilter[]{idFilter});
            if(null == billApplyDynList || billApplyDynList.length == 0){
                LOG.info("BillTrialCalRetry_not_find_bill_data");
                return;
            }
            LOG.info("BillTrialCalRetry_begin,dual_data_size_{}_traceId_{}", billApplyDynList.length, requestContext.getTraceId());
            //循环重试
            for (DynamicObject dyn : billApplyDynList){
                try {
                    BillApply tarBill = VaBillService.getInstance().generateBillApply(dyn);
                    // The parent id is reset to 0 on every bill before it is sent.
                    tarBill.setParentId(0L);
                    VaBillService.getInstance().sendBillIncrCalcMessage(Lists.newArrayList(tarBill));
                    //间隔一点时间
                    try {
                        // Spaces the sends 1.5 seconds apart, so 100 bills take at least 150
                        // seconds; an interruption is logged, kept on the thread and ends the loop.
                        Thread.sleep(1500);
                    } catch (InterruptedException ex) {
                        LOG.warn("BillTrialCalRetry_dual_data_InterruptedException", ex);
                        Thread.currentThread().interrupt();
                        break;
                    }
                }catch (Exception e){
                    // A failure on one bill is logged and the loop goes on with the next, so one
                    // bad bill never stops the run.
                    LOG.warn("BillTrialCalRetry_dual_data_err", e);
                }
            }
            LOG.info("BillTrialCalRetry_dual_data_end");
        }
    }
}
