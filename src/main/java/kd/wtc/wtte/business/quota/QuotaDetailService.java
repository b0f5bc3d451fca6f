/*
 * Removes the quota detail data tied to a set of attendance file boids, and looks up attendance
 * file and state data for quota operations. deleteAllDealByFileBoId clears the detail, history and
 * JSON tables directly by boid and prunes the add documents. It then resolves the boids to file
 * ids through the file query service to clear the modify, extension and carry tables. The other
 * methods each gather ids from data entities or a list, run one query, and return a set or a map
 * keyed by file boid. All state is the static table helpers, shared by every call.
 */
package kd.wtc.wtte.business.quota;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.web.WTCAttFileService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfileauth.AttFileInfo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;

public class QuotaDetailService {

    //建真实表服务
    private static final HRBaseServiceHelper QUOTA_DETAIL_SERVICE_HELPER = new HRBaseServiceHelper("wtte_quotadetail");
    // 建历史表服务
    private static final HRBaseServiceHelper QUOTA_DETAIL_SERVICE_HIS_HELPER = new HRBaseServiceHelper("wtte_quotadetahis");

    /**
     * Helpers for the add, modify, extension and carry tables, which the delete path clears in
     * addition to the detail, history and JSON tables.
     */
    private static final HRBaseServiceHelper QUOTA_DETAIL_ADD_HELPER = new HRBaseServiceHelper("wtte_quotadetailadd");

    private static final HRBaseServiceHelper QUOTA_DETAIL_MODFY_HELPER = new HRBaseServiceHelper("wtte_quotadetailmdfy");

    private static final HRBaseServiceHelper QUOTA_DETAIL_EXTENSION_HELPER = new HRBaseServiceHelper("wtte_qtdetailextension");

    private static final HRBaseServiceHelper QUOTA_DETAIL_CARRYAJ_HELPER = new HRBaseServiceHelper("wtte_qtdetailcarryaj");

    // 建json表服务
    private static final HRBaseServiceHelper QUOTA_DATAJSON_SERVICE_HELPER = new HRBaseServiceHelper("wtte_quotadatajson");

    private static final HRBaseServiceHelper attStateInfoHelper = new HRBaseServiceHelper("wtp_attstateinfo");


    /**
     * Deletes everything held for the given file boids; the first three tables and the add
     * documents are matched on boid, while the later tables are matched on file ids.
     */
    public static void deleteAllDealByFileBoId(Collection<Long> fileBoIds) {
        //删除真实表数据
        QUOTA_DETAIL_SERVICE_HELPER.deleteByFilter(new QFilter("attfileid", "in", fileBoIds).toArray());
        //删除历史表数据
        QUOTA_DETAIL_SERVICE_HIS_HELPER.deleteByFilter(new QFilter("attfileid","in",fileBoIds).toArray());
        //删除json数据
        QUOTA_DATAJSON_SERVICE_HELPER.deleteByFilter(new QFilter("attfileid","in",fileBoIds).toArray());

        // Runs before the file lookup, so the add documents are pruned even when no file matches
        // the status filter below.
        deletDeialAdd(fileBoIds);


        // Only files whose usable status is "0" or "-1" are looked up, so the modify, extension
        // and carry rows of files in other statuses stay.
        Set<String> useStes=new HashSet<>();
        useStes.add("0");
        useStes.add("-1");
        AttFileQueryParam queryParam=new AttFileQueryParam();
        queryParam.setSetBoIds(new HashSet<>(fileBoIds));
        queryParam.setProperties("id");
        queryParam.setUsableStatus(useStes);
        List<DynamicObject> attFileDys = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
        // With no matching files there are no ids to match on, so the last three deletes are
        // skipped.
        if(attFileDys==null || attFileDys.isEmpty()){
            return;
        }
        // These are the files' own ids, not the boids passed in, and the three tables below are
        // filtered by them.
        List<Long> attFileVIdList=new ArrayList<>(attFileDys.size());
        for(DynamicObject attFileDy:attFileDys){
            attFileVIdList.add(attFileDy.getLong("id"));
        }
        //删除修改的明细
        QUOTA_DETAIL_MODFY_HELPER.deleteByFilter(new QFilter("attfileid","in",attFileVIdList).toArray());
        QUOTA_DETAIL_EXTENSION_HELPER.deleteByFilter(new QFilter("attfileid","in",attFileVIdList).toArray());
        QUOTA_DETAIL_CARRYAJ_HELPER.deleteByFilter(new QFilter("attfileid","in",attFileVIdList).toArray());


    }

    /**
     * Add documents hold one entry per file, and one document can cover several files, so entries
     * for the given boids are removed instead of whole documents. Example: a document with entries
     * for boids 1 and 2, called with {1}, keeps entry 2 and is saved; called with {1, 2}, it is
     * emptied and deleted.
     */
    private static void deletDeialAdd(Collection<Long> fileBoIds){
        DynamicObject[] dysByFileBoId = QUOTA_DETAIL_ADD_HELPER.query("id,entryentity.id,entryentity.attfilebase", new QFilter("entryentity.attfilebase.boid", "in",
                fileBoIds).toArray());
        if(dysByFileBoId==null || dysByFileBoId.length==0){
            return;
        }
        List<Long> pks = Arrays.stream(dysByFileBoId).map(dy -> dy.getLong("id")).collect(Collectors.toList());
        List<Long> deletPks= Lists.newArrayListWithCapacity(pks.size());
        DynamicObjectCollection saveDy=new DynamicObjectCollection();

        for(int i=0;i< dysByFileBoId.length;i++){
            DynamicObject dy=dysByFileBoId[i];
            DynamicObjectCollection entries = dy.getDynamicObjectCollection("entryentity");
            // Matches are gathered first and removed after the loop, so the collection is not
            // changed while it is being iterated.
            DynamicObjectCollection removeDys=new DynamicObjectCollection();
            for(DynamicObject entry:entries){
                if(fileBoIds.contains(entry.getLong("attfilebase.boid"))){
                    removeDys.add(entry);
                }
            }
            entries.removeAll(removeDys);
            // A document with no entries left is deleted by id, and the rest are saved back in one
            // batch.
            if(entries.size()==0){
                deletPks.add(dy.getLong("id"));
            }else{
                saveDy.add(dy);
            }
        }
        QUOTA_DETAIL_ADD_HELPER.delete(deletPks.toArray());
        if(saveDy.size()>0){
            QUOTA_DETAIL_ADD_HELPER.save(saveDy);
        }

    }

    /**
     * Returns the boids, among those referenced by the entities, whose current file has usable
     * status "-1", with the permission check turned off.
     */
    public static Set<Long> getDisCardAttFile(ExtendedDataEntity[] dataEntities){
        Set<Long> attFileBoIds=Sets.newHashSetWithExpectedSize(dataEntities.length);
        for(ExtendedDataEntity dataEntity:dataEntities){
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            attFileBoIds.add(dynamicObject.getLong("attfileid.boid"));
        }
        AttFileQueryParam attFileQueryParam=new AttFileQueryParam();
        attFileQueryParam.setProperties("boid,number,usablestatus");
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        // Passing null for the attendance status leaves that criterion unset, so only the boid,
        // current flag and usable status filter the files.
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setSetBoIds(attFileBoIds);
        Set<String> usableStatus=Sets.newHashSetWithExpectedSize(2);
        usableStatus.add("-1");
        attFileQueryParam.setUsableStatus(usableStatus);

        List<DynamicObject> attFileBoDyList = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        return attFileBoDyList.stream().map(dy -> dy.getLong("boid")).collect(Collectors.toSet());
    }

    /**
     * Maps each file boid to the storageTo date of the state info record referenced by the
     * entities' attendance files.
     */
    public static Map<Long,Date> getStorageTo(ExtendedDataEntity[] dataEntities){
        Set<Long> wtteInfoIds=Sets.newHashSetWithExpectedSize(dataEntities.length);
        for(ExtendedDataEntity dataEntity:dataEntities){
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            wtteInfoIds.add(dynamicObject.getLong("attfileid.wtteinfo.id"));
        }
        QFilter qFilter = new QFilter("id", "in", wtteInfoIds);
        DynamicObjectCollection dynamicObjects = attStateInfoHelper.queryOriginalCollection("id,fileboid.boid,storageTo", new QFilter[]{qFilter});
        Map<Long,Date> storageToMap=Maps.newHashMapWithExpectedSize(dynamicObjects.size());
        for(DynamicObject dynamicObject:dynamicObjects){
            Long fileBoId = dynamicObject.getLong("fileboid.boid");
            Date storageTo = dynamicObject.getDate("storageTo");
            // If two state info rows share a boid, the one read later overwrites the earlier date.
            storageToMap.put(fileBoId,storageTo);
        }
        return storageToMap;
    }

    /**
     * Returns attendance file info keyed by file boid; an empty list gives an empty map without
     * querying.
     */
    public static Map<Long, AttFileInfo> getAttFileInfoByBoId(List<Long> pkIdList) {
        Map<Long, AttFileInfo> fileInfoMap = Maps.newHashMapWithExpectedSize(pkIdList.size());
        if (WTCCollections.isEmpty(pkIdList)) {
            return fileInfoMap;
        }
        List<AttFileInfo> attFileInfos = WTCAttFileService.queryAttFileInfoByIds(pkIdList);
        fileInfoMap = attFileInfos.stream().collect(
            Collectors.toMap(attFileInfo -> attFileInfo.getAttFile().getBoid(), Function.identity(), (v1, v2) -> v2));
        return fileInfoMap;
    }


}
