/*
 * Upgrade task that fills in the missing quota detail reference on adjustment change records and
 * adjustment extension records that carry a crossday date. It gathers the dimensions of unlinked
 * records, loads quota line details for those dimensions, and indexes them by dimension key and
 * then by cross-period end date. It then writes back the bid of the line whose end date equals the
 * record's crossday. Records without a match are left unchanged, and only matched records are
 * saved.
 */
package kd.wtc.wtte.business.quota;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailDBService;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 *  拆分定时更新定额明细ID数据
 */
public class QuotaDetailAdjustUpgrade extends AbstractWtcTaskUpgrade {

    private static final Log LOG = LogFactory.getLog(QuotaDetailAdjustUpgrade.class);

    private static final HRBaseServiceHelper extensionServiceHelper = new HRBaseServiceHelper("wtte_qtdetailextension");
    private static final HRBaseServiceHelper mdfyServiceHelper = new HRBaseServiceHelper("wtte_quotadetailmdfy");
    @Override
    protected String getJobId() {
        return "5LRV9NSGEQYM";
    }

    @Override
    protected String getScheduleId() {
        return "5LRVORKJBDTU";
    }


    /**
     * Returns true both when nothing could be linked and after the updates. Only a KDException is
     * caught; it is logged and rethrown with this task's error code.
     */
    @Override
    protected boolean process() {
        try {
            // Only records with a crossday are candidates, because that date is the lookup key
            // into the line details.
            QFilter qFilter = new QFilter("crossday", "is not null", null);
            //获取调整变更明细
            DynamicObject[] mdfyCollection = mdfyServiceHelper.query("id,qtdetailid,qttypeid.id," +
                            "attfileid.boid,periodcircleid.id,periodnum,source,crossday",
                    new QFilter[]{qFilter});
            //获取调整扩展明细
            DynamicObject[] exCollection = extensionServiceHelper.query("id,qtdetailid,qttypeid.id," +
                            "attfileid.boid,periodcircleid.id,periodnum,source,crossday",
                    new QFilter[]{qFilter});
            //档案内码
            Set<Long> attfileBoids = new HashSet<>();
            //定额类型
            Set<Long> qtTypeIds = new HashSet<>();
            //周期维度
            Set<Long> periodIds = new HashSet<>();
            //周期期间
            Set<Integer> periodNums = new HashSet<>();

            List<DynamicObject> updateMdfyList = new ArrayList<>();
            List<DynamicObject> updateExList =new ArrayList<>();

            // Skips records that are already linked; each set collects one dimension separately
            // for the batch load.
            for (DynamicObject mdfy : mdfyCollection) {
                if (mdfy.getDynamicObject("qtdetailid") == null) {
                    attfileBoids.add(mdfy.getLong("attfileid.boid"));
                    qtTypeIds.add(mdfy.getLong("qttypeid.id"));
                    periodIds.add(mdfy.getLong("periodcircleid.id"));
                    periodNums.add(mdfy.getInt("periodnum"));

                    updateMdfyList.add(mdfy);
                }
            }
            for (DynamicObject extensionDy : exCollection) {
                if (extensionDy.getDynamicObject("qtdetailid") == null) {
                    attfileBoids.add(extensionDy.getLong("attfileid.boid"));
                    qtTypeIds.add(extensionDy.getLong("qttypeid.id"));
                    periodIds.add(extensionDy.getLong("periodcircleid.id"));
                    periodNums.add(extensionDy.getInt("periodnum"));

                    updateExList.add(extensionDy);
                }
            }

            // Each dimension is filtered by its own in list, so the load can return lines for
            // combinations that no record has; the exact key lookup later ignores them.
            QFilter lineFilter = new QFilter("periodcircleid", "in", periodIds);
            lineFilter.and("periodnum", "in", periodNums);
            List<QTLineDetail> qtLineDetailList = QTLineDetailDBService.loadLineBatch(attfileBoids, qtTypeIds, lineFilter, null);
            //去除跨期结束日期为空的定额明细
            qtLineDetailList = qtLineDetailList.stream().filter(qtLineDetail -> qtLineDetail.getCrossEnddate() != null)
                    .collect(Collectors.toList());
            // With no dated line details nothing can match, so the task ends without saving.
            if (WTCCollections.isEmpty(qtLineDetailList)) {
                return true;
            }
            // Key example: file boid 100, type 5, cycle 7 and period 3 give 100_5_7_3, which maps
            // each cross end date to its line. If two lines share both key and end date, only the
            // last one loaded is kept.
            Map<String, Map<Date, QTLineDetail>> qtLineDetailMap = new HashMap<>(qtLineDetailList.size());
            for (QTLineDetail qtLineDetail : qtLineDetailList) {
                String detailKey = getDetailKey(qtLineDetail);
                qtLineDetailMap.computeIfAbsent(detailKey, k -> new HashMap<>())
                        .put(qtLineDetail.getCrossEnddate(), qtLineDetail);
            }

            // Reassigning keeps only the records that found a line, so unmatched records are never
            // written back.
            updateMdfyList = getUpdateAjList(updateMdfyList, qtLineDetailMap);
            updateExList = getUpdateAjList(updateExList, qtLineDetailMap);

            if (WTCCollections.isNotEmpty(updateMdfyList)) {
                mdfyServiceHelper.update(updateMdfyList.toArray(new DynamicObject[0]));
            }

            if (WTCCollections.isNotEmpty(updateExList)) {
                extensionServiceHelper.update(updateExList.toArray(new DynamicObject[0]));
            }


        } catch (KDException ex) {
            LOG.warn("QuotaDetailAdjustUpgrade.process error", ex);
            throw new KDException(ex,
                    new ErrorCode("QuotaDetailAdjustUpgrade error", ResManager.loadKDString(
                            "定额明细调整更新失败。",  "QuotaDetailAdjustUpgrade_1", "wtc-wtte-business")));
        }
        return true;
    }

    /**
     * 获取类型key
     * @param qtLineDetail 定额明细
     * @return key
     */
    private String getDetailKey(QTLineDetail qtLineDetail) {
        // Must build the same string as getAjDetailKey, with the same field order and separator,
        // or no record can match.
        return qtLineDetail.getAttFileBoId() + "_" + qtLineDetail.getQtTypeId() +
                "_" + qtLineDetail.getpCycleId()
                + "_" + qtLineDetail.getPeriodNum();
    }

    /**
     * 获取类型key
     * @param dy 调整明细
     * @return key
     */
    private String getAjDetailKey(DynamicObject dy) {
        return dy.getLong("attfileid.boid") + "_" + dy.getLong("qttypeid.id") +
                "_" + dy.getLong("periodcircleid.id")
                + "_" + dy.getInt("periodnum");
    }



    /**
     * 获取调整单更新明细
     *
     * @param ajCollection   调整明细
     * @param qtLineDetailMap 拆分明细
     * @return 分支更新明细集合
     */
    private List<DynamicObject> getUpdateAjList(List<DynamicObject> ajCollection, Map<String, Map<Date,
            QTLineDetail>> qtLineDetailMap) {
        // Returns an empty immutable list, which the isNotEmpty checks in process then skip.
        if (WTCCollections.isEmpty(ajCollection) || WTCCollections.isEmpty(qtLineDetailMap)) {
            return Collections.emptyList();
        }

        return ajCollection.stream().map(ajDy -> {
            String detailKey = getAjDetailKey(ajDy);
            Map<Date, QTLineDetail> lineByCrossEndDate = qtLineDetailMap.get(detailKey);
            if (lineByCrossEndDate == null) {
                return null;
            }
            // The lookup relies on Date equality, so crossday must equal the cross end date to the
            // millisecond; the same day with a different time finds nothing.
            QTLineDetail qtLineDetail = lineByCrossEndDate.get(ajDy.getDate("crossday"));
            if (qtLineDetail == null) {
                return null;
            }
            // Matched records get the line's bid and are kept. Records with no key or date match
            // become null and are filtered out.
            ajDy.set("qtdetailid", qtLineDetail.getBid());
            return ajDy;
        }).filter(Objects::nonNull).collect(Collectors.toList());
    }
}
