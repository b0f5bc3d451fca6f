/*
 * Recalculates mdfyvalue on wtte_qtdetailajrecord rows where it is zero or null. process first
 * collects the ids of those rows, then walks them in slices of QUERY_BATCH_SIZE. For each slice it
 * loads the full records and gathers their qtlinedetail ids. It fetches the matching
 * wtte_quotadetailmdfy rows through loadMdfyGroupMap, sums them into mdfyvalue, rebuilds the
 * detailmdfy link collection and saves the slice. Both helpers are static fields shared by all
 * instances.
 */
package kd.wtc.wtte.business.task.upgrade;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * 定额明细调整值升级任务
 * 调整值由定额明细的生效调整记录按调整方式累加或扣减生成
 */
public class QTDetailMdfyValueUpgrade extends AbstractWtcTaskUpgrade {

    private static final Log LOG = LogFactory.getLog(QTDetailMdfyValueUpgrade.class);
    private static HRBaseServiceHelper ajRecordHelper = new HRBaseServiceHelper("wtte_qtdetailajrecord");
    private static HRBaseServiceHelper mdfyHelper = new HRBaseServiceHelper("wtte_quotadetailmdfy");
    /**
     * Caps each id slice for both the in-filter load and the per-batch update, so 2,500 candidates
     * give slices of 1000, 1000 and 500.
     */
    private static final int QUERY_BATCH_SIZE = 1000;

    @Override
    protected String getJobId() {
        return "QTMDFYVAL0003";
    }

    @Override
    protected String getScheduleId() {
        return "QTMDFYVAL0005";
    }

    @Override
    protected boolean process() {
        try {
            // Zero and null both count as not yet computed, so the two filters are or-ed. A record
            // whose recomputed total is again zero matches again on a later run.
            QFilter zeroFilter = new QFilter("mdfyvalue", "=", BigDecimal.ZERO);
            QFilter nullFilter = new QFilter("mdfyvalue", "is null", null);
            // A set drops duplicate ids before they are split into slices.
            Set<Long> ajRecordIds = new HashSet<Long>();
            // 查询调整值为0或为空的调整记录,只查询记录id
            try (DataSet dataSet = ajRecordHelper
                .queryDataSet(this.getClass().getName() + ".queryAjRecords", "id",
                    new QFilter[] {zeroFilter.or(nullFilter)})) {
                // Returning true when there is nothing to do reports the run as successful.
                if (dataSet == null || dataSet.isEmpty()) {
                    LOG.info("QTDetailMdfyValueUpgrade: no records need update, skip.");
                    return true;
                }
                while (dataSet.hasNext()) {
                    Row row = dataSet.next();
                    Long ajId = row.getLong("id");
                    // Null and 0 ids are discarded, so they never reach the in-filter.
                    if (ajId != null && ajId != 0) {
                        ajRecordIds.add(ajId);
                    }
                }
            }
            if (WTCCollections.isEmpty(ajRecordIds)) {
                LOG.info("QTDetailMdfyValueUpgrade: collected empty ajRecordIds, skip.");
                return true;
            }
            LOG.info("QTDetailMdfyValueUpgrade: total candidate records={}",
                ajRecordIds.size());
            List<Long> ajRecordIdList = new ArrayList<>(ajRecordIds);
            int totalUpdated = 0;
            for (int i = 0; i < ajRecordIdList.size(); i += QUERY_BATCH_SIZE) {
                // subList returns a view, and the last slice ends at the list size rather than at
                // i + QUERY_BATCH_SIZE.
                List<Long> idsSlice = ajRecordIdList.subList(i,
                    Math.min(i + QUERY_BATCH_SIZE, ajRecordIdList.size()));
                DynamicObject[] ajRecordDys = ajRecordHelper.loadDynamicObjectArray(
                    new QFilter[] {new QFilter("id", "in", idsSlice)});
                if (ajRecordDys == null || ajRecordDys.length == 0) {
                    continue;
                }
                Set<Long> batchQtIds = new HashSet<>(ajRecordDys.length);
                for (DynamicObject ajRecord : ajRecordDys) {
                    // Reads the id of the referenced qtlinedetail. Records without one are left
                    // out of the lookup and are later skipped, because the map holds no entry for
                    // them.
                    Long qtLineDetailId = ajRecord.getLong("qtlinedetail.id");
                    if (qtLineDetailId != null && qtLineDetailId != 0) {
                        batchQtIds.add(qtLineDetailId);
                    }
                }
                if (batchQtIds.isEmpty()) {
                    continue;
                }
                Map<Long, List<DynamicObject>> mdfyGroupMap = loadMdfyGroupMap(batchQtIds);
                // If none of the slice's details have status C adjustments, the whole slice is
                // left untouched.
                if (mdfyGroupMap.isEmpty()) {
                    continue;
                }
                List<DynamicObject> toUpdate = new ArrayList<>(ajRecordDys.length);
                for (DynamicObject ajRecord : ajRecordDys) {
                    Long qtLineDetailId = ajRecord.getLong("qtlinedetail.id");
                    // Records whose detail has no adjustment keep their current value and links
                    // and are not saved.
                    List<DynamicObject> mdfyList = mdfyGroupMap.get(qtLineDetailId);
                    if (WTCCollections.isEmpty(mdfyList)) {
                        continue;
                    }
                    BigDecimal totalMdfyValue = BigDecimal.ZERO;
                    for (DynamicObject mdfyDy : mdfyList) {
                        String method = mdfyDy.getString("mdfymethod");
                        BigDecimal val = mdfyDy.getBigDecimal("mdfyvalue");
                        if (val == null) {
                            continue;
                        }
                        // Method A adds and B subtracts, while any other method code or a null
                        // value contributes nothing; for example A 5, B 2, A 1 gives 4.
                        if ("A".equals(method)) {
                            totalMdfyValue = totalMdfyValue.add(val);
                        } else if ("B".equals(method)) {
                            totalMdfyValue = totalMdfyValue.subtract(val);
                        }
                    }
                    // The total overwrites mdfyvalue even when it comes out as zero.
                    ajRecord.set("mdfyvalue", totalMdfyValue);
                    // 先清空明细调整关联集合，再设置新集合
                    DynamicObjectCollection detailMdfyColl = ajRecord.getDynamicObjectCollection("detailmdfy");
                    // Clearing first makes the collection list exactly the current status C
                    // adjustments. Appending alone would keep stale links and duplicate existing
                    // ones.
                    detailMdfyColl.clear();
                    DynamicObjectType subType = detailMdfyColl.getDynamicObjectType();
                    for (DynamicObject mdfyDy : mdfyList) {
                        DynamicObject entry = new DynamicObject(subType);
                        // Each entry carries only the adjustment id in fbasedataid, and its type
                        // is taken from the collection itself.
                        entry.set("fbasedataid", mdfyDy.getLong("id"));
                        detailMdfyColl.add(entry);
                    }
                    toUpdate.add(ajRecord);
                }
                if (WTCCollections.isNotEmpty(toUpdate)) {
                    // One update call per slice saves only the records that were recalculated.
                    ajRecordHelper.update(toUpdate.toArray(new DynamicObject[0]));
                    totalUpdated += toUpdate.size();
                }
            }
            LOG.info("QTDetailMdfyValueUpgrade: update {} records in total", totalUpdated);
            return true;
        } catch (KDException ex) {
            LOG.warn("QTDetailMdfyValueUpgrade.process error", ex);
            throw new KDException(ex, new ErrorCode("QTDetailMdfyValueUpgrade error",
                ResManager.loadKDString("定额明细调整值升级失败。", "QTDetailMdfyValueUpgrade_1", "wtc-wtte-business",
                    new Object[0])),
                new Object[0]);
        }
    }

    /**
     * 根据权益明细id集合,查询生效的明细调整记录(状态C),进行分组
     *
     * @param qtIds 权益明细id
     * @return key-权益明细id,value-调整记录列表
     */
    private Map<Long, List<DynamicObject>> loadMdfyGroupMap(Set<Long> qtIds) {
        // Restricted to the given detail ids and to status C.
        QFilter mdfyFilter = new QFilter("qtdetailid", "in", qtIds).and(new QFilter("status", "=", "C"));
        DynamicObject[] mdfyArray = mdfyHelper.queryOriginalArray("id,qtdetailid,mdfymethod,mdfyvalue",
            new QFilter[] {mdfyFilter});
        if (mdfyArray == null || mdfyArray.length == 0) {
            return new HashMap<>(0);
        }
        // Each list keeps the order the query returned. Details with no rows get no key, so
        // callers get null for them.
        Map<Long, List<DynamicObject>> groupMap = new HashMap<>(qtIds.size());
        for (DynamicObject mdfyDy : mdfyArray) {
            groupMap.computeIfAbsent(mdfyDy.getLong("qtdetailid"), k -> new ArrayList<>())
                .add(mdfyDy);
        }
        return groupMap;
    }
}
