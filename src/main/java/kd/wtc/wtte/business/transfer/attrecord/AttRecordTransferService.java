/*
 * Loads source daily attendance rows, drops the ones whose employee and own date already exist in
 * the target daily record table, and either validates or saves the rest. Both public entry points
 * follow the same path: getRealHandleData, then initTransNeedData, which fills one
 * AttRecordTransferParam with every lookup the build step needs, then a build step run through
 * SHRAttRecordService and SHRAttRecordDetailService. These services share that param object: the
 * item values parsed here are keyed by source row id and read back later by the detail service.
 * The param's success id set and fail map carry the per-row outcome.
 */
package kd.wtc.wtte.business.transfer.attrecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtte.common.transfer.AttRecordTransferParam;

/**
 * 日明细数据处理类
 */
public class AttRecordTransferService {
    protected static final Log LOG = LogFactory.getLog(AttRecordTransferService.class);

    /**
     * Item code conversion map, replaced on every initTransNeedData call and read by
     * changeAttItemNumber, so it must be loaded before any result string is parsed.
     */
    private Map<String, String> attItemNumberConvertMap = new HashMap<>(0);

    /**
     * Helper on the target daily record entity, used only to find which employee and date pairs
     * already exist.
     */
    private static final HRBaseServiceHelper attRecordHelper = HRBaseServiceHelper.create("wtte_attrecordbase");

    /**
     * Dry run: builds records and details but saves nothing, returning the fail map with source
     * row ids as keys and messages as values. Rows that already exist are counted as successes and
     * never reach the fail map.
     */
    public Map<Long, String> checkSHRAttRecord(ExtendedDataEntity[] shrAttRecordArr) {
        if (shrAttRecordArr == null || shrAttRecordArr.length == 0) {
            return Collections.emptyMap();
        }
        List<DynamicObject> dataList = Arrays.stream(shrAttRecordArr)
                        .map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());
        AttRecordTransferParam attRecordTransferParam = new AttRecordTransferParam(shrAttRecordArr.length);
        // The order matters: filtering comes first so lookups are loaded only for rows still to
        // migrate, and lookups must be in the param before any record is built.
        List<DynamicObject> handleDataList = getRealHandleData(dataList, attRecordTransferParam);
        initTransNeedData(handleDataList, attRecordTransferParam);
        buildAndCheckData(handleDataList, attRecordTransferParam);
        return attRecordTransferParam.getFailMap();
    }

    /**
     * 生成数据
     *
     * @param shrAttRecordArr
     */
    public void saveSHRAttRecord(DynamicObject[] shrAttRecordArr) {
        if (shrAttRecordArr == null || shrAttRecordArr.length == 0) {
            return;
        }
        // Same steps as checkSHRAttRecord, but the build step ends in a batch save instead of only
        // collecting failures.
        List<DynamicObject> dataList = Arrays.asList(shrAttRecordArr);
        AttRecordTransferParam attRecordTransferParam = new AttRecordTransferParam(shrAttRecordArr.length);
        List<DynamicObject> handleDataList = getRealHandleData(dataList, attRecordTransferParam);
        initTransNeedData(handleDataList, attRecordTransferParam);
        batchSaveData(handleDataList, attRecordTransferParam);
    }

    /***
     * 过滤掉已经迁移过的记录，已迁移的记录直接记为成功
     * @param dataList
     * @param attRecordTransferParam
     */
    private List<DynamicObject> getRealHandleData(List<DynamicObject> dataList, AttRecordTransferParam attRecordTransferParam) {
        // Callers return early on an empty array, so the list here is never empty. When no pair
        // exists yet the input list is returned as is, with no copy.
        Set<String> onlyKeySet = queryExistsOnlyKey(dataList);
        if (WTCCollections.isEmpty(onlyKeySet)) {
            return dataList;
        }
        List<DynamicObject> realHandleDataList = new ArrayList<>(dataList.size());
        for (DynamicObject dy : dataList) {
            String onlyKey = getOnlyKey(dy);
            // Matching uses the same employee id and own date key as queryExistsOnlyKey, so a row
            // is skipped only when both values match an existing record exactly.
            if (onlyKeySet.contains(onlyKey)) {
                // 迁移成功
                attRecordTransferParam.getSuccessIds().add(dy.getLong("id"));
                continue;
            }
            realHandleDataList.add(dy);
        }
        return realHandleDataList;
    }

    /***
     * 初始化一些需要的初始化数据
     * @param dataList
     * @param attRecordTransferParam
     */
    private void initTransNeedData(List<DynamicObject> dataList, AttRecordTransferParam attRecordTransferParam) {
        // 1.查询考勤项目转换数据
        attItemNumberConvertMap = SHRAttResultCommonService.queryAttItemNumberConvertRule();
        // 收集关联数据
        Set<Long> jobBoIdSet = new HashSet<>(16);
        Set<Long> adminOrgBoIdSet = new HashSet<>(16);
        Set<Long> employeeIdSet = Sets.newHashSetWithExpectedSize(dataList.size());
        // One pass gathers the job, department and employee ids for the batch queries below,
        // widens the date range, and parses the result string, which relies on the conversion map
        // loaded just above.
        dataList.forEach(dy -> {
            jobBoIdSet.add(WTCDynamicObjectUtils.getBaseDataId(dy, "jobvid"));
            adminOrgBoIdSet.add(WTCDynamicObjectUtils.getBaseDataId(dy, "departmentvid"));
            employeeIdSet.add(WTCDynamicObjectUtils.getBaseDataId(dy, "employeeid"));
            Date ownDate = dy.getDate("owndate");
            // Every own date goes through initDateRange before getMinDate and getMaxDate are read
            // for the period query in step 5.
            attRecordTransferParam.initDateRange(ownDate);
            // 收集并转换考勤结果
            collectAttItemInfo(dy, attRecordTransferParam);
        });
        // 查询外部的数据
        SHRAttResultCommonService commonService = new SHRAttResultCommonService();
        // Attendance files are grouped by employee, since one employee can hold several files.
        List<DynamicObject> attFiles = commonService.queryAttFileInfo(employeeIdSet);

        Map<Long, List<DynamicObject>> attFileMap = Maps.newHashMapWithExpectedSize(attFiles.size());
        Set<Long> assignmentBoIdSet = new HashSet<>(attFiles.size());
        for (DynamicObject attFileDy : attFiles) {
            long employeeId = WTCDynamicObjectUtils.getBaseDataId(attFileDy, "employee");
            List<DynamicObject> attFileList = attFileMap.computeIfAbsent(employeeId, item -> new ArrayList<>());
            attFileList.add(attFileDy);
            // 获取任职经历信息
            long affiliateAdminOrgBoId = attFileDy.getLong("affiliateadminorg");
            // The file's admin org is added to the same set as the row departments, so one query
            // in step 2 loads org versions for both.
            adminOrgBoIdSet.add(affiliateAdminOrgBoId);
            long assignmentBoId = WTCDynamicObjectUtils.getBaseDataId(attFileDy, "assignment");
            assignmentBoIdSet.add(assignmentBoId);
        }
        attRecordTransferParam.setAttFileMap(attFileMap);
        // 2.查询行政组织版本数据
        Map<Long, List<DynamicObject>> adminOrgMap = commonService.queryAdminOrgInfo(adminOrgBoIdSet);
        attRecordTransferParam.setAdminOrgMap(adminOrgMap);

        //3.查询任职经历
        Map<Long, DynamicObject> assignmentMap = commonService.queryAssignmentInfo(assignmentBoIdSet);
        attRecordTransferParam.setAssignmentMap(assignmentMap);

        //4.查询任职数据
        Map<Long, List<DynamicObject>> jobInfoMap = commonService.queryJobInfo(jobBoIdSet);
        attRecordTransferParam.setJobInfoMap(jobInfoMap);

        //5.查询人员考勤期间信息
        Map<Long, List<PerAttPeriod>> preAttPeriodMap = commonService.queryPerAttPeriodInfo(employeeIdSet, attRecordTransferParam.getMinDate(), attRecordTransferParam.getMaxDate());
        attRecordTransferParam.setPerAttPeriodMap(preAttPeriodMap);

        //6.查询考勤项目
        Map<String, List<DynamicObject>> attItemInfoMap = commonService.queryAttItemInfo();
        attRecordTransferParam.setAttItemMap(attItemInfoMap);

    }


    /***
     * 校验，记录错误信息
     * @param dataList
     * @param transferParam
     */
    private void buildAndCheckData(List<DynamicObject> dataList, AttRecordTransferParam transferParam) {
        SHRAttRecordService recordService = new SHRAttRecordService(transferParam);
        SHRAttRecordDetailService recordDetailService = new SHRAttRecordDetailService(transferParam);
        // The list built by the detail service is discarded here; failures reach the caller only
        // through the fail map in the param.
        for (int index = 0; index < dataList.size(); index++) {
            DynamicObject dy = dataList.get(index);
            DynamicObject attRecordDy = recordService.buildAttRecord(dy);
            if (attRecordDy != null) {
                // 日看板赋值上主键
                attRecordDy.set("id", dy.get("id"));
                // Returns nothing usable when the record could not be built; no detail is tried
                // for that row.
                recordDetailService.buildAttRecordDetail(attRecordDy);
            }
        }

    }

    /***
     * 批量保存数据
     * @param dataList
     */
    private void batchSaveData(List<DynamicObject> dataList, AttRecordTransferParam transferParam) {

        // Records and details from every row are collected first and written with one save call
        // each.
        List<DynamicObject> saveAllAttRecordList = new ArrayList<>(dataList.size());
        List<DynamicObject> allAttRecordDetailList = new ArrayList<>(dataList.size());
        SHRAttRecordService recordService = new SHRAttRecordService(transferParam);
        SHRAttRecordDetailService recordDetailService = new SHRAttRecordDetailService(transferParam);
        for (DynamicObject dy : dataList) {
            DynamicObject attRecordDy = recordService.buildAttRecord(dy);
            if (attRecordDy != null) {
                // 日看板赋值上主键
                attRecordDy.set("id", dy.get("id"));
                List<DynamicObject> attRecordDetailList = recordDetailService.buildAttRecordDetail(attRecordDy);
                // A row with a blank result string gets an empty detail list, so it is neither
                // saved nor added to the success ids, and the detail service adds no fail message
                // for it either.
                if (WTCCollections.isNotEmpty(attRecordDetailList)) {
                    // 只有日考勤记录和日考勤详细都存在时,才认为是迁移成功
                    saveAllAttRecordList.add(attRecordDy);
                    allAttRecordDetailList.addAll(attRecordDetailList);
                    // 记录迁移成功的id
                    transferParam.getSuccessIds().add(dy.getLong("id"));
                }
            }

        }

        // 批量保存
        saveRecord(saveAllAttRecordList, allAttRecordDetailList);
    }

    /**
     * Records are saved before details, in two separate calls; either call is skipped when its
     * list is empty.
     */
    private void saveRecord(List<DynamicObject> allAttRecordList, List<DynamicObject> allAttRecordDetailList) {
        if (WTCCollections.isNotEmpty(allAttRecordList)) {
            AttRecordTransferParam.getAttRecordHelper().save(allAttRecordList.toArray(new DynamicObject[0]));
        }
        if (WTCCollections.isNotEmpty(allAttRecordDetailList)) {
            AttRecordTransferParam.getAttRecordDetailHelper().save(allAttRecordDetailList.toArray(new DynamicObject[0]));
        }
    }

    private Set<String> queryExistsOnlyKey(List<DynamicObject> dataList) {
        // The query filters employees and dates separately, so it can return pairs that were never
        // in the input, for example employee 1 on date B when the input holds only (1, A) and (2,
        // B). Those extra keys are harmless because callers match only exact keys.
        Set<Long> attPersonIds = dataList.stream().map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employeeid")).collect(Collectors.toSet());
        Set<Date> ownDates = dataList.stream().map(dy -> dy.getDate("owndate")).collect(Collectors.toSet());
        QFilter qFilter = new QFilter("employeeid", "in", attPersonIds);
        qFilter.and("owndate", "in", ownDates);
        DynamicObject[] dynamicObjects = attRecordHelper.queryOriginalArray("employeeid,owndate", qFilter.toArray());
        Set<String> onlyKeySet = Sets.newHashSetWithExpectedSize(dynamicObjects.length);
        for (DynamicObject dy : dynamicObjects) {
            String onlyKey = getOnlyKey(dy);
            onlyKeySet.add(onlyKey);
        }
        return onlyKeySet;
    }

    /***
     * 收集并转换考勤结果<考勤项目：值>
     * @param dy                   源表数据
     * @param attRecordTransferParam
     */
    private void collectAttItemInfo(DynamicObject dy, AttRecordTransferParam attRecordTransferParam) {
        // The result string is a comma list of code:value pairs, for example "X1:8,X2:1.5" gives
        // the tuples (X1, 8) and (X2, 1.5), each code passed through the conversion map.
        String attResultTrans = dy.getString("attresultstr_tag");
        if (HRStringUtils.isBlank(attResultTrans)) {
            // 排除为空的情况
            return;
        }
        // A blank entry, one without a colon, or one with more than one colon, such as "X1" or
        // "X1:2:3", fails the length check below and is silently skipped.
        String[] attItemValues = attResultTrans.split(",");
        long attRecordId = dy.getLong("id");

        for (String attItemValueStr : attItemValues) {
            String[] attItemValueArr = attItemValueStr.split(":");
            if (attItemValueArr.length == 2) {
                // 需要转化考勤项目编码
                String attItemNumber = attItemValueArr[0];
                String attItemValue = attItemValueArr[1];
                attItemNumber = changeAttItemNumber(attItemNumber);
                // Tuples are stored under the source row id, which is the key the detail service
                // later uses once the built record carries the same id.
                List<Tuple<String, String>> tuples = attRecordTransferParam.getAttItemValueMap().computeIfAbsent(attRecordId, key -> new ArrayList<>());
                tuples.add(Tuple.of(attItemNumber, attItemValue));
            }
        }
    }

    /***
     * 收集并转换考勤结果<考勤项目编码:转换后的考勤项目编码>
     * @param attItemNumber 源表数据
     * @return ;
     */
    private String changeAttItemNumber(String attItemNumber) {
        // A code without a non-blank mapping is kept as written, so unmapped codes pass through
        // unchanged.
        String attItemNumberChange = attItemNumberConvertMap.get(attItemNumber);
        if (HRStringUtils.isNotBlank(attItemNumberChange)) {
            attItemNumber = attItemNumberChange;
        }
        return attItemNumber;
    }

    private String getOnlyKey(DynamicObject dy) {
        long attPersonId = WTCDynamicObjectUtils.getBaseDataId(dy, "employeeid");
        Date ownDate = dy.getDate("owndate");
        // The key is the employee id and the own date in epoch milliseconds, for example
        // "1001:1700000000000"; owndate must be set or getTime cannot be called.
        return attPersonId + ":" + ownDate.getTime();
    }
}
