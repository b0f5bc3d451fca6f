/*
 * Builds one attendance record object from a source row, copying employee, org, own date and
 * source key, then filling versioned references (job, department, attendance file, affiliate admin
 * org, assignment, personal period) from lookup lists already held by the shared
 * AttRecordTransferParam. Every versioned lookup uses the own date to pick the version valid on
 * that day through WTCHisServiceHelper. A row that cannot be built gets a message in the param's
 * fail map, keyed by the source id, and yields null, so callers must drop nulls. The param's
 * lookup data must be loaded before buildAttRecord is called.
 */
package kd.wtc.wtte.business.transfer.attrecord;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtte.common.transfer.AttRecordTransferParam;

public class SHRAttRecordService {

    /**
     * Shared batch context: it supplies the lookup lists and collects per-row failures, so its
     * fail map grows across calls.
     */
    private AttRecordTransferParam attRecordTransferParam;

    /**
     * Messages are resolved once when the class loads; ATTFILENOTEXIST is a MessageFormat pattern
     * that later receives the own date.
     */
    private static String OWNDATEEMPTY = AttTransferKDString.ownDateEmpty();
    private static String ATTFILENOTEXIST = AttTransferKDString.attFileNotExist();

    public SHRAttRecordService(AttRecordTransferParam attRecordTransferParam) {
        this.attRecordTransferParam = attRecordTransferParam;
    }

    /**
     * Returns the filled record, or null after recording a failure; dy must carry employeeid,
     * orgid, owndate, sourcesyskey and id.
     */
    public DynamicObject buildAttRecord(DynamicObject dy) {
        DynamicObject attRecordDy = AttRecordTransferParam.getAttRecordHelper().generateEmptyDynamicObject();
        attRecordDy.set("employeeid", dy.get("employeeid"));
        attRecordDy.set("orgid", dy.get("orgid"));
        attRecordDy.set("owndate", dy.get("owndate"));
        //设置来源标识
        attRecordDy.set("sourcesyskey", dy.getString("sourcesyskey"));
        // The plain fields are copied before the date check, but the record is discarded when the
        // date is null, because every later lookup depends on it.
        Date ownDate = dy.getDate("owndate");
        if (ownDate != null) {
            return populateOtherInfo(dy, attRecordDy, ownDate);
        } else {
            //所属日期为空，记录失败信息
            this.attRecordTransferParam.getFailMap().put(dy.getLong("id"), OWNDATEEMPTY);
            return null;
        }

    }

    /**
     * Job and department are optional: with no list or no matching version the field stays unset
     * and the row still goes on; only the attendance file lookup can fail the row.
     */
    private DynamicObject populateOtherInfo(DynamicObject dy, DynamicObject attRecordDy, Date ownDate) {
        //填充任职vid
        long jobBoId = WTCDynamicObjectUtils.getBaseDataId(dy, "jobvid");
        populateFromList(jobBoId, attRecordDy, "jobvid", boId -> attRecordTransferParam.getJobInfoList(boId));
        //填充任职经历的行政组织vid
        long adminOrgBoId = WTCDynamicObjectUtils.getBaseDataId(dy, "departmentvid");
        populateFromList(adminOrgBoId, attRecordDy, "departmentvid", boId -> attRecordTransferParam.getAdminOrgList(boId));
        return populateAttFileList(attRecordDy, dy, ownDate);
    }

    private DynamicObject populateAttFileList(DynamicObject attRecordDy, DynamicObject dy, Date ownDate) {
        long attPersonId = WTCDynamicObjectUtils.getBaseDataId(dy, "employeeid");
        // Lookup is by employee id; only files whose startdate to enddate span covers the own date
        // are kept.
        List<DynamicObject> attFileList = attRecordTransferParam.getAttFileList(attPersonId);
        if (WTCCollections.isNotEmpty(attFileList)) {
            //找到所属日期在持续期间内的考勤档案
            List<DynamicObject> ownDateAttFileList = attFileList.stream().filter(item ->
                    WTCDateUtils.betweenDay(ownDate, item.getDate("startdate"), item.getDate("enddate"))
            ).collect(Collectors.toList());

            if (WTCCollections.isNotEmpty(ownDateAttFileList)) {
                //从所属日期对应的考勤档案列表中找到历史版本档案的vid
                DynamicObject attFileDy = WTCHisServiceHelper.getHisVersionDy(ownDate, ownDateAttFileList);
                if (attFileDy == null) {
                    //如果没查到历史档案版本，这里就取第一个档案版本
                    attFileDy = ownDateAttFileList.get(0);
                }
                //填充考勤档案vid
                attRecordDy.set("attfilevid", attFileDy.get("id"));
                //填充考勤档案id
                long attFileBoId = ownDateAttFileList.get(0).getLong("boid");
                // The business id is read from the first covering file, independent of which
                // version was chosen above.
                attRecordDy.set("attfileid", attFileBoId);
                //填充所属行政组织
                long affiliateAdminOrgBoId = attFileDy.getLong("affiliateadminorg");
                //填充班制
                long assignmentId = attFileDy.getLong("assignment");
                populateFromList(affiliateAdminOrgBoId, attRecordDy, "affiliateadminorgvid", boId -> attRecordTransferParam.getAdminOrgList(boId));
                // The assignment is fetched by its plain id, with no version selection by date.
                attRecordDy.set("assignment", attRecordTransferParam.getAssignmentList(assignmentId));
                // Periods are keyed by the file's business id, matching how they are grouped when
                // prefetched.
                fullAttPeriod(attFileBoId, ownDate, attRecordDy);
                return attRecordDy;
            }
        }
        // Reached when the employee has no files or none covers the own date, e.g. a file running
        // up to a date before the own date.
        attRecordTransferParam.getFailMap().put(dy.getLong("id"), MessageFormat.format(ATTFILENOTEXIST, ownDate));
        return null;
    }

    //填充考勤期间vid
    private void fullAttPeriod(long attFileBoId, Date ownDate, DynamicObject attRecordDy) {
        // Period fields are optional: no list or no covering period leaves them unset without
        // failing the row.
        List<PerAttPeriod> perAttPeriodList = attRecordTransferParam.getPerAttPeriodList(attFileBoId);
        if (WTCCollections.isNotEmpty(perAttPeriodList)) {
            //找到所属日期所在期间内的考勤期间
            PerAttPeriod perAttPeriod = perAttPeriodList.stream().filter(item -> WTCDateUtils.betweenDay(ownDate, item.getAttPeriodStartDate(), item.getAttPeriodEndDate())).findFirst().orElse(null);
            if (perAttPeriod != null){
                attRecordDy.set("perattperiodid", perAttPeriod.getAttPeriodId());
                attRecordDy.set("attperattperiodid", perAttPeriod.getId());
                attRecordDy.set("perperiodbegindate", perAttPeriod.getPerAttBeginDate());
                attRecordDy.set("perperiodenddate", perAttPeriod.getPerAttEndDate());
                attRecordDy.set("attperattperiodpk", perAttPeriod.getPrimaryId());
            }
        }
    }

    //填充attRecordDy需要的多条数据列表中的对应vid
    private void populateFromList(long boId, DynamicObject attRecordDy, String key, ListSupplier listSupplier) {
        // Reads the own date back from the record, so buildAttRecord must set owndate before any
        // call here.
        Date ownDate = attRecordDy.getDate("owndate");
        List<DynamicObject> list = listSupplier.get(boId);
        if (WTCCollections.isNotEmpty(list)) {
            DynamicObject historicalVersion = WTCHisServiceHelper.getHisVersionDy(ownDate, list);
            if (historicalVersion != null) {
                attRecordDy.set(key, historicalVersion.get("id"));
            }
        }
    }


    /**
     * Lets each call site pass its own lookup getter while sharing the version selection.
     */
    @FunctionalInterface
    private interface ListSupplier {
        List<DynamicObject> get(long boId);
    }
}
