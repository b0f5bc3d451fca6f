/*
 * Prepares imported day-detail revision bills and rewrites exported rows. On import,
 * handlerEntryAttItemUnit collects attitem numbers from every bill that is not already in error,
 * loads the matching current-version wtbd_attitem records in one query, then fills each entry
 * row's itemunit and validates each item, writing a row log when a row fails.
 * setMaxAndMinDutyDateToBill derives a bill's revision span from its entry dates, and setAttByNum
 * fills each entry's attfilebase from its person number and start date. On export,
 * handleExportQueryData must run before handleExportWriteData, because it stores the
 * attendance-file-to-employee-number map under the "empnumber" custom parameter that
 * handleExportWriteData reads.
 */
package kd.wtc.wtte.business.revision;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.expt.common.plugin.AfterQueryDataEventArgs;
import kd.hr.expt.common.plugin.BeforeWriteDataEventArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hies.common.dto.WriteRowLogParam;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.wtc.wtbs.business.bill.BillImportExportService;
import kd.wtc.wtbs.business.bill.BillImportMatchAttFileService;
import kd.wtc.wtbs.business.bill.BillUnifyKDStringHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * Stateless helper: every method is static, and methods share data only through the JSON bill
 * data, the import log and the event arguments passed in.
 */
public class RevisionHRImportHelper {

    /**
     * Runs in three passes: collect numbers, query once, then assign units, so the item table is
     * read with a single IN query however many rows are imported.
     */
    public static void handlerEntryAttItemUnit(List<ImportBillData> list, ImportLog importLog, String entryentityKey) {
        // 参数检查
        Set<Integer> errorRowNumber = BillImportExportService.getImportErrorRowNumber(importLog);
        // The error rows are read before this check, but nothing is done when there is no data, no
        // log or no entry key.
        if (WTCCollections.isEmpty(list) || Objects.isNull(importLog)
                || WTCStringUtils.isEmpty(entryentityKey)) {
            return;
        }

        // 收集全部的核算项目编号
        Set<String> attItemNumberSet = new HashSet<>(list.size());
        for (ImportBillData importBillData : list) {
            // Each bill's data object is keyed by the entry entity key and carries "$excelIndex",
            // the bill's sheet row, which is matched against the rows already marked as errors.
            JSONObject importData = importBillData.getData().getJSONObject(entryentityKey);
            Integer rowNumber = importData.getInteger("$excelIndex");

            // 在执行其他校验，导入已出错的，不做后续处理
            if (errorRowNumber.contains(rowNumber)) {
                continue;
            }
            collectAttItem(importData, attItemNumberSet, entryentityKey);
        }
        // If every bill is in error or has no attitem numbers, no query is made and no units are
        // set.
        if (WTCCollections.isEmpty(attItemNumberSet)) {
            return;
        }

        // 查询全部的核算项目
        Map<String, DynamicObject> attItemNumberMap = queryAttItem(attItemNumberSet);

        // 给所有分录行的核算项目单位赋值
        setAttItemUnit(list, importLog, entryentityKey, attItemNumberMap);
    }

    /**
     * Runs per bill: the row is skipped when earlier checks already marked it as an error.
     */
    public static void setMaxAndMinDutyDateToBill(JSONObject billData, Set<Integer> errorRowNumber) {
        Integer rowNumber = billData.getInteger("$excelIndex");

        // 在执行其他校验，导入已出错的，不做后续处理
        if (errorRowNumber.contains(rowNumber)) {
            return;
        }

        // 取结束时间中的最大和开始时间中的最小两个时间
        JSONArray importDataEntryJSONArr = billData.getJSONArray("entryentity");
        // The running maximum starts at the smallest end-date bound and the running minimum at the
        // largest, so the first entry with both dates replaces each of them. If no entry has both
        // dates, the bill keeps these two bounds.
        Date maxDate = WTCHisServiceHelper.getMinEndDate();
        Date minDate =  WTCHisServiceHelper.getMaxEndDate();
        for (int idx = 0; idx < importDataEntryJSONArr.size(); idx++) {
            JSONObject entryJSONObj = importDataEntryJSONArr.getJSONObject(idx);
            Date startDate = entryJSONObj.getDate("startdate");
            Date endDate = entryJSONObj.getDate("enddate");
            if (Objects.isNull(startDate) || Objects.isNull(endDate)) {
                continue;
            }
            // Comparisons are inclusive, so an equal date also replaces the current value.
            // Example: entries 3–5 and 1–4 give revisionstartdate 1 and revisionenddate 5.
            if (endDate.getTime() >= maxDate.getTime()) {
                maxDate = endDate;
            }

            if (startDate.getTime() <= minDate.getTime()) {
                minDate = startDate;
            }
        }

        // 给开始日期和结束日期赋值
        billData.put("revisionstartdate", minDate);
        billData.put("revisionenddate", maxDate);
    }

    /**
     * 从分录中收集核算项目编号
     * @param importData
     * @param attItemNumberSet
     * @param entryentityKey
     */
    private static void collectAttItem(JSONObject importData, Set<String> attItemNumberSet, String entryentityKey) {
        // The entry array is always read from "entryentity", whatever the entity key is; only the
        // shape of attitem depends on that key.
        JSONArray importDataEntryJSONArr = importData.getJSONArray("entryentity");
        if (WTCCollections.isEmpty(importDataEntryJSONArr)) {
            return;
        }
        for (int idx = 0; idx < importDataEntryJSONArr.size(); idx++) {
            JSONObject entryJSONObj = importDataEntryJSONArr.getJSONObject(idx);
            //  转移分录为单条
            if ("wtte_daydetailmove".equals(entryentityKey)) {
                JSONObject attItemJSONObj = entryJSONObj.getJSONObject("attitem");
                JSONObject attItemToJSONObj = entryJSONObj.getJSONObject("attitemto");
                if (Objects.nonNull(attItemJSONObj)) {
                    attItemNumberSet.add(attItemJSONObj.getString("number"));
                }
                if (Objects.nonNull(attItemToJSONObj)) {
                    attItemNumberSet.add(attItemToJSONObj.getString("number"));
                }

            } else {
                //  其他分录为多条
                JSONArray attItemJSONArr = entryJSONObj.getJSONArray("attitem");
                if (WTCCollections.isEmpty(attItemJSONArr)) {
                    continue;
                }
                for (int jdx = 0; jdx < attItemJSONArr.size(); jdx++) {
                    JSONObject attItemJSONObj = attItemJSONArr.getJSONObject(jdx);
                    if (attItemJSONObj != null){
                        if (null == attItemJSONObj.get("number")) {
                            attItemJSONArr.remove(jdx--);
                        } else {
                            attItemNumberSet.add(attItemJSONObj.getString("number"));
                        }

                    }
                }
            }

        }
    }

    /**
     * 查询待导入的核算项目
     * @param numberSet
     * @return
     */
    private static Map<String, DynamicObject> queryAttItem(Set<String> numberSet) {
        if (WTCCollections.isEmpty(numberSet)) {
            return new HashMap<>(0);
        }
        // Only the current version of each wtbd_attitem record is loaded, with just the fields
        // that the checks and the unit assignment read.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_attitem");
        DynamicObject[] attItemDynArr = helper.queryOriginalArray(
                "id,unit,number,itemtype,isorginattitem,issave,enable",
                new QFilter[]{new QFilter("number", "in", numberSet), WTCHisServiceHelper.isCurrentVersion(true)});
        // Keyed by number; if two records share a number, the later one in the array wins. A
        // number with no record is simply absent, which the setters report as an empty item.
        return Arrays.stream(attItemDynArr).collect(Collectors.toMap(
                dyn -> dyn.getString("number"),
                dyn -> dyn,
                (v1, v2) -> v2)
        );
    }

    /**
     * Walks every entry row of every bill, including bills that were skipped during collection.
     * Each failure is logged against that row and the loop continues, so one bill can produce
     * several row logs.
     */
    private static void setAttItemUnit(List<ImportBillData> list, ImportLog importLog,
                                       String entryKey, Map<String, DynamicObject> attItemNumberMap) {
        // 找到所有的entryentity，更新核算项目单位
        for (ImportBillData importBillData : list) {
            JSONObject importData = importBillData.getData().getJSONObject(entryKey);
            if (Objects.isNull(importData)) {
                continue;
            }

            JSONArray importDataEntryJSONArr = importData.getJSONArray("entryentity");
            if (WTCCollections.isEmpty(importDataEntryJSONArr)) {
                continue;
            }
            for (int idx = 0; idx < importDataEntryJSONArr.size(); idx++) {
                JSONObject entryJSONObj = importDataEntryJSONArr.getJSONObject(idx);
                if (Objects.isNull(entryJSONObj)) {
                    continue;
                }
                Tuple<Boolean, String> setAttItemResult;
                // For the move entity the target item is checked only if the source item passed,
                // so a row reports at most one error, the source's first.
                if ("wtte_daydetailmove".equals(entryKey)) {
                    setAttItemResult = setMoveAttItemUnit(
                            entryJSONObj,
                            "attitem",
                            attItemNumberMap);
                    if (setAttItemResult.getKey()) {
                        setAttItemResult = setMoveAttItemUnit(entryJSONObj, "attitemto", attItemNumberMap);
                    }
                } else {
                    // 其他分录的attitem为多个核算项目
                    setAttItemResult = setAttItemUnit(entryJSONObj, attItemNumberMap);
                }
                // The logged row is the bill's start index plus the entry position in the array,
                // at column 0. Example: startIndex 10 and idx 2 log row 12.
                if (!setAttItemResult.getKey()) {
                    importLog.writeRowLog(new WriteRowLogParam(
                            importBillData.getSheetName(),
                            importBillData.getStartIndex(),
                            importBillData.getEndIndex(),
                            importBillData.getStartIndex() + idx,
                            0,
                            setAttItemResult.getValue()));
                } else if ("wtte_daydetailtrim".equals(entryKey) && (entryJSONObj.getBigDecimal("value") == null
                        || BigDecimal.ZERO.compareTo(entryJSONObj.getBigDecimal("value")) == 0)) {
                    importLog.writeRowLog(new WriteRowLogParam(
                            importBillData.getSheetName(),
                            importBillData.getStartIndex(),
                            importBillData.getEndIndex(),
                            importBillData.getStartIndex() + idx,
                            0,
                            RevisionKDStringHelper.notZero()));
                }
            }
        }
    }

    /**
     * 给含多个核算项目的分录行赋核算项目单位，并校验核算项目
     * enable,        '是否启用',
     * 	issave         '是否存储',
     * 	itemtype       '类型',
     * 	isorginattitem '是否原生核算项目'
     * @param entryJSONObj
     * @param attItemNumberMap
     * @return
     */
    private static Tuple<Boolean, String> setAttItemUnit(JSONObject entryJSONObj, Map<String, DynamicObject> attItemNumberMap) {
        // A row with no attitem array passes without setting itemunit.
        JSONArray attItemJSONArr = entryJSONObj.getJSONArray("attitem");
        if (WTCCollections.isEmpty(attItemJSONArr)) {
            return new Tuple<>(true, null);
        }

        String attItemUnit = null;
        for (int idx = 0; idx < attItemJSONArr.size(); idx++) {
            JSONObject attItemJSONObj = attItemJSONArr.getJSONObject(idx);
            if (Objects.isNull(attItemJSONObj)) {
                continue;
            }
            String attItemNumber = attItemJSONObj.getString("number");
            // Checks run in a fixed order: missing record, itemtype "3", original item, not
            // stored, not enabled. The first check that fails decides the message and stops the
            // row.
            DynamicObject attItemDyn = attItemNumberMap.get(attItemNumber);
            if (Objects.isNull(attItemDyn)) {
                return new Tuple<>(false, RevisionKDStringHelper.attItemEmpty());
            }
            if (HRStringUtils.equals("3", attItemDyn.getString("itemtype"))) {
                return new Tuple<>(false, RevisionKDStringHelper.attitemTypeError());
            }

            if (attItemDyn.getBoolean("isorginattitem")) {
                return new Tuple<>(false, RevisionKDStringHelper.orginAttitemError());
            }

            if (!attItemDyn.getBoolean("issave")) {
                return new Tuple<>(false, RevisionKDStringHelper.saveAttitemError());
            }

            if (!attItemDyn.getBoolean("enable")) {
                return new Tuple<>(false, RevisionKDStringHelper.valiteAttitem());
            }

            // 校验同一分录行中的核算项目单位是否相同
            if (!Objects.isNull(attItemUnit) && !HRStringUtils.equals(attItemUnit, attItemDyn.getString("unit"))) {
                return new Tuple<>(false, RevisionKDStringHelper.notSameAttItemUnit());
            }
            attItemUnit = attItemDyn.getString("unit");
            entryJSONObj.put("itemunit", attItemUnit);
        }
        return new Tuple<>(true, null);
    }

    /**
     * 给单条转移分录行赋核算项目单位
     * @param entryJSONObj
     * @param attItemNumberMap
     * @return
     */
    private static Tuple<Boolean, String> setMoveAttItemUnit(
            JSONObject entryJSONObj, String attItemKey, Map<String, DynamicObject> attItemNumberMap) {
        // A missing item under this key counts as success, so an absent attitemto does not block
        // the row.
        JSONObject attItemJSONObj = entryJSONObj.getJSONObject(attItemKey);
        if (Objects.isNull(attItemJSONObj)) {
            return new Tuple<>(true, null);
        }
        String attItemNumber = attItemJSONObj.getString("number");
        DynamicObject attItemDyn = attItemNumberMap.get(attItemNumber);
        if (Objects.isNull(attItemDyn)) {
            return new Tuple<>(false, RevisionKDStringHelper.attItemEmpty());
        }

        // The same checks, in the same order, as the multi-item setter; the key only chooses
        // between the source message and the target ("To") message.
        if (HRStringUtils.equals("3", attItemDyn.getString("itemtype"))) {
            return new Tuple<>(false,
                    "attitem".equals(attItemKey) ?
                            RevisionKDStringHelper.attitemTypeError() :
                            RevisionKDStringHelper.attitemTypeToError());
        }

        if (attItemDyn.getBoolean("isorginattitem")) {
            return new Tuple<>(false,
                    "attitem".equals(attItemKey) ?
                            RevisionKDStringHelper.orginAttitemError() :
                            RevisionKDStringHelper.orginAttitemToError());
        }

        if (!attItemDyn.getBoolean("issave")) {
            return new Tuple<>(false,
                    "attitem".equals(attItemKey) ?
                            RevisionKDStringHelper.saveAttitemError() :
                            RevisionKDStringHelper.saveAttitemToError());
        }

        if (!attItemDyn.getBoolean("enable")) {
            return new Tuple<>(false,
                    "attitem".equals(attItemKey) ?
                            RevisionKDStringHelper.valiteAttitem() :
                            RevisionKDStringHelper.valiteAttitemTo());
        }
        // 当attKey参数为"attitem"时，给核算项目单位赋值
        if ("attitem".equals(attItemKey)){
            entryJSONObj.put("itemunit", attItemDyn.getString("unit"));
        }
        return new Tuple<>(true, null);
    }

    /**
     * 通过人员编号、开始时间匹配考勤档案
     * @param list                       数据集合
     * @param importLog                  导入日志
     * @param errorRowNumber             错误行号
     */
    public static void setAttByNum(List<ImportBillData> list, ImportLog importLog,
                                   Set<Integer> errorRowNumber) {
        // 1.遍历导入的数据,找到主实体
        for (ImportBillData billData : list) {
            // Bills without data, a main entity id, a non-empty entry array, or whose header row
            // is in errorRowNumber are skipped. A null or empty errorRowNumber skips none.
            if (billData.getData() == null || billData.getMainEntityId() == null){
                continue;
            }
            JSONObject mainEntityData = billData.getData().getJSONObject(billData.getMainEntityId());
            // 判断分录是否为空
            if (mainEntityData == null || mainEntityData.get("entryentity") == null)
            {
                continue;
            }
            Integer rowNumber = mainEntityData.getInteger("$excelIndex");
            // 如果当前行中单据头已经校验失败，跳过
            // 在执行其他校验，导入已出错的，不做后续处理
            if (!WTCCollections.isEmpty(errorRowNumber) && errorRowNumber.contains(rowNumber)) {
                continue;
            }

            JSONArray entryentity = mainEntityData.getJSONArray("entryentity");
            if(entryentity.isEmpty())
            {
                continue;
            }

            // 2.给分录中的考勤档案赋值
            BillImportMatchAttFileService service = new BillImportMatchAttFileService(
                    "personnumber", "startdate", "attfilebase", ResManager.loadKDString("\u65e5\u660e\u7ec6\u8c03\u6574", "RevisionHRImportHelper_0", "wtc-wtte-business", new Object[0]));

            // Matching fills attfilebase on the entry JSON objects in place; the result is then
            // read back from the same array below.
            service.setSourceDataAttFileNum(entryentity,null);

            //设置错误提示语
            if(importLog == null)
            {
                continue;
            }
            // 判断匹配结果是否出错
            for(Object entryRow : entryentity) {
                JSONObject entryRowJson = (JSONObject) entryRow;
                JSONObject attFileBase = entryRowJson.getJSONObject("attfilebase");
                // An entry still lacking attfilebase is logged across the bill's whole
                // start-to-end range, naming the person number when one is present and a
                // start-date message otherwise.
                if(attFileBase == null)
                {
                    if(null != entryRowJson.get("personnumber"))
                    {
                        importLog.writeRowLog(billData.getSheetName(),
                                billData.getStartIndex(), billData.getEndIndex(),
                                BillUnifyKDStringHelper.attErrorByPersonNum(entryRowJson.getString("personnumber")));
                    }
                    else
                    {
                        importLog.writeRowLog(billData.getSheetName(),
                                billData.getStartIndex(), billData.getEndIndex(),
                                BillUnifyKDStringHelper.personNumForAttError(ResManager.loadKDString("\u5f00\u59cb", "RevisionHRImportHelper_1", "wtc-wtte-business", new Object[0])));
                    }
                }

            }
        }
    }

    /**
     * 收集考勤档案编号与员工编号的映射，存入自定义参数
     */
    public static void handleExportQueryData(AfterQueryDataEventArgs args){
        // Builds the attendance-file-number to employee-number map from every non-null entry of
        // every queried bill.
        List<DynamicObject> dataList = args.getDataList();
        if(WTCCollections.isEmpty(dataList)){
            return;
        }

        // 1、获取单据分录中的考勤档案
        Map<String,String> empnumberMap = dataList.stream()
                .filter(Objects::nonNull)
                .map(data -> data.getDynamicObjectCollection("entryentity"))
                .filter(collection -> !WTCCollections.isEmpty(collection))
                .flatMap(collection -> collection.stream())
                .filter(Objects::nonNull)
                .map(entryRow -> entryRow.getDynamicObject("attfilebase"))
                .filter(Objects::nonNull)
                .filter(att -> WTCStringUtils.isNotEmpty(att.getString("number")) && WTCStringUtils.isNotEmpty(att.getString("employee.empnumber")))
                .collect(Collectors.toMap(
                        att -> att.getString("number"),
                        att -> att.getString("employee.empnumber"),
                        (o1, o2) -> o1));
        // 2、将考勤档案和员工编号的映射关系存入自定义参数，供后续处理使用
        if(args.getCustomParams() == null){
            return;
        }
        args.getCustomParams().put("empnumber", empnumberMap);
    }

    /**
     * 编号转换处理：将导出行中的人员编号替换为考勤档案对应的员工编号
     * @param args
     */
    public static void handleExportWriteData(BeforeWriteDataEventArgs args){
        // Each template row maps a column index to a cell map holding "key" (the field) and "val"
        // (the written value).
        List<Map<Integer, Map<String, Object>>> tplDataRows = args.getTplDataRows();
        ConcurrentHashMap<String, Object> customParams = args.getCustomParams();
        if(customParams == null){
            return;
        }
        Object empnumber = customParams.get("empnumber");
        // Returns without changes unless the query step stored a non-empty map and there are rows
        // to write.
        if(!(empnumber instanceof Map) || WTCCollections.isEmpty(tplDataRows)){
            return;
        }
        Map<String,String> empnumberMap = (Map<String, String>) empnumber;
        if(WTCCollections.isEmpty(empnumberMap)){
            return;
        }
        for(Map<Integer, Map<String, Object>> row : tplDataRows){
            if(row == null || WTCCollections.isEmpty(row)){
                continue;
            }
            // The first cell keyed "attfilebase.number" gives the file number; a row without one,
            // or with a null value, becomes "" and is skipped.
            String attNum = row.values().stream()
                    .filter(cell -> cell != null && "attfilebase.number".equals(cell.get("key")))
                    .findFirst()
                    .map(cell -> cell.get("val"))
                    .filter(Objects::nonNull)
                    .map(Object::toString)
                    .orElse("");
            if(WTCStringUtils.isEmpty(attNum)){
                continue;
            }
            // Rows whose file number has no entry in the map keep their exported person number.
            String personNumber = empnumberMap.get(attNum);
            if(WTCStringUtils.isEmpty(personNumber)){
                continue;
            }
            // Every cell keyed "personnumber" in the row is overwritten in place, so the written
            // sheet shows the employee number linked to the row's attendance file.
            row.values().stream()
                    .filter(cell -> cell != null && "personnumber".equals(cell.get("key")))
                    .forEach(cell -> cell.put("val", personNumber));
        }

    }
}
