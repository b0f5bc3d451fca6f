/*
 * Builds the person-picker list for an attendance settle task. It reads the chosen admin orgs,
 * excluded persons and period-bound files from the task entity, runs a permission-checked
 * attendance file query, and packs the resulting ids into a modal list form.
 * showAttFileInfoDetails drives the flow: getSelectAdminOrgAndExcludeAttFile fills three
 * caller-owned sets, queryAttFileF7 turns them into query filters, and handleDateFilter narrows
 * the date window for by-person settles. The class keeps no state of its own and is reached
 * through a single lazily created instance.
 */
package kd.wtc.wtte.business.settle;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.attperiod.AttPeriodService;
import kd.wtc.wtte.common.enums.attsettle.LockModeEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleModeEnum;

/**
 * @description 考勤归档 实现类
 */
public class AttSettleServiceImpl implements AttSettleService {

    private AttSettleServiceImpl() {
    }

    /**
     * The holder class is loaded on the first call here, so the instance is created once and
     * lazily, under the JVM's class-initialization guarantee, without explicit locking.
     */
    public static AttSettleServiceImpl getInstance() {
        return AttSettleServiceImpl.AttFileSettleInstance.singleton;
    }

    /**
     * The three sets start empty and getSelectAdminOrgAndExcludeAttFile fills them in place before
     * the query reads them, so this order must hold. The returned object is the ListShowParameter
     * built from the query page.
     */
    @Override
    public Object showAttFileInfoDetails(DynamicObject dynamicObject) {
        Set<Long> adminOrgIds = Sets.newHashSetWithExpectedSize(16);
        Set<Long> excludeAttFileBoIds = Sets.newHashSetWithExpectedSize(16);
        Set<Long> includeAttFileBoIds = Sets.newHashSetWithExpectedSize(16);
        getSelectAdminOrgAndExcludeAttFile(dynamicObject, adminOrgIds, excludeAttFileBoIds, includeAttFileBoIds);
        //安全考虑根据权限控制进行查询
        Page<DynamicObject> dynamicObjectPage = queryAttFileF7(dynamicObject, adminOrgIds, excludeAttFileBoIds, includeAttFileBoIds);
        return getListShowParameter(dynamicObjectPage);
    }

    /**
     * 通过查询结果返回给F7查询页面具体的查询参数
     * @param dynamicObjectPage 档案查询结果
     * @return 查询参数
     */
    protected ListShowParameter getListShowParameter(Page<DynamicObject> dynamicObjectPage) {
        // Only the id of each record is passed on. An empty page yields an empty id list, and the
        // form still opens.
        List<DynamicObject> listRecords = dynamicObjectPage.getListRecords();
        List<Long> ids = listRecords.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
        ListShowParameter parameter = new ListShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The list form receives the matched file ids through the custom parameter "ids" instead
        // of running the query again.
        parameter.setCustomParam("ids", ids);
        parameter.setBillFormId("wtp_settlefilequerylist");
        parameter.setHasRight(true);
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("1000");
        styleCss.setHeight("600");
        parameter.getOpenStyle().setInlineStyleCss(styleCss);
        return parameter;
    }

    /**
     *归档范围特例检查通过后，通过档案通用查询服务（上层业务只用实现权限和页面差异化），返回当前进行查询F7的子集，
     * 用于后面进行归档选人查询操作，由于多从实现，对于上层只提供扩展接口，下层提供统一实现，由它完成核心内容的查询
     * @param dataEntity 查询子集的参数
     */
    public Page<DynamicObject> queryAttFileF7(DynamicObject dataEntity, Set<Long> adminOrgIds,
                                                         Set<Long> excludeAttFileBoIds, Set<Long> includeBoIds) {
        // Only id, affiliateadminorg and boid are loaded. The org set filters by affiliated org,
        // the excluded set removes those file business ids, and the include set limits the result
        // to the given business ids.
        AttFileF7QueryParam attFileF7QueryParam = new AttFileF7QueryParam(false);
        attFileF7QueryParam.setProperties("id, affiliateadminorg, boid");
        attFileF7QueryParam.setAffiliateAdminOrgSetIds(adminOrgIds);
        attFileF7QueryParam.setBoDelSetIds(excludeAttFileBoIds);
        attFileF7QueryParam.setSetBoIds(includeBoIds);
        //F7查询表单
        attFileF7QueryParam.setFormId("wtte_settletaskdetail");
        attFileF7QueryParam.setAppId("wtte");
        //权限标识
        attFileF7QueryParam.setPermField("attfile");
        attFileF7QueryParam.setAttStatus(AttStatusEnum.ATT_NORMAL);
        //低代码归档任务没有按照期间归档，预留扩展，按人归档任务可以根据归档时间段，指定锁定日期 进一步 限制档案的范围
        attFileF7QueryParam = handleDateFilter(dataEntity, attFileF7QueryParam);
        // 档案列表暂定默认最多100W
        return AttFileQueryServiceImpl.getInstance().queryAttFileF7WithPerm(attFileF7QueryParam, 0, 1000000);
    }

    /**
     * For by-person settles only, this runs two steps. First it applies the settle period's
     * begindate and enddate, but only when both are present. Then, for a wtte_settlelock entity
     * locked by exact date, it applies a single lock day that replaces the period window. Example:
     * a period from day 1 to day 30 with lock begin day 15 ends as start 15 and end 15; if no lock
     * begin date is set, the lock end date is used instead.
     */
    private AttFileF7QueryParam handleDateFilter(DynamicObject dataEntity, AttFileF7QueryParam attFileF7QueryParam) {
        if (dataEntity == null) {
            return attFileF7QueryParam;
        }
        //如果是按指定人归档
        if (SettleModeEnum.BYPERSON.getSettleMode().equals(dataEntity.getString("settlemode"))) {
            // 按人归档第一步，指定日期范围
            if (dataEntity.get("settleperiod") instanceof DynamicObject) {
                DynamicObject settleperiodDy = dataEntity.getDynamicObject("settleperiod");
                Date beginDate = null;
                // Each date is read only if the period's entity type declares that property, so
                // period types without these fields are tolerated.
                if (settleperiodDy.getDataEntityType().getProperties().containsKey("begindate")) {
                    beginDate = settleperiodDy.getDate("begindate");
                }
                Date endDate = null;
                if (settleperiodDy.getDataEntityType().getProperties().containsKey("enddate")) {
                    endDate = settleperiodDy.getDate("enddate");
                }
                if (beginDate != null && endDate != null) {
                    attFileF7QueryParam.setStartDate(beginDate);
                    attFileF7QueryParam.setEndDate(endDate);
                }
            }
            //第二步：限制条件选择器的锁定模式是否只选择了按具体日期，如果选择按具体日期，设置筛选条件的时间为具体日期，即只要查询在指定时段内有效的档案即可
            if ("wtte_settlelock".equals(dataEntity.getDataEntityType().getName())
                    && dataEntity.getDataEntityType().getProperties().containsKey("lockway")) {
                String lockWay = dataEntity.getString("lockway");
                if (LockModeEnum.BYEXACTDATE.getLockMode().equals(lockWay)) {
                    Date lockDate = null;
                    if (dataEntity.getDataEntityType().getProperties().containsKey("lockbegindate")) {
                        lockDate = dataEntity.getDate("lockbegindate");
                    }
                    if (lockDate == null && dataEntity.getDataEntityType().getProperties().containsKey("lockenddate")) {
                        lockDate = dataEntity.getDate("lockenddate");
                    }
                    if (lockDate != null) {
                        attFileF7QueryParam.setStartDate(lockDate);
                        attFileF7QueryParam.setEndDate(lockDate);
                    }
                }
            }
            return attFileF7QueryParam;
        }
        return  attFileF7QueryParam;
    }

    /**
     * 通过当前数据实体，查询出其中包含的管理组织和当单据管理组织员时，记录的排除人员档案id
     * 从当前的UI缓存模型中，读取需要进行查询的管理组织和排除档案，作为入参传递给它
     */
    public void getSelectAdminOrgAndExcludeAttFile(DynamicObject dataEntity, Set<Long> adminOrgIds,
                                                   Set<Long> excludeAttFileBoIds, Set<Long> includeAttFileBoIds) {
        //获取当前是否已经选择了管理组织
        DynamicObjectCollection orgColl = dataEntity.getDynamicObjectCollection("orgentry");
        // Returning here skips both the exclusion step and the period-inclusion step, so those two
        // sets stay exactly as the caller passed them.
        if (CollectionUtils.isEmpty(orgColl)) {
            //当orgIds没有数据 说明没有进行管理组织的范围选择，出于安全考虑，这里直接不进行查询
            adminOrgIds.add(0L);
            return;
        }
        for (DynamicObject entryOrgDy : orgColl) {
            // Only rows whose orgtype is haos_adminorghrf7 contribute an org id and exclusions;
            // rows of other types are ignored.
            if ("haos_adminorghrf7".equals(entryOrgDy.getString("orgtype"))) {
                //获取选择的管理组织id
                adminOrgIds.add(entryOrgDy.getLong("orgclass.id"));
                DynamicObjectCollection excludePersonColl = entryOrgDy.getDynamicObjectCollection("experson");
                if (!CollectionUtils.isEmpty(excludePersonColl)) {
                    //存在需要排除的人员 将这些人员的档案添加到排除人员中
                    excludePersonColl.forEach(excludePersonDy -> {
                        DynamicObject attFileDy = excludePersonDy.getDynamicObject("fbasedataid");
                        if (attFileDy != null) {
                            long attFileBoId = attFileDy.getLong("boid");
                            // A person is excluded unless their file business id is already in the
                            // include set. The period's files are added only after this loop, so
                            // only ids the caller put in beforehand take precedence here.
                            if (!includeAttFileBoIds.contains(attFileBoId)) {
                                excludeAttFileBoIds.add(attFileBoId);
                            }
                        }
                    });
                }
            }
        }
        // Exact-date lock settles skip the period binding. Otherwise the include set is limited to
        // the files tied to the chosen settle period entry.
        if (!isLockBySpecifyDateSettle(dataEntity)) {
            long settlePeriodId = dataEntity.getLong("settleperiod.id");
            Map<Long, Set<Long>> periodFileMap = AttPeriodService.getPeriodEntryFileIdMapByPeriodEntryId(Sets.newHashSet(settlePeriodId));
            if (WTCCollections.isNotEmpty(periodFileMap)) {
                includeAttFileBoIds.addAll(periodFileMap.get(settlePeriodId));
            } else {
                // When the period has no file mapping, the include set still receives an entry, so
                // it is never empty after this step.
                includeAttFileBoIds.add(0L);
            }
        }
    }

    private static class AttFileSettleInstance {
        private static final AttSettleServiceImpl singleton = new AttSettleServiceImpl();
    }

    /**
     * 是否为锁定日期归档
     * @param pageDy 数据实体
     * @return true代表为锁定日期归档，false不为锁定日期
     */
    public boolean isLockBySpecifyDateSettle(DynamicObject pageDy) {
        // Entity types without a lockway property are never exact-date lock settles. The
        // comparison is called on the enum's value, so a null lockway gives false.
        DataEntityPropertyCollection properties = pageDy.getDataEntityType().getProperties();
        return properties.containsKey("lockway") && LockModeEnum.BYEXACTDATE.getLockMode().equals(pageDy.getString("lockway"));
    }
}
