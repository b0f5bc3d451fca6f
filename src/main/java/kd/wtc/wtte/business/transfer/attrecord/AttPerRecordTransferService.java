/*
 * Migrates imported attendance period records into attendance total records and their per-item
 * detail rows. checkData runs a fixed pipeline. First handlerEmployeePeriod sorts the input,
 * matches each record to a personal attendance period and sets its department and job history
 * versions. Then getRealHandleData drops records whose key already exists, queryAttItemInfo loads
 * item versions, and generatePeriodEntry parses each record's item string into detail rows.
 * syncData writes the totals and then the details. failMap, departmentVidBoIdMap and queryParam
 * are instance state filled along the way, so the steps must run in this order, and their contents
 * accumulate if the same instance is reused.
 */
package kd.wtc.wtte.business.transfer.attrecord;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtte.common.transfer.AttRecordTransferParam;
import kd.wtc.wtte.common.transfer.SHRAttPeriodRecordModel;

/**
 * @Description AttPerRecord 的数据迁移服务
 */
public class AttPerRecordTransferService {
    private static final Log LOG = LogFactory.getLog(AttPerRecordTransferService.class);

    /**
     * 数据迁移参数
     */
    private final AttRecordTransferParam queryParam;

    /**
     * 失败原因
     */
    private final Map<Long/*源数据id*/, String> failMap = new HashMap<>(16);

    /**
     * 有待迁移考勤项目的替换逻辑： 源考勤项目number -> 目标考勤项目number
     */
    private final Map<String, String> attItemNumberConvertMap;

    /**
     * 实际处理的数据 部门历史版本ID - 部门业务ID
     */
    private final Map<Long/*部门历史版本ID*/, Long/*部门业务ID*/> departmentVidBoIdMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * 初始化对象
     */
    public AttPerRecordTransferService() {
        this.queryParam = new AttRecordTransferParam(16);
        // The item number convert rule is loaded once per instance and applied to every pair
        // parsed in generatePeriodEntry; a source number absent from it is used unchanged.
        attItemNumberConvertMap = SHRAttResultCommonService.queryAttItemNumberConvertRule();
    }

    /**
     * 返回处理失败的数据
     *
     * @return 失败信息Map
     */
    public Map<Long, String> getFailMap() {
        // Returns the live map, not a copy. It holds a reason per record id for records dropped
        // because no personal period matched or an item value was not numeric, and it keeps
        // growing across calls on the same instance.
        return this.failMap;
    }

    /**
     * 检查数据
     *
     * @param dataList 待检查数据
     * @return 结果
     */
    public List<SHRAttPeriodRecordModel> checkData(List<DynamicObject> dataList) {
        // 稍微处理一下员工考勤期间
        List<DynamicObject> initDataList = handlerEmployeePeriod(dataList);

        // 已经存在的数据不在重复更新
        List<DynamicObject> saveDataList = getRealHandleData(initDataList);

        // 查询出现在的考勤项目
        queryAttItemInfo(saveDataList);

        // Records whose item string is empty or holds a non-numeric value yield null in
        // generatePeriodEntry and are dropped here; only the non-numeric case leaves a reason in
        // failMap.
        return saveDataList.stream()
            .map(this::generatePeriodEntry)
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
    }

    /**
     * 保存考勤汇总数据和考勤项目明细
     *
     * @param dataList 待同步集合
     */
    public void syncData(List<DynamicObject> dataList) {
        // Only the models returned by checkData are persisted, so rejected records are simply
        // absent from the write.
        List<SHRAttPeriodRecordModel> saveModelList = checkData(dataList);

        // 持久化数据
        saveData(saveModelList);
    }

    private void saveData(List<SHRAttPeriodRecordModel> saveModelList) {
        // Totals are saved in one batch before the details, and each detail row references its
        // total through attmain.
        DynamicObject[] ormSaveDyArr = saveModelList.stream()
            .map(SHRAttPeriodRecordModel::getPeriodDy)
            .toArray(DynamicObject[]::new);

        try {
            HRBaseServiceHelper.create("wtte_atttotalbase")
                .save(ormSaveDyArr);
            // Detail rows of all models are flattened into one array; a model with no matched
            // items adds no rows, but its total is still saved above.
            HRBaseServiceHelper.create("wtte_atttotaldetail")
                .save(
                    saveModelList.stream()
                        .map(SHRAttPeriodRecordModel::getAttItemEntry)
                        .flatMap(Collection::stream)
                        .toArray(DynamicObject[]::new)
                );
        } catch (Exception exp) {
            // A failure in either save is rethrown as a KDBizException built from the caught
            // exception.
            throw new KDBizException(AttTransferKDString.writeDbFail(exp));
        }
    }

    /**
     * Builds one detail row for an item number from the item versions loaded in queryAttItemInfo.
     * It takes the first version whose bsed to bsled range covers the period end date of the given
     * total. It returns null when the number is unknown or no version covers that day, and the
     * caller then skips the item without recording a failure.
     */
    private DynamicObject matchAndGenerateAttItemEntry(String attItemNumber, String attItemValue, DynamicObject periodDy) {
        Date periodEndDate = periodDy.getDate("perperiodenddate");

        // 寻找考勤项目
        List<DynamicObject> attItemVersionList = queryParam.getAttItemMap().getOrDefault(attItemNumber, Lists.newArrayListWithExpectedSize(16));
        // getOrDefault gives an empty list for unknown numbers, so the loop does not run and null
        // is returned.
        for (DynamicObject attItemVersion : attItemVersionList) {
            if (!WTCDateUtils.betweenDay(periodEndDate, attItemVersion.getDate("bsed"), attItemVersion.getDate("bsled"))) {
                continue;
            }

            DynamicObject attPeriodResultDy = HRBaseServiceHelper.create("wtte_atttotaldetail").generateEmptyDynamicObject();

            attPeriodResultDy.set("perattperiodid", WTCDynamicObjectUtils.getBaseDataId(periodDy, "perattperiodid"));
            attPeriodResultDy.set("attmain", periodDy);
            attPeriodResultDy.set("attitemvid", attItemVersion);
            attPeriodResultDy.set("attitemid", attItemVersion.getLong("boid"));
            String attItemType;
            // Original items are typed "0", all others "1".
            if (attItemVersion.getBoolean("isorginattitem")) {
                attItemType = "0";
            } else {
                attItemType = "1";
            }
            attPeriodResultDy.set("attitemtype", attItemType);
            // The value was already checked by isNumber, so this constructor does not throw here;
            // for example "7.5" is stored as 7.5.
            attPeriodResultDy.set("valuelong", new BigDecimal(attItemValue));
            return attPeriodResultDy;
        }

        return null;
    }

    /**
     * 生成考勤汇总数据及其考勤项目明细
     *
     * @param periodDy 考勤结果
     * @return 实体
     */
    private SHRAttPeriodRecordModel generatePeriodEntry(DynamicObject periodDy) {
        DynamicObject totalBaseDy = HRBaseServiceHelper.create("wtte_atttotalbase").generateEmptyDynamicObject();
        // Fields of the source record are copied onto a fresh total object, and that object, not
        // the source, becomes the saved total and the key for failures.
        HRDynamicObjectUtils.copy(periodDy, totalBaseDy);

        // 解析考勤项目结果字符串（number:value,number:value）
        String attResultTransStr = periodDy.getString("attresultstr_tag");
        // A record with no item string produces no model and no entry in failMap.
        if (WTCStringUtils.isEmpty(attResultTransStr)) {
            return null;
        }

        // Example: "A01:8,B02:2.5,C03" gives the pairs A01→8 and B02→2.5, and C03 has no colon and
        // is skipped. Extra colons are ignored, so "D04:1:2" reads as D04→1.
        String[] attResultPairArr = attResultTransStr.split(",");

        final List<DynamicObject> attPerEntryList = new ArrayList<>(attResultPairArr.length);
        for (String attResultPair : attResultPairArr) {
            String[] attItemPairArr = attResultPair.split(":");
            if (attItemPairArr.length < 2) {
                continue;
            }

            String attItemNumber = attItemPairArr[0];
            String attItemValue = attItemPairArr[1];
            // The number is rewritten before lookup, so the failure message and the version match
            // both use the target number.
            String presetAttItemNumber = attItemNumberConvertMap.get(attItemNumber);
            if (WTCStringUtils.isNotEmpty(presetAttItemNumber)) {
                attItemNumber = presetAttItemNumber;
            }

            // One bad value rejects the whole record. For example, "A01:8,B02:x" records a failure
            // under the total's id and returns null, which discards the A01 row already built.
            if (!isNumber(attItemValue)) {
                failMap.put(totalBaseDy.getLong("id"), AttTransferKDString.attItemValueNotNumber(attItemNumber));
                return null;
            }

            DynamicObject attItemEntryDy = matchAndGenerateAttItemEntry(attItemNumber, attItemValue, totalBaseDy);
            if (attItemEntryDy != null) {
                attPerEntryList.add(attItemEntryDy);
            }
        }

        // The model may hold an empty item list when no number matched a version.
        return new SHRAttPeriodRecordModel(totalBaseDy, attPerEntryList);
    }

    /**
     * 处理员工的考勤期间、部门和岗位
     *
     * @param dataList 待验证数据
     * @return 未失败的数据
     */
    private List<DynamicObject> handlerEmployeePeriod(List<DynamicObject> dataList) {
        // perperiodenddate升序
        dataList.sort(Comparator.comparing(dy -> dy.getDate("perperiodenddate")));
        // The list has just been sorted in place by period end date. The query window therefore
        // runs from the begin date of the earliest-ending record to the latest end date. An empty
        // list makes get(0) throw, so callers must pass at least one record.
        Date minDate = dataList.get(0).getDate("perperiodbegindate");
        Date maxDate = dataList.get(dataList.size() - 1).getDate("perperiodenddate");

        // 1.查询匹配的考勤期间
        Set<Long> employeeIdSet = dataList.stream()
            .map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employeeid"))
            .filter(employeeId -> !Objects.equals(employeeId, 0L))
            .collect(Collectors.toSet());
        // Employees with id 0 are left out of the query; their records later find no period list
        // and are failed in setPerAttPeriodForRecord.
        List<PerAttPeriod> perAttPeriods = queryEmployeePerAttPeriod(employeeIdSet, minDate, maxDate);
        // attPeriodStartDate升序
        perAttPeriods.sort(Comparator.comparing(PerAttPeriod::getAttPeriodStartDate));
        // Sorting by att period start date before grouping keeps each employee's list in that
        // order, which decides which candidate is the last one in matchPerAttPeriod.
        Map<Long/*员工ID*/, List<PerAttPeriod>> perAttPeriodMapWithEmployee = perAttPeriods.stream()
            .collect(Collectors.groupingBy(PerAttPeriod::getEmployeeId));

        // 2.查询匹配的考勤档案
        Set<Long> fileBoIdSet = dataList.stream()
            .map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid"))
            .filter(boId -> !Objects.equals(boId, 0L))
            .collect(Collectors.toSet());
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setSetBoIds(fileBoIdSet);
        attFileQueryParam.setStartDate(minDate);
        attFileQueryParam.setEndDate(maxDate);
        attFileQueryParam.setBeCurrent(true);
        // Only current file versions in the window are fetched; when two share a boid, the later
        // one in the result wins the map slot.
        List<DynamicObject> attFileBoDyList = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        Map<Long/*考勤档案ID*/, DynamicObject> attFileMap = attFileBoDyList.stream()
            .collect(Collectors.toMap(dy -> dy.getLong("boid"), dy -> dy, (v1, v2) -> v2));

        // 3.查询匹配的组织、岗位
        Set<Long> dataDepartIdSet = dataList.stream()
            .map(sourceDy -> getSourceDyDepartId(sourceDy, attFileMap))
            .filter(boId -> !Objects.equals(boId, 0L))
            .collect(Collectors.toSet());
        Set<Long> dataJobIdSet = dataList.stream()
            .map(sourceDy -> getSourceDyJobId(sourceDy, attFileMap))
            .filter(boId -> !Objects.equals(boId, 0L))
            .collect(Collectors.toSet());
        SHRAttResultCommonService shrAttResultCommonService = new SHRAttResultCommonService();
        Map<Long, List<DynamicObject>> adminOrgMap = shrAttResultCommonService.queryAdminOrgInfo(dataDepartIdSet);
        // The maps are stored in queryParam so the per-record loop below can look up versions by
        // id.
        queryParam.setAdminOrgMap(adminOrgMap);
        Map<Long, List<DynamicObject>> jobInfoMap = shrAttResultCommonService.queryJobInfo(dataJobIdSet);
        queryParam.setJobInfoMap(jobInfoMap);

        for (DynamicObject perRecordDy : dataList) {
            // setPerAttPeriodForRecord returns the record even when no period matched, after
            // logging a failure. Such records still get a department and job here and are only
            // dropped by the final failMap filter.
            if (setPerAttPeriodForRecord(perRecordDy, perAttPeriodMapWithEmployee) == null) {
                // 说明没有匹配的考勤档案期间，就不处理
                continue;
            }

            /* 部门、岗位按期间结束日期取历史版本 */
            Date periodEndDate = perRecordDy.getDate("perperiodenddate");

            // The end date read above was just overwritten with the personal period end, so
            // history versions are chosen for that day. The department value found here is the key
            // into the admin org map, and when a version is found the record's departmentvid is
            // replaced with that version's id.
            long dataDepartBoId = getSourceDyDepartId(perRecordDy, attFileMap);
            List<DynamicObject> departDyList = queryParam.getAdminOrgList(dataDepartBoId);
            if (WTCCollections.isNotEmpty(departDyList)) {
                DynamicObject departDy = WTCHisServiceHelper.getHisVersionDy(periodEndDate, departDyList);
                if (departDy != null) {
                    perRecordDy.set("departmentvid", departDy.getLong("id"));
                    // This version id to boid entry is what getOnlyKey later uses to build the key
                    // of a pending record; without it the record counts as new.
                    departmentVidBoIdMap.put(departDy.getLong("id"), departDy.getLong("boid"));
                }
            }

            long jobBoId = getSourceDyJobId(perRecordDy, attFileMap);
            List<DynamicObject> jobDyList = queryParam.getJobInfoList(jobBoId);
            if (WTCCollections.isNotEmpty(jobDyList)) {
                DynamicObject jobDy = WTCHisServiceHelper.getHisVersionDy(periodEndDate, jobDyList);
                if (jobDy != null) {
                    // As for the department, jobvid is replaced only when a history version covers
                    // the end date, otherwise the record keeps its value.
                    perRecordDy.set("jobvid", jobDy.getLong("id"));
                }
            }
        }

        // 过滤处理失败的记录
        return dataList.stream()
            .filter(dy -> !this.failMap.containsKey(dy.getLong("id")))
            .collect(Collectors.toList());
    }

    /**
     * 已经导入过的数据就不再重复增加
     *
     * @param dataList 待同步数据
     * @return 需要处理的数据
     */
    private List<DynamicObject> getRealHandleData(List<DynamicObject> dataList) {
        // Keys depend on the department map filled in handlerEmployeePeriod, so that step must run
        // first. If no saved key exists, the list is returned unchanged.
        Set<String> onlyKeySet = queryExistsOnlyKey(dataList);
        if (WTCCollections.isEmpty(onlyKeySet)) {
            return dataList;
        }

        List<DynamicObject> realHandleDataList = new ArrayList<>(dataList.size());
        for (DynamicObject dy : dataList) {
            // A record whose key cannot be built, because no boid is mapped for its department
            // version, is always kept. A record whose key, for example "101:7:3:55", is already in
            // the table is dropped.
            String key = getOnlyKey(dy, false);
            if (WTCStringUtils.isNotEmpty(key)) {
                if (!onlyKeySet.contains(key)) {
                    realHandleDataList.add(dy);
                }
            } else {
                realHandleDataList.add(dy);
            }
        }

        return realHandleDataList;
    }

    /**
     * 查询考勤项目信息
     *
     * @param dataList 待同步数据
     */
    private void queryAttItemInfo(List<DynamicObject> dataList) {
        // With nothing left to save the item query is skipped, and generatePeriodEntry is not
        // called for any record.
        if (WTCCollections.isEmpty(dataList)) {
            return;
        }

        // 1.查询考勤项目信息
        SHRAttResultCommonService shrAttResultCommonService = new SHRAttResultCommonService();
        // All item versions are loaded and grouped by number, not only those the records use.
        Map<String, List<DynamicObject>> attItemInfoMap = shrAttResultCommonService.queryAttItemInfo();
        queryParam.setAttItemMap(attItemInfoMap);
    }

    /**
     * 查询员工、考勤期间已存在的数据
     *
     * @param dataList 待查询的数据
     * @return (employeeId : perAttPeriodId : orgId : departBoId)key集合
     */
    private Set<String> queryExistsOnlyKey(List<DynamicObject> dataList) {
        // Employee ids and period ids are filtered independently, so the query can return rows
        // pairing one employee with another's period; exact matching happens only through the
        // four-part key.
        Set<Long> employeeIds = Sets.newHashSetWithExpectedSize(dataList.size());
        Set<Long> perAttPeriodIds = Sets.newHashSetWithExpectedSize(dataList.size());
        for (DynamicObject dy : dataList) {
            employeeIds.add(WTCDynamicObjectUtils.getBaseDataId(dy, "employeeid"));
            perAttPeriodIds.add(WTCDynamicObjectUtils.getBaseDataId(dy, "perattperiodid"));
        }

        QFilter qFilter = new QFilter("employeeid", "in", employeeIds);
        qFilter.and("perattperiodid", "in", perAttPeriodIds);
        // Only the key fields are read, with the department boid taken through the departmentvid
        // reference.
        DynamicObject[] dynamicObjects = HRBaseServiceHelper.create("wtte_atttotalbase")
            .queryOriginalArray("employeeid,perattperiodid,orgid,departmentvid.boid", qFilter.toArray());

        Set<String> onlyKeySet = Sets.newHashSetWithExpectedSize(dynamicObjects.length);
        for (DynamicObject dy : dynamicObjects) {
            // true makes getOnlyKey read departmentvid.boid directly from these rows.
            String key = getOnlyKey(dy, true);
            if (WTCStringUtils.isNotEmpty(key)) {
                onlyKeySet.add(key);
            }
        }

        return onlyKeySet;
    }

    // ******************************************************** 基础信息查询 **********************************************

    /**
     * 查询员工考勤周期信息
     *
     * @param employeeIdSet 员工id集合
     * @param startDate     开始日期
     * @param endDate       结束日期
     * @return 数据
     */
    private List<PerAttPeriod> queryEmployeePerAttPeriod(Set<Long> employeeIdSet, Date startDate, Date endDate) {
        PerAttPeriodQueryParam perAttPeriodQueryParam = new PerAttPeriodQueryParam();
        perAttPeriodQueryParam.setEmployeeIdSet(employeeIdSet);
        perAttPeriodQueryParam.setStartDate(startDate);
        perAttPeriodQueryParam.setEndDate(endDate);
        // The period entry number and the file version's org and admin org are added and marked as
        // ext keys, so matchPerAttPeriod can read them from getExtAttribute.
        perAttPeriodQueryParam.setProperties(PerAttPeriodQueryParam.COMMON_QUERYFIELDS + ",periodentry.number,attfilevid.adminorg,attfilevid.org");
        perAttPeriodQueryParam.setExtKeys(Sets.newHashSet(
            "attfilevid.adminorg",
            "attfilevid.org",
            "periodentry.number"
        ));
        return PerAttPeriodQueryServiceImpl.getInstance().queryPerAttPeriodEntity(perAttPeriodQueryParam);
    }

    /**
     * 给员工考勤结果数据设置员工档案期间、并强制修复期间
     *
     * @param periodResultDy         员工考勤结果数据
     * @param perAttPeriodMapWithEmployee 员工档案期间信息
     * @return 员工考勤结果数据，员工无档案期间时返回null
     */
    private DynamicObject setPerAttPeriodForRecord(DynamicObject periodResultDy,
                                                   Map<Long/*员工ID*/, List<PerAttPeriod>> perAttPeriodMapWithEmployee) {
        // An employee with no periods in the window fails the record and returns null, which makes
        // the caller skip the department and job step.
        long employeeId = WTCDynamicObjectUtils.getBaseDataId(periodResultDy, "employeeid");
        List<PerAttPeriod> employeeAttPeriodList = perAttPeriodMapWithEmployee.get(employeeId);
        if (WTCCollections.isEmpty(employeeAttPeriodList)) {
            failMap.put(periodResultDy.getLong("id"), AttTransferKDString.attFileNotPeriod());
            return null;
        }

        PerAttPeriod perAttPeriod = matchPerAttPeriod(periodResultDy, employeeAttPeriodList);
        if (perAttPeriod != null) {
            // The reference and its _id field both get the att period id, while attperattperiodid
            // takes the personal period's own id. The begin and end dates are replaced by the
            // personal period dates, and later steps rely on them.
            periodResultDy.set("perattperiodid", perAttPeriod.getAttPeriodId());
            periodResultDy.set("perattperiodid_id", perAttPeriod.getAttPeriodId());
            //  考勤期间ID
            periodResultDy.set("attperattperiodid", perAttPeriod.getId());
            periodResultDy.set("attperattperiodpk", perAttPeriod.getPrimaryId());
            periodResultDy.set("perperiodbegindate", perAttPeriod.getPerAttBeginDate());
            periodResultDy.set("perperiodenddate", perAttPeriod.getPerAttEndDate());
            periodResultDy.set("employeeid", employeeId);
            // File boid and file version id are also taken from the matched period, overriding the
            // source values.
            periodResultDy.set("attfileid", perAttPeriod.getFileBoId());
            periodResultDy.set("attfilevid", perAttPeriod.getFileId());

            return periodResultDy;
        }

        // When no candidate matched, the failure is recorded but the record is still returned, so
        // the caller does not skip it; it is removed later by the failMap filter.
        failMap.put(periodResultDy.getLong("id"), AttTransferKDString.attFileNotPeriod());
        return periodResultDy;
    }

    /**
     * 查询对应考勤期间
     *
     * @param periodResultDy   员工考勤期间结果数据
     * @param perAttPeriodList 员工考勤期间信息(当前员工的)
     * @return 员工期间
     */
    private PerAttPeriod matchPerAttPeriod(DynamicObject periodResultDy, List<PerAttPeriod> perAttPeriodList) {
        // The period number comes from the record's perattperiodid reference as loaded with the
        // source data, before any overwrite.
        String periodNumber = periodResultDy.getString("perattperiodid.number");
        Date periodBeginDate = periodResultDy.getDate("perperiodbegindate");
        Date periodEndDate = periodResultDy.getDate("perperiodenddate");

        // A candidate matches when both record dates equal, at day start, either its att period
        // start and end or its personal begin and end. Its period entry number or its att period
        // id must also equal the record's. For example, a record spanning days 1 to 31 matches a
        // candidate whose personal range is days 1 to 31 even if its att period range differs.
        Predicate<PerAttPeriod> matchFunc = attPeriod -> {
            // 数据日期
            // 与考勤期间日期匹配 or 与员工期间日期匹配
            boolean dateMatch = (WTCDateUtils.getDayStart(periodBeginDate).compareTo(WTCDateUtils.getDayStart(attPeriod.getAttPeriodStartDate())) == 0
                && WTCDateUtils.getDayStart(periodEndDate).compareTo(WTCDateUtils.getDayStart(attPeriod.getAttPeriodEndDate())) == 0)
                ||
                (WTCDateUtils.getDayStart(periodBeginDate).compareTo(WTCDateUtils.getDayStart(attPeriod.getPerAttBeginDate())) == 0
                    && WTCDateUtils.getDayStart(periodEndDate).compareTo(WTCDateUtils.getDayStart(attPeriod.getPerAttEndDate())) == 0);

            // 最终匹配： 时间匹配 && (考勤期间Number匹配 || 考勤期间Id)
            return dateMatch
                && (Objects.equals(periodNumber, attPeriod.getExtAttribute().get("periodentry.number"))
                || Objects.equals(WTCDynamicObjectUtils.getBaseDataId(periodResultDy, "perattperiodid"), attPeriod.getAttPeriodId()));
        };
        List<PerAttPeriod> dateMatchedPerAttPeriodList = perAttPeriodList
            .stream()
            .filter(matchFunc)
            .collect(Collectors.toList());

        // ---------- 记录所有匹配到的PerAttPeriod的详细信息 ----------
        LOG.info("=== matchPerAttPeriod \u5339\u914d\u53c2\u6570 ===");
        // Logs the inputs and every candidate that passed the filter, at info level, once per
        // record.
        LOG.info("periodNumber: {}, periodBeginDate: {}, periodEndDate: {}, perattperiodid: {}",
            periodNumber, periodBeginDate, periodEndDate, periodResultDy.get("perattperiodid"));
        LOG.info("dateMatchedPerAttPeriodList size: {}", dateMatchedPerAttPeriodList.size());
        for (int i = 0; i < dateMatchedPerAttPeriodList.size(); i++) {
            PerAttPeriod item = dateMatchedPerAttPeriodList.get(i);
            LOG.info("--- matched item[{}] --- id: {}, attPeriodId: {}, primaryId: {}, fileBoId: {}, fileId: {}, "
                    + "employeeId: {}, attPeriodStartDate: {}, attPeriodEndDate: {}, perAttBeginDate: {}, perAttEndDate: {}, "
                    + "extAttribute: {}, attFileId: {}",
                i,
                item.getId(), item.getAttPeriodId(), item.getPrimaryId(), item.getFileBoId(),
                item.getFileId(), item.getEmployeeId(),
                item.getAttPeriodStartDate(), item.getAttPeriodEndDate(),
                item.getPerAttBeginDate(), item.getPerAttEndDate(),
                item.getExtAttribute(),
                item.getFileId());
        }
        LOG.info("=================================");

        // Candidates whose file version org and admin org equal the record's orgid and
        // departmentvid ids are preferred, and the last such candidate wins because later matches
        // overwrite earlier ones. If none matches, the last candidate in start-date order is
        // returned, and an empty list gives null.
        PerAttPeriod matchedPerAttPeriod = null;
        for (int idx = 0; idx < dateMatchedPerAttPeriodList.size(); idx++) {
            PerAttPeriod perAttPeriod = dateMatchedPerAttPeriodList.get(idx);

            // 优先匹配组织一致的
            Map<String, Object> extAttribute = perAttPeriod.getExtAttribute();
            Object attFileVersionOrg = extAttribute.get("attfilevid.org");
            Object attFileVersionAdminOrg = extAttribute.get("attfilevid.adminorg");

            long resultDyOrgId = WTCDynamicObjectUtils.getBaseDataId(periodResultDy, "orgid");
            long resultDyAdminOrgId = WTCDynamicObjectUtils.getBaseDataId(periodResultDy, "departmentvid");
            // Objects.equals compares the ext attribute object with a boxed Long, so it is true
            // only when the stored value is a Long of the same value.
            boolean sameOrg = Objects.equals(attFileVersionOrg, resultDyOrgId);
            boolean sameAdminOrg = Objects.equals(attFileVersionAdminOrg, resultDyAdminOrgId);

            if (sameOrg && sameAdminOrg) {
                matchedPerAttPeriod = perAttPeriod;
            }

            // 如果没有组织等信息一致的，则拿最后一个
            if (matchedPerAttPeriod == null && idx == dateMatchedPerAttPeriodList.size() - 1) {
                // This fallback fires only at the last index and only if nothing matched, so an
                // org match found earlier is not replaced.
                matchedPerAttPeriod = perAttPeriod;
            }
        }
        return matchedPerAttPeriod;
    }

    /**
     * 获取处理的部门ID。 优先取数据值，取不到再在获取考勤档案的关联行政组织OBJID
     *
     * @param sourceDy  数据
     * @param attFileMap 考勤档案
     * @return 行政组织OBJID
     */
    private long getSourceDyDepartId(DynamicObject sourceDy, Map<Long/*考勤档案boid*/, DynamicObject> attFileMap) {
        // A non-zero value on the record wins. Otherwise the attendance file found by the record's
        // attfileid supplies adminorg, and 0 is returned when neither exists.
        long dataDepartBoId = WTCDynamicObjectUtils.getBaseDataId(sourceDy, "departmentvid");
        // 部门不存在，就从考勤档案中获取
        if (dataDepartBoId == 0) {
            long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(sourceDy, "attfileid");
            DynamicObject attFileBoDy = attFileMap.get(attFileBoId);
            if (attFileBoDy != null) {
                dataDepartBoId = WTCDynamicObjectUtils.getBaseDataId(attFileBoDy, "adminorg");
            }
        }

        return dataDepartBoId;
    }

    /**
     * 获取处理的岗位ID。 优先取数据值，取不到再在获取考勤档案的关联岗位OBJID
     *
     * @param sourceDy  数据
     * @param attFileMap 考勤档案
     * @return 岗位OBJID
     */
    private long getSourceDyJobId(DynamicObject sourceDy, Map<Long/*考勤档案boid*/, DynamicObject> attFileMap) {
        // Uses the same fallback as the department, with the file's job; 0 means no job lookup
        // happens for the record.
        long jobBoId = WTCDynamicObjectUtils.getBaseDataId(sourceDy, "jobvid");
        // 岗位不存在，就从考勤档案中获取
        if (jobBoId == 0) {
            long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(sourceDy, "attfileid");
            DynamicObject attFileBoDy = attFileMap.get(attFileBoId);
            if (attFileBoDy != null) {
                jobBoId = WTCDynamicObjectUtils.getBaseDataId(attFileBoDy, "job");
            }
        }

        return jobBoId;
    }

    /**
     * 获取 (employeeId : perAttPeriodId : orgId : departBoId)key.
     *
     * @param dy     数据
     * @param isFromDbOnlyKey 是否是从数据库获取的onlyKey
     * @return onlyKey，取不到部门业务ID时返回空串
     */
    private String getOnlyKey(DynamicObject dy, boolean isFromDbOnlyKey) {
        // The key joins employee, period, org and department boid with colons, for example
        // 101:7:3:55.
        long employeeId = WTCDynamicObjectUtils.getBaseDataId(dy, "employeeid");
        long perAttPeriodId = WTCDynamicObjectUtils.getBaseDataId(dy, "perattperiodid");
        long orgId = WTCDynamicObjectUtils.getBaseDataId(dy, "orgid");

        // 数据库数据直接取部门业务ID，待处理数据通过部门历史版本ID映射
        Long departmentBoId;
        // Saved rows carry the department boid through the reference. Pending records have only
        // the version id set in handlerEmployeePeriod, so their boid comes from
        // departmentVidBoIdMap.
        if (isFromDbOnlyKey) {
            departmentBoId = dy.getLong("departmentvid.boid");
        } else {
            long departmentVId = WTCDynamicObjectUtils.getBaseDataId(dy, "departmentvid");
            departmentBoId = departmentVidBoIdMap.get(departmentVId);
        }

        if (departmentBoId != null) {
            return employeeId + ":" + perAttPeriodId + ":" + orgId + ":" + departmentBoId;
        }

        // An empty key means no department boid was found; callers neither store it nor use it to
        // drop a record.
        return "";
    }

    /**
     * Validity is whatever the BigDecimal constructor accepts, so "-2.5" and "1E3" pass, while an
     * empty string or "8h" fails.
     */
    private boolean isNumber(String attItemValue) {
        boolean isNumber = true;

        try {
            new BigDecimal(attItemValue);
        } catch (NumberFormatException e) {
            isNumber = false;
        }

        return isNumber;
    }
}
