/*
 * Supports an attendance calculation run in four ways: it saves one calculation result, collects
 * the attendance files picked for a run in a page cache, turns a task record into a request
 * parameter map, and runs license checks over people. The page cache holds three shared entries.
 * "ids" holds file version ids, "boids" holds file business ids, and "personMap" maps a boid to
 * its auth field map. buildPageCache reads these entries, drops the old ones for people being
 * added again, writes them back, and then calls the append helpers to merge in the new values.
 * Entries only build up across calls when callers pass the same HRPageCache each time.
 */
package kd.wtc.wtte.business.attcalculate;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.wtc.wtbs.business.auth.HRAuthUtil;
import kd.wtc.wtbs.business.license.WTCCertCommonHelper;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuth;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtte.common.constants.IAttCalculateConstants;

/**
 * 考勤核算引擎执行核算任务时所需要的服务方法.
 */
public class AttCalculateService implements IAttCalculateConstants {

    private static final Log LOG = LogFactory.getLog(AttCalculateService.class);

    /**
     * Static helpers bound to entity names and shared by every call; saveOneCalResult writes
     * through RESULT_HELPER.
     */
    private static final HRBaseServiceHelper RESULT_HELPER = new HRBaseServiceHelper("wtte_calresult");
    private static final HRBaseServiceHelper CALCULATE_RECORD_HELPER = new HRBaseServiceHelper("wtte_calculate_record");

    public static long saveOneCalResult(DynamicObject resultObject) {
        // saveOne returns the stored object, and its id is what the caller gets back, so a newly
        // saved row's id is known at once.
        DynamicObject resultDy = RESULT_HELPER.saveOne(resultObject);
        return resultDy.getLong("id");
    }

    /**
     * 组装pageCache的核算人员信息.
     */
    public static boolean buildPageCache(final Object[] attFileIds, HRPageCache pageCache) {
        LOG.info("AttCalculateService buildPageCache get ids:{}", attFileIds);
        // On a first call these entries may be missing; they are replaced with empty collections
        // below so the later add and remove steps never work on null.
        Set<Long> cachedIds = pageCache.get("ids", Set.class);
        Set<Long> boIdSet = pageCache.get("boids", Set.class);
        if(cachedIds == null) {
            cachedIds = new HashSet<>();
        }
        if(boIdSet == null) {
            boIdSet = new HashSet<>(16);
        }
        Map<Long, Map<String, Object>> cachedPersonMap = pageCache.get("personMap", Map.class);
        if (CollectionUtils.isEmpty(cachedPersonMap)) {
            cachedPersonMap = Maps.newHashMapWithExpectedSize(attFileIds.length);
        }
        // Will map each boid already in the cache to the cached file id for that person; it stays
        // empty when the cache holds no ids yet.
        Map<Long, Long> boid2Fid = Maps.newHashMapWithExpectedSize(cachedIds.size());
        if (!CollectionUtils.isEmpty(cachedIds)) {
            List<DynamicObject> cacheDyn = AttFileQueryServiceImpl.getInstance().queryAttFileByIds(
                    WTCStringUtils.joinOnComma("boid", "id"), new ArrayList<>(cachedIds));
            // Groups the queried rows by boid and keeps only the first row's id per group, so each
            // person maps to one cached file id.
            boid2Fid = cacheDyn.stream()
                    .collect(Collectors.groupingBy(dyn -> dyn.getLong("boid"),
                            Collectors.collectingAndThen(Collectors.toList(), value -> WTCCollectionIndexUtil.getEleFromList(value,
                                    0)
                                        .isPresent() ? WTCCollectionIndexUtil.getEleFromList(value,
                                            0).get().getLong("id") : 0L))
                            );
        }

        // Every element is cast to Long, so an element of any other type throws ClassCastException
        // here.
        List<Long> attFileIdList = Arrays.stream(attFileIds).map(info -> (Long) info).collect(Collectors.toList());
        List<AttFileAuth> attFileAuthList = AttFileF7Utils.getAttFileAuthList(attFileIdList);

        // Returns true and leaves the cache untouched when no auth rows come back; the false at
        // the end means the cache was updated.
        if(CollectionUtils.isEmpty(attFileAuthList)) {
            return true;
        }

        // Keyed by boid, so two requested ids for the same person keep only the last auth and that
        // person is handled once.
        Map<Long, AttFileAuth> boId2AttFileAuthCluster = new HashMap<>(attFileAuthList.size());
        for(AttFileAuth auth : attFileAuthList) {
            Long boId = auth.getAttFile().getBoid();
            boId2AttFileAuthCluster.put(boId, auth);
        }
        Set<Long> attFileBaseIds = new HashSet<>(attFileAuthList.size());
        Map<Long, Map<String, Object>> filePersonMap = new HashMap<>(attFileAuthList.size());
        for(Map.Entry<Long, AttFileAuth> entry : boId2AttFileAuthCluster.entrySet()) {
            AttFileAuth attFileAuth = entry.getValue();
            Long boid = attFileAuth.getAttFile().getBoid();
            Long fid = boid2Fid.get(boid);
            boIdSet.add(boid);
            // Example: the cache holds ids {101}, where 101 is the file of boid 7, and a new file
            // with boid 7 and vid 102 arrives; 101 and personMap[7] are removed here, and the
            // appends below leave ids {102} with a fresh personMap[7].
            if(fid != null) {
                cachedIds.remove(fid);
                cachedPersonMap.remove(boid);
            }
            // This auth field map becomes the person's personMap entry, replacing any earlier
            // value for the same boid.
            Map<String, Object> param = HRAuthUtil.getAuthFieldByAttFile(attFileAuth);
            filePersonMap.put(boid, param);
            attFileBaseIds.add(attFileAuth.getAttFile().getVid());
        }
        LOG.info("AttCalculateService buildPageCache put ids:{}", cachedIds);
        LOG.info("AttCalculateService buildPageCache put attFileBaseIds:{}", attFileBaseIds);
        // The pruned set and map are stored before the append helpers run, because those helpers
        // read the stored entries and merge into them; this order keeps the removed ids from
        // coming back.
        pageCache.put("ids", cachedIds);
        pageCache.put("personMap", cachedPersonMap);
        appendAttFileBaseIds2Cache(attFileBaseIds, pageCache);
        appendAttShareCache(filePersonMap, pageCache);
        appendAttFileBoIds2Cache(boIdSet, pageCache);

        return false;
    }

    /**
     * 将分摊信息追加到pageCache中
     */
    public static void appendAttShareCache(Map<Long, Map<String, Object>> personMap, HRPageCache pageCache) {
        // An empty or missing entry is replaced by the argument; otherwise putAll merges it in,
        // and on equal boids the new value overwrites the old one.
        Map<Long, Map<String, Object>> cachedPersonMap = pageCache.get("personMap", Map.class);
        if (CollectionUtils.isEmpty(cachedPersonMap)) {
            pageCache.put("personMap", personMap);
        } else {
            cachedPersonMap.putAll(personMap);
            pageCache.put("personMap", cachedPersonMap);
        }

    }

    /**
     * 往pagecache中追加人员id数据.
     */
    public static void appendAttFileBaseIds2Cache(Set<Long> attFileBaseIds, HRPageCache pageCache) {
        // Union with the stored ids; an empty or missing entry is simply replaced by the argument
        // set.
        Set<Long> cachedIds = pageCache.get("ids", Set.class);
        if (CollectionUtils.isEmpty(cachedIds)) {
            pageCache.put("ids", attFileBaseIds);
        } else {
            cachedIds.addAll(attFileBaseIds);
            pageCache.put("ids", cachedIds);
        }
    }

    /**
     * 往pagecache中追加人员boid数据.
     */
    private static void appendAttFileBoIds2Cache(Set<Long> attFileBoIds, HRPageCache pageCache) {
        // Same merge rule as the ids entry, but applied to the business ids under "boids".
        Set<Long> cachedBoIds = pageCache.get("boids", Set.class);
        if (CollectionUtils.isEmpty(cachedBoIds)) {
            pageCache.put("boids", attFileBoIds);
        } else {
            cachedBoIds.addAll(attFileBoIds);
            pageCache.put("boids", cachedBoIds);
        }
    }

    /**
     * The map holds number (the task id), name (a localized label), saveStep and planId, read from
     * the "savestep" and "planid.id" fields of dyn.
     */
    public static Map<String, Object> dynToReqMap(DynamicObject dyn, Long taskId) {
        Map<String, Object> paramMap = new HashMap<>(16);
        paramMap.put("number", taskId);
        paramMap.put("name", ResManager.loadKDString("考勤核算", "AttCalculateService_0",
            "wtc-wtte-business", new Object[0]));
        paramMap.put("saveStep", dyn.getBoolean("savestep"));
        paramMap.put("planId", dyn.getLong("planid.id"));
        return paramMap;
    }

    public static Map<String, Object> dynToReqMap(DynamicObject dyn, String version) {
        // Builds on the other overload with 0L and then overwrites number, so number ends up
        // holding the version string.
        Map<String, Object> paramMap = dynToReqMap(dyn, 0L);
        paramMap.put("number", version);
        return paramMap;
    }

    /**
     * 校验授权证书.
     *
     * @param appid  appid
     * @param formid formid
     * @param idMap  idMap
     * @return Map
     */
    public static Map<String, Object> checkCertReturnMsg(String appid, String formid, Map<String, List<Long>> idMap) {
        // A missing key yields null, and that null is passed on to the matching check unchanged.
        List<Long> disableIds = idMap.get("disabledIds");
        List<Long> effectIds = idMap.get("effectIds");
        //领用校验：按生效的人员维度去校验
        LOG.info("AttCalculateService effectIds:{}", effectIds);
        // The claim check covers only the effective people, and its result is the only map
        // returned; the outcome of the later check on disabled people is not part of it.
        Map<String, Object> checkMap = WTCCertCommonHelper.certCheckNoAddByAttPerson(
                "1C8H4/N38LCY", "wtte_evaluationlog", effectIds);

        //伪码校验
        LOG.info("AttCalculateService disabledIds:{}", disableIds);
        WTCCertCommonHelper.certFakeCheckByAttPerson(appid, formid, disableIds);

        // The guard skips the JSON serialization whenever debug logging is off.
        if (LOG.isDebugEnabled()) {
            LOG.debug("AttCalculateService checkCertReturnMsg:{}", JSON.toJSONString(checkMap));
        }
        return checkMap;
    }


}
