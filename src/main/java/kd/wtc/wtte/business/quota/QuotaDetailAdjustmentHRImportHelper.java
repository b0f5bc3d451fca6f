/*
 * Supports batch import and export of quota detail adjustments. Before validation, the import code
 * gathers attendance-file boids, quota type ids and detail numbers from all rows and loads the
 * matching quota pools in one batch. queryCarryRecord then finds which of those details already
 * have carry-down records. onValidator checks each row against both results and returns an empty
 * string on success or a message on failure. beforeInvokeOp later copies the matched detail's
 * dates, period and source onto the saved object. A second path, queryImportDataQTPoolsByNum with
 * validateByNum, fills a missing attfileid from the detail number; beforeExportData fills a field
 * with queried values before export.
 */
package kd.wtc.wtte.business.quota;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.impt.common.dto.ImportBillData;
import kd.wtc.wtbd.common.utils.WTCObjectUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.quota.QTTypleEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.ObjectUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.cumulate.calculate.model.result.QTPool;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailDBService;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;
import kd.wtc.wtte.common.enums.qt.QTDetailScopeEnum;

/**
 * 额度明细批量调整导入
 */
public class QuotaDetailAdjustmentHRImportHelper {

    /**
     * 允许调整的明细来源
     */
    private static final List<String> SOURCES = Arrays.asList("DT-000", "DT-002", "DT-005");

    /**
     * 校验前，查询导入数据对应的额度明细池，用于后续校验
     */
    public static List<QTPool> queryImportDataQTPools(List<ImportBillData> dataList, String entityNumber) {
        // Empty input returns an empty list without touching the database.
        if (WTCCollections.isEmpty(dataList)) {
            return new ArrayList<>(0);
        }
        // 保存从导入数据中获取的明细号码的集合
        Set<String> detailNumSet = new HashSet<>(dataList.size());
        // 保存从导入数据中获取的考勤档案ID的集合
        Set<Long> attFileBoIdSet = new HashSet<>(dataList.size());
        // 保存从导入数据中获取的类别ID的集合
        Set<Long> qtTypeIdSet = new HashSet<>(dataList.size());
        for (ImportBillData importBillData : dataList) {
            // 获取导入数据中的数据
            JSONObject data = importBillData.getData().getJSONObject(entityNumber);
            // 获取导入的考勤档案信息
            JSONObject attFile = data.getJSONObject("attfileid");
            // 将考勤档案BOID加入集合中
            if (attFile == null) {
                // A row without attfileid adds nothing, so its type and number never reach the
                // query.
                continue;
            }
            attFileBoIdSet.add(attFile.getLong("boid"));
            // 获取导入数据中的额度类别
            JSONObject qtType = data.getJSONObject("qttypeid");
            if (qtType == null) {
                // Here the boid is already collected but the row's detail number is not.
                continue;
            }
            // 将额度类别ID加入集合中
            qtTypeIdSet.add(qtType.getLong("id"));
            // 获取导入数据中的明细号码
            String detailNum = data.getString("detailnum");
            // 将明细号码加入集合中
            if (StringUtils.isNotEmpty(detailNum)) {
                detailNumSet.add(detailNum);
            }
        }
        // All three sets must be non-empty, otherwise no pools are loaded and every row later
        // fails with an empty-detail message in onValidator.
        if (WTCCollections.isEmpty(detailNumSet) || WTCCollections.isEmpty(attFileBoIdSet) || WTCCollections.isEmpty(qtTypeIdSet)) {
            return new ArrayList<>(0);
        }
        // The boid and type sets are passed separately, so the load covers every combination: rows
        // (A,T1,N1) and (B,T2,N2) can also return A's T2 detail N2, which is why onValidator
        // matches boid, type and number again per row.
        QFilter qFilter = new QFilter("number", "in", detailNumSet);
        qFilter.and(new QFilter("busstatus", "=", "0"));
        QTLineDetailDBService.loadPoolBatch(attFileBoIdSet, qtTypeIdSet, qFilter);
        return QTLineDetailDBService.loadPoolBatch(attFileBoIdSet, qtTypeIdSet, qFilter);
    }

    /**
     * 操作前，查询导入数据对应的额度明细池
     */
    public static List<QTPool> queryImportDataQTPoolsBeforeInvokeOp(List<DynamicObject> dataList) {
        if (WTCCollections.isEmpty(dataList)) {
            return new ArrayList<>(0);
        }
        // 保存从导入数据中获取的明细号码的集合
        Set<String> detailNumSet = new HashSet<>(dataList.size());
        // 保存从导入数据中获取的考勤档案ID的集合
        Set<Long> attFileBoIdSet = new HashSet<>(dataList.size());
        // 保存从导入数据中获取的类别ID的集合
        Set<Long> qtTypeIdSet = new HashSet<>(dataList.size());
        for (DynamicObject data : dataList) {
            // 获取导入的考勤档案信息
            DynamicObject attFile = data.getDynamicObject("attfileid");
            // 将考勤档案BOID加入集合中
            if (attFile == null) {
                continue;
            }
            attFileBoIdSet.add(attFile.getLong("boid"));
            // 获取导入数据中的额度类别
            DynamicObject qtType = data.getDynamicObject("qttypeid");
            if (qtType == null) {
                continue;
            }
            // 将额度类别ID加入集合中
            qtTypeIdSet.add(qtType.getLong("id"));
            // 获取导入数据中的明细号码
            String detailNum = data.getString("detailnum");
            // 将明细号码加入集合中
            if (StringUtils.isNotEmpty(detailNum)) {
                detailNumSet.add(detailNum);
            }
        }
        if (WTCCollections.isEmpty(detailNumSet) || WTCCollections.isEmpty(attFileBoIdSet) || WTCCollections.isEmpty(qtTypeIdSet)) {
            return new ArrayList<>(0);
        }
        QFilter qFilter = new QFilter("number", "in", detailNumSet);
        qFilter.and(new QFilter("busstatus", "=", "0"));
        return QTLineDetailDBService.loadPoolBatch(attFileBoIdSet, qtTypeIdSet, qFilter);
    }

    /**
     * 查询是否有结转记录
     */
    public static Set<Long> queryCarryRecord(List<QTPool> qtPools) {
        if (WTCCollections.isEmpty(qtPools)) {
            return new HashSet<>(0);
        }
        // Bids of every line detail across all pools are collected, because carry-down records
        // reference details through qtlinedetail by bid.
        List<Long> qtDetailBId = qtPools.stream()
                .map(QTPool::getLineDetailList)
                .flatMap(Collection::stream)
                .map(QTLineDetail::getBid)
                .collect(Collectors.toList());
        QFilter carryQFilter = new QFilter("qtlinedetail", "in", qtDetailBId);
        return QuotaDetailCarryRecordService.getInstance().getQTCarryDownDetailIds(carryQFilter);
    }

    /**
     * 校验
     * @param qtCarryRecordIds 是否有结转记录
     */
    public static String onValidator(JSONObject billData, List<QTPool> qtPoolList, Set<Long> qtCarryRecordIds) {
        String detailNum = billData.getString("detailnum");
        JSONObject attFile = billData.getJSONObject("attfileid");
        JSONObject qtType = billData.getJSONObject("qttypeid");
        // Rows lacking any of these fields pass this validator with an empty result.
        if (attFile == null || qtType == null || StringUtils.isEmpty(detailNum)) {
            return "";
        }
        // An attendance file whose usablestatus is "-1" is rejected, and its number is reported.
        if ("-1".equals(attFile.getString("usablestatus"))) {
            return QuotaKDStringHelper.errorAttFileDiscard(attFile.getString("number"));
        }
        // Takes the first pool whose attendance-file boid equals the row's.
        QTPool qtPool = qtPoolList.stream()
                .filter(qt -> Objects.equals(attFile.getLong("boid"), qt.getAttFileBoId()))
                .findFirst()
                .orElse(null);
        if (Objects.isNull(qtPool) || CollectionUtils.isEmpty(qtPool.getLineDetailList())) {
            return QuotaKDStringHelper.qtdetailIsEmpty();
        }
        // Both type id and number must match, since the pool can hold details of other types and
        // numbers loaded for other rows.
        QTLineDetail qtLineDetail = qtPool.getLineDetailList()
                .stream()
                .filter(qt -> Objects.equals(qtType.getLong("id"), qt.getQtTypeId()) && Objects.equals(qt.getNumber(), detailNum))
                .findFirst()
                .orElse(null);
        if (qtLineDetail == null) {
            return QuotaKDStringHelper.qtdetailIsEmpty();
        }
        // Only details whose source is in SOURCES may be adjusted.
        if (!SOURCES.contains(qtLineDetail.getSource())) {
            return QuotaKDStringHelper.sourceTyple();
        }
        // 判断该明细是否有权限
        Long orgId = billData.getJSONObject("org") == null ? null : billData.getJSONObject("org").getLong("id");
        // A row without org yields null, which fails unless the detail's org is also null.
        if (!WTCObjectUtils.equals(orgId, qtLineDetail.getOrgId())) {
            return QuotaKDStringHelper.autDetail();
        }
        // Carry-down ids are detail bids, so they are compared with getBid, not getId.
        boolean haveCarryOver = qtCarryRecordIds.stream().anyMatch(qtCarryRecordId -> qtCarryRecordId.equals(qtLineDetail.getBid()));
        if (haveCarryOver) {
            return QuotaKDStringHelper.qtHaveCarryOver();
        }
        return "";
    }

    /**
     * 操作before api导入 进行预处理
     */
    public static void beforeInvokeOp(DynamicObject dynamicObject, List<QTPool> qtPoolList) {
        // 获取当前data保存的类别id和考勤档案id，然后从qtPoolList获取考勤档案对应的qtPool
        Long qtTypeId = dynamicObject.getLong("qttypeid.id");
        // Values are read through dotted paths on the referenced objects; the pool is chosen by
        // boid and the detail is the one with the same type id and number.
        Long attFileBoId = dynamicObject.getLong("attfileid.boid");
        QTPool qtPool = qtPoolList.stream()
                .filter(qt -> Objects.equals(attFileBoId, qt.getAttFileBoId()))
                .findFirst()
                .orElse(null);
        // 遍历qtLineDetailList，从中找出类别id和明细号码相同的明细，并将其信息赋值到当前数据
        if (Objects.isNull(qtPool) || CollectionUtils.isEmpty(qtPool.getLineDetailList())) {
            return;
        }
        QTLineDetail qtLineDetail = qtPool.getLineDetailList()
                .stream()
                .filter(qt -> Objects.equals(qtTypeId, qt.getQtTypeId())
                        && Objects.equals(qt.getNumber(), dynamicObject.getString("detailnum")))
                .findFirst()
                .orElse(null);
        if (qtLineDetail == null) {
            return;
        }
        // 额度范围为使用时间或生成时间，未填写时默认为生成时间
        String qtDetailScope = StringUtils.isEmpty(dynamicObject.getString("qtdetailscope"))
                ? QTDetailScopeEnum.DETAIL_GENSCOPE.getCode()
                : dynamicObject.getString("qtdetailscope");
        Date queryDate;
        if (QTDetailScopeEnum.DETAIL_GENSCOPE == QTDetailScopeEnum.getCode(qtDetailScope)) {
            queryDate = qtLineDetail.getGenStartDate();
        } else if (QTDetailScopeEnum.DETAIL_USESCOPE == QTDetailScopeEnum.getCode(qtDetailScope)) {
            queryDate = qtLineDetail.getUseStartDate();
        } else {
            // A scope code that is neither of the two known ones leaves the object unchanged,
            // including qtdetailid.
            return;
        }
        // 只有频率类别为动态或者定期的，才会进行赋值
        String genType = dynamicObject.getString("qttypeid.gentype");
        // Dynamic types store the date in querymonth and fixed types in queryyear; other types set
        // neither, but the fields below are still filled.
        if (QTTypleEnum.DY_TYPLE.getCode().equals(genType)) {
            dynamicObject.set("querymonth", queryDate);
        } else if (QTTypleEnum.FIX_TYPLE.getCode().equals(genType)) {
            dynamicObject.set("queryyear", queryDate);
        }
        // 为额度明细赋值
        DynamicObject emptyQTObj = QTLineDetailDBService.lineDetailDao.generateEmptyDynamicObject();
        emptyQTObj.set("id", qtLineDetail.getId());
        dynamicObject.set("qtdetailid", emptyQTObj);
        HRBaseServiceHelper cycServiceHelper = new HRBaseServiceHelper("wtbd_cycset");
        // 为周期类型赋值
        DynamicObject emptyTypeObj = cycServiceHelper.generateEmptyDynamicObject();
        emptyTypeObj.set("id", qtLineDetail.getpCycleId());
        dynamicObject.set("qtdetailscope", qtDetailScope);
        dynamicObject.set("periodcircleid", emptyTypeObj);
        // 为期号赋值
        dynamicObject.set("periodnum", qtLineDetail.getPeriodNum());
        dynamicObject.set("source", qtLineDetail.getSource());
        dynamicObject.set("crossday", qtLineDetail.getCrossEnddate());
        dynamicObject.set("genstartdate", qtLineDetail.getGenStartDate());
        dynamicObject.set("genenddate", qtLineDetail.getGenEndDate());
        dynamicObject.set("usestartdate", qtLineDetail.getUseStartDate());
        dynamicObject.set("useenddate", qtLineDetail.getUseEndDate());
    }

    /**
     * 导出前，进行预查询
     * 根据id查询qtnum进行赋值
     *
     * @param dataList     数据 包含数据id重新赋值即可
     * @param entityNumber 实体number
     * @param queryField   查询字段
     * @param targetField  赋值字段
     */
    public static void beforeExportData(List<DynamicObject> dataList, String entityNumber, String queryField, String targetField) {
        if (WTCCollections.isEmpty(dataList)) {
            return;
        }
        // 获取所有ID数据
        List<Long> dataIdList = dataList.stream().map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "id")).collect(Collectors.toList());
        // 查询所有数据的额度明细号码
        DynamicObject[] dataQTNumArr = HRBaseServiceHelper.create(entityNumber)
                .queryOriginalArray("id," + queryField, new QFilter("id", "in", dataIdList).toArray());
        // Blank values are dropped, and for duplicate ids the later value wins.
        Map<Long, String> qtNumMap = Arrays.stream(dataQTNumArr)
                .filter(dyn -> WTCStringUtils.isNotEmpty(dyn.getString(queryField)))
                .collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn.getString(queryField), (l, r) -> r));
        // 重新赋值
        for (DynamicObject dyn : dataList) {
            // Rows whose id has no non-blank value get null in targetField.
            dyn.set(targetField, qtNumMap.get(dyn.getLong("id")));
        }
    }

    /**
     * 校验前，根据明细号码查询额度明细对应的考勤档案信息
     */
    public static Map<String, JSONObject> queryImportDataQTPoolsByNum(List<ImportBillData> dataList, String entityNumber) {
        if (WTCCollections.isEmpty(dataList)) {
            return new HashMap<>(0);
        }

        // 保存从导入数据中获取的明细号码的集合
        Set<String> detailNumSet = new HashSet<>(dataList.size());
        for (ImportBillData importBillData : dataList) {
            // 获取导入数据中的数据
            JSONObject data = importBillData.getData().getJSONObject(entityNumber);
            // 获取导入数据中的明细号码
            String detailNum = data.getString("detailnum");
            // 将明细号码加入集合中
            if (StringUtils.isNotEmpty(detailNum)) {
                detailNumSet.add(detailNum);
            }
        }
        if (WTCCollections.isEmpty(detailNumSet)) {
            return new HashMap<>(0);
        }
        // Same number and busstatus filter as the pool queries, without restricting by attendance
        // file or type.
        QFilter qFilter = new QFilter("number", "in", detailNumSet);
        qFilter.and(new QFilter("busstatus", "=", "0"));
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtp_qtlinedetail");
        DynamicObject[] details = hrBaseServiceHelper.queryOriginalArray(
                "id,number,attfilebo,attfilebo.employee.id, attfilebo.employee.empnumber" +
                        ",attfilebo.number,attfilebo.id,attfilebo.boid,org,org.number", qFilter.toArray());
        // Keyed by detail number; if several details share a number, the last one read wins.
        Map<String, JSONObject> dataMap = new HashMap<>(details.length);
        for (DynamicObject detail : details) {
            JSONObject attObj = new JSONObject();
            attObj.put("number", detail.getString("attfilebo.number"));
            attObj.put("employee", detail.getString("attfilebo.employee.empnumber"));
            attObj.put("org", detail.getString("org.number"));
            // The $imptattr key with value number travels with the number field into the attfileid
            // value built in validateByNum.
            attObj.put("$imptattr", "number");
            dataMap.put(detail.getString("number"), attObj);

        }
        return dataMap;
    }

    /**
     * Fills attfileid from the detail number when the row has none; returns an empty string when
     * it fills the field or skips the row, and an error message when the number is unknown or the
     * person or org does not match.
     */
    public static String validateByNum(JSONObject rowData, Map<String, JSONObject> attMap) {
        // Rows that already carry attfileid are left to the other validation path.
        if (rowData.containsKey("attfileid")) {
            return "";
        }
        // Missing map, detail number, person number or org skips the check rather than failing the
        // row.
        if (ObjectUtils.anyNull(attMap, rowData.get("detailnum"), rowData.get("personnumber"), rowData.get("org"))) {
            return "";
        }
        if (!(rowData.get("org") instanceof JSONObject)) {
            return "";
        }
        String detailnum = rowData.getString("detailnum");
        String employee = rowData.getString("personnumber");
        if (!attMap.containsKey(detailnum)) {
            return QuotaKDStringHelper.detailEmpty();
        }
        // The person number must equal the empnumber of the detail's attendance-file employee.
        if (!employee.equals(attMap.get(detailnum).getString("employee"))) {
            return QuotaKDStringHelper.genFileDataNum();
        }
        JSONObject org = (JSONObject) rowData.get("org");
        if (!org.getString("number").equals(attMap.get(detailnum).getString("org"))) {
            return QuotaKDStringHelper.genFileDataOrg();
        }
        JSONObject att = attMap.get(detailnum);
        // The map entry is cloned so that rows sharing a detail number do not share or alter one
        // object; employee and org are stripped, leaving number and $imptattr.
        JSONObject clone = att.clone();
        clone.remove("employee");
        clone.remove("org");
        rowData.put("attfileid", clone);
        return "";
    }
}
