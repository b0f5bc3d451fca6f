/*
 * Rewrites a flat, one-row-per-record table from base records and their item detail rows, in
 * filter-defined batches. execute asks the subclass for batches and runs each one in its own
 * transaction: load the base rows, delete the flat rows matched by the same filter, load the
 * details page by page, build one flat object per base row, then save. Subclasses supply the batch
 * list, the type code and the base and detail helpers. A batch that fails is rolled back and gets
 * one more try after all the others have run. The result adds up only the attempts that succeeded.
 */
package kd.wtc.wtte.business.atttransfer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * <h1>考勤记录转置执行器抽象基类</h1>
 * <p>定义转置执行框架（构建批次、逐批转置、执行任务），子类实现类型特定逻辑</p>
 * <p>转置流程：构建批次 → 逐批 [开启事务 → 查询基础数据 → 批量删除明细层旧数据 → 查询明细数据 → 组装明细记录 → 保存明细层 → 提交]</p>
 * <p>任意一批失败不影响其他批次，失败批次结束后统一重试一次</p>
 */
public abstract class AbstractTransferExecutor {

    protected static final Log LOG = LogFactory.getLog(AbstractTransferExecutor.class);

    /**
     * 后台任务实体
     */
    public static String PAGE_WTTE_ATTTRANSTASK = "wtte_atttranstask";
    /**
     * 考勤明细表中表示项目值的字段名
     */
    protected static final String DETAIL_VALUE_FIELD = "valuelong";
    /**
     * 明细扁平层实体名
     */
    private final String flatEntityName;
    /**
     * Built once in the constructor. It is shared by the delete, record generation, item-field
     * probing and save steps, and subclasses reach it through getFlatHelper.
     */
    private final HRBaseServiceHelper flatHelper;


    /**
     * The name is kept as given. AttTransferService passes the scheme number here, so the scheme
     * number must also be a valid flat entity name.
     */
    protected AbstractTransferExecutor(String flatEntityName) {
        this.flatEntityName = flatEntityName;
        this.flatHelper = new HRBaseServiceHelper(flatEntityName);
    }

    /**
     * 执行转置（默认整批事务，按批提交）
     */
    public TransferResult execute(Date beginDate, Date endDate,
                                  Map<Long, String> mappings, int batchSize,
                                  List<String> baseFields) {
        // An empty batch list ends the run with all counts at zero and no failure flag. No
        // transaction is opened in that case.
        List<TransferBatch> batches = buildBatches(beginDate, endDate, batchSize);
        if (batches.isEmpty()) {
            LOG.warn("AbstractTransferExecutor[{}]: no batches to process, beginDate={}, endDate={}",
                    getTransType(), beginDate, endDate);
            return new TransferResult(0, 0, 0, false);
        }
        LOG.info("AbstractTransferExecutor[{}]: built {} batches, beginDate={}, endDate={}",
                getTransType(), batches.size(), beginDate, endDate);

        List<TransferBatch> failedBatches = new ArrayList<>();
        int totalCount = 0;
        int totalSuccess = 0;
        int totalDelete = 0;

        // Batches run one after another. A failure is logged and the batch is queued, and the loop
        // goes on to the next batch. Counters grow only when processBatchInTransaction returns, so
        // a rolled-back attempt adds nothing.
        for (TransferBatch batch : batches) {
            try {
                TransferResult batchResult = processBatchInTransaction(batch, mappings, baseFields);
                totalCount += batchResult.totalCount;
                totalSuccess += batchResult.successCount;
                totalDelete += batchResult.deleteCount;
            } catch (Exception e) {
                LOG.warn("AbstractTransferExecutor[{}]: batch failed", getTransType(), e);
                failedBatches.add(batch);
            }
        }

        boolean hasFinalFailure = false;
        // Each failed batch is retried exactly once, in its original order. For example, with five
        // batches where batch 2 fails and then succeeds on retry, the totals cover all five and
        // hasFailure is false. If a retry throws, hasFinalFailure becomes true and that batch adds
        // no counts.
        if (!failedBatches.isEmpty()) {
            LOG.warn("AbstractTransferExecutor[{}]: retrying {} failed batches",
                    getTransType(), failedBatches.size());
            for (TransferBatch batch : failedBatches) {
                try {
                    TransferResult batchResult = processBatchInTransaction(batch, mappings, baseFields);
                    totalCount += batchResult.totalCount;
                    totalSuccess += batchResult.successCount;
                    totalDelete += batchResult.deleteCount;
                    LOG.info("AbstractTransferExecutor[{}]: retry succeeded", getTransType());
                } catch (Exception e) {
                    hasFinalFailure = true;
                    LOG.warn("AbstractTransferExecutor[{}]: retry also failed", getTransType(), e);
                }
            }
        }

        LOG.info("AbstractTransferExecutor[{}]: transfer completed, totalCount={}, successCount={}, " +
                        "deleteCount={}, hasFailure={}",
                getTransType(), totalCount, totalSuccess, totalDelete, hasFinalFailure);
        return new TransferResult(totalCount, totalSuccess, totalDelete, hasFinalFailure);
    }

    /**
     * 单批事务：查基础数据 → 删旧明细数据 → 查明细 → 组装 → 保存新明细数据
     */
    private TransferResult processBatchInTransaction(TransferBatch batch,
                                                     Map<Long, String> mappings,
                                                     List<String> baseFields) {
        int batchTotal = 0;
        int batchSuccess = 0;
        int batchDelete = 0;
        // One transaction per batch. The handle is closed when the block exits, and whether it
        // commits depends on whether markRollback was called.
        try (TXHandle tx = requireTx()) {
            try {
                DynamicObject[] baseArray = queryBaseData(batch.getBatchFilter(), baseFields);
                batchTotal = baseArray.length;

                // Ids are collected before the old flat rows are deleted. The same batch filter
                // that picked the base rows then picks the flat rows to delete, so each batch is
                // replaced in full rather than merged.
                List<Long> baseIds = Arrays.stream(baseArray)
                        .map(base -> base.getLong("id"))
                        .collect(Collectors.toList());
                // 按批次条件删除明细层旧数据
                batchDelete = getFlatHelper().deleteByFilter(new QFilter[]{batch.getBatchFilter()});
                LOG.info("AbstractTransferExecutor[{}]: batch delete, queried baseCount={}, deleted flatCount={}",
                        getTransType(), baseArray.length, batchDelete);

                // The detail select must include attmain, which is used for grouping, plus
                // attitemid and valuelong, which the assembly step reads.
                Map<Long, List<DynamicObject>> detailMap = queryDetailDataPaginated(baseIds,
                        "attmain,attitemid,valuelong");

                DynamicObject[] flatRecords = assembleFlatRecords(baseArray, detailMap, mappings, baseFields);
                // When assembly yields nothing, the save is skipped and successCount stays 0. The
                // delete above is still committed with the transaction.
                if (flatRecords != null && flatRecords.length > 0) {
                    saveFlatRecords(flatRecords);
                    batchSuccess = flatRecords.length;
                }
            } catch (Exception ex) {
                LOG.warn("AbstractTransferExecutor[{}]: batch transaction failed, rolling back", getTransType(), ex);
                // The rollback is marked before rethrowing, so the delete is undone together with
                // any partial save. The rethrow is what makes execute queue the batch for retry.
                tx.markRollback();
                throw ex;
            }
        }
        LOG.info("AbstractTransferExecutor[{}]: batch completed, totalCount={}, successCount={}, deleteCount={}",
                getTransType(), batchTotal, batchSuccess, batchDelete);
        return new TransferResult(batchTotal, batchSuccess, batchDelete, false);
    }

    /**
     * 获取转置类型标识（"0"=每日转置，"1"=期间转置）
     */
    protected abstract String getTransType();

    /**
     * 获取基础数据 Helper
     */
    protected abstract HRBaseServiceHelper getBaseHelper();

    /**
     * 获取明细数据 Helper
     */
    protected abstract HRBaseServiceHelper getDetailHelper();

    /**
     * 获取项目明细扁平层 Helper
     */
    protected HRBaseServiceHelper getFlatHelper() {
        return flatHelper;
    }

    /**
     * 构建转置批次列表
     *
     * @param beginDate 有效期开始日期
     * @param endDate   有效期截止日期
     * @param batchSize 每批最大条数
     * @return 转置批次列表
     */
    protected abstract List<TransferBatch> buildBatches(Date beginDate, Date endDate, int batchSize);

    /**
     * 查询基础数据（默认按 batchFilter 查询）
     */
    protected DynamicObject[] queryBaseData(QFilter batchFilter, List<String> baseFields) {
        // Every select starts with id, which the id list and the detail lookup both depend on.
        String selectFields = "id," + String.join(",", baseFields);
        return getBaseHelper().queryOriginalArray(selectFields, new QFilter[]{batchFilter});
    }

    /**
     * 分页查询所有基础数据行对应的全量项目明细
     */
    protected Map<Long, List<DynamicObject>> queryDetailDataPaginated(
            List<Long> baseIds, String selectFields) {
        // Ids are queried in pages of 1000. For example, 2500 ids give the ranges [0,1000),
        // [1000,2000) and [2000,2500). An empty list runs no query and returns an empty map.
        Map<Long, List<DynamicObject>> detailMap = new HashMap<>(baseIds.size());
        int pageSize = AttTransferConstants.MAX_IN_SIZE;
        for (int from = 0; from < baseIds.size(); from += pageSize) {
            int to = Math.min(from + pageSize, baseIds.size());
            List<Long> pageIds = baseIds.subList(from, to);
            QFilter mainIdFilter = new QFilter("attmain", "in", pageIds);
            DynamicObject[] details = getDetailHelper().queryOriginalArray(selectFields, new QFilter[]{mainIdFilter});
            for (DynamicObject detail : details) {
                // Detail rows are grouped by their owning base id. Base ids with no details get no
                // key, and assembly treats that as an empty list.
                Long mainId = detail.getLong("attmain");
                detailMap.computeIfAbsent(mainId, k -> new ArrayList<>()).add(detail);
            }
        }
        return detailMap;
    }

    /**
     * 转置批次（以批次过滤条件划分）
     */
    public static class TransferBatch {
        /**
         * This filter is the whole identity of a batch. It is used both to read base rows and to
         * delete flat rows.
         */
        private final QFilter batchFilter;

        public TransferBatch(QFilter batchFilter) {
            this.batchFilter = batchFilter;
        }

        public QFilter getBatchFilter() {
            return batchFilter;
        }
    }

    /**
     * 组装明细记录
     */
    protected DynamicObject[] assembleFlatRecords(DynamicObject[] bases, Map<Long, List<DynamicObject>> details,
                                                  Map<Long, String> mappings,
                                                  List<String> baseFields) {
        // Produces exactly one flat object per base row, in the same order, even when the base row
        // has no details.
        List<DynamicObject> flatList = new ArrayList<>(bases.length);
        Set<String> missingFields = new LinkedHashSet<>();
        // 运行期探测明细实体中的项目字段（item1~itemN）
        List<String> itemFields = collectItemFields(getFlatHelper());
        for (DynamicObject base : bases) {
            // Each base row gets a freshly generated empty object, so no values carry over from
            // the previous row.
            DynamicObject flat = getFlatHelper().generateEmptyDynamicObject();
            Long baseId = base.getLong("id");
            for (String field : baseFields) {
                // A field is copied only when both entities have it. Otherwise its name goes into
                // an ordered set, which is logged once after all rows are done.
                if (base.containsProperty(field) && flat.containsProperty(field)) {
                    flat.set(field, base.get(field));
                } else {
                    missingFields.add(field);
                }
            }
            List<DynamicObject> detailList = details.get(baseId);
            if (WTCCollections.isNotEmpty(detailList)) {
                for (DynamicObject detail : detailList) {
                    Long itemId = detail.getLong("attitemid");
                    // Item ids with no mapping are skipped. If several details map to the same
                    // property, the last one wins.
                    String property = mappings.get(itemId);
                    if (property == null) {
                        continue;
                    }
                    // A detail row with a null value still sets its property, using zero.
                    BigDecimal value = detail.getBigDecimal(DETAIL_VALUE_FIELD);
                    if (value != null) {
                        flat.set(property, value);
                    } else {
                        flat.set(property, BigDecimal.ZERO);
                    }
                }
            }
            // 项目字段未匹配到源头数据时默认置 0
            for (String itemField : itemFields) {
                // For example, with item1 and item2 probed and only item1 mapped to a detail worth
                // 8.5, the result is item1 = 8.5 and item2 = 0.
                if (flat.get(itemField) == null) {
                    flat.set(itemField, BigDecimal.ZERO);
                }
            }
            flatList.add(flat);
        }
        if (!missingFields.isEmpty()) {
            // 基础字段在源或目标实体中不存在时跳过该字段，不影响其他字段转置
            LOG.warn("Transfer[{}]: baseFields not found in source: {}", getTransType(), missingFields);
        }
        // Missing fields are reported only once per batch, after every row has been built.
        return flatList.toArray(new DynamicObject[0]);
    }

    /**
     * 运行期探测目标实体中名为 item 加数字、类型为 long/Long/BigDecimal 的项目字段
     */
    private static List<String> collectItemFields(HRBaseServiceHelper helper) {
        // Probes the flat entity once per assembly call. For example, item1 of type BigDecimal and
        // item12 of type Long are included, while itemA, or item3 of type String, are not.
        List<String> items = new ArrayList<>();
        for (IDataEntityProperty prop :
                helper.generateEmptyDynamicObject().getDataEntityType().getProperties()) {
            String name = prop.getName();
            if (name != null && name.matches("item\\d+")
                    && (long.class.equals(prop.getPropertyType())
                    || Long.class.equals(prop.getPropertyType())
                    || BigDecimal.class.equals(prop.getPropertyType()))) {
                items.add(name);
            }
        }
        return items;
    }


    /**
     * 获取 required 传播级别的事务
     */
    protected TXHandle requireTx() {
        // Overridable, so a subclass can supply its own transaction handle.
        // processBatchInTransaction calls this once per batch and per retry.
        return TX.required();
    }

    /**
     * 保存明细扁平层记录
     */
    protected void saveFlatRecords(DynamicObject[] records) {
        // Called only with a non-empty array. It runs inside the batch transaction, so a failed
        // save rolls back the batch's delete.
        getFlatHelper().save(records);
    }

    /**
     * 转置执行结果
     */
    public static class TransferResult {
        /**
         * totalCount is the number of base rows queried, successCount is the number of flat rows
         * saved, and deleteCount is what deleteByFilter reported.
         */
        private final int totalCount;
        private final int successCount;
        private final int deleteCount;
        private final boolean hasFailure;

        public TransferResult(int totalCount, int successCount, int deleteCount, boolean hasFailure) {
            this.totalCount = totalCount;
            this.successCount = successCount;
            this.deleteCount = deleteCount;
            this.hasFailure = hasFailure;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public int getSuccessCount() {
            return successCount;
        }

        public int getDeleteCount() {
            return deleteCount;
        }

        public boolean hasFailure() {
            return hasFailure;
        }
    }

}
