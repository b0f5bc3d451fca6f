/*
 * Backs the attendance-settlement forms: it builds the pages and F7 pickers, checks what the user
 * entered, collects the attendance-file version ids (vids) to settle, and starts settlement tasks
 * with a progress dialog. A new settlement is always a saved copy of a wtte_settle record. Its
 * file ids come from the page, from the failed or permitted rows of an older task, or from a fixed
 * selection. These pass through concurrentProcessingVerification, which writes them to the page
 * cache under "attfileid". They then go into a SettleTaskReqVo built by
 * getSettleTaskReqVoBySettleDy, which genShowTaskProgress wraps in a task form.
 * getAttFileVidByCurrentData also stores the queried organizations and file boids in the page
 * cache, and the request builder reads them back.
 */
package kd.wtc.wtte.business.settle;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.param.AppParam;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.auth.WTCDataPermissionServiceImpl;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.task.base.MainTaskDetector;
import kd.wtc.wtbs.business.task.base.MainTaskDetectorImpl;
import kd.wtc.wtbs.business.task.base.TaskRepository;
import kd.wtc.wtbs.business.task.base.TaskRepositoryImpl;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.DataBaseEditService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.IAttFileQueryService;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriodParam;
import kd.wtc.wtbs.common.util.WTCOrgUnitServiceHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.ObjectUtils;
import kd.wtc.wtp.business.attfile.AttFileSyncService;
import kd.wtc.wtte.business.settle.entity.SettleCheckEntity;
import kd.wtc.wtte.common.constants.AttSettleConstants;
import kd.wtc.wtte.common.constants.AttSettleKDString;
import kd.wtc.wtte.common.enums.attsettle.LockModeEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleModeEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleStatusEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleTypeEnum;
import kd.wtc.wtte.common.vo.settle.SettleTaskReqVo;

/**
 * 考勤结算窗体服务
 *
 */
public class SettleFormService {

    private static Log LOG = LogFactory.getLog(SettleCheckEntity.class);

    /**
     * One task repository instance is shared for the whole class, and the main-task detector on
     * the next line is built over that same instance.
     */
    private static final TaskRepository TASKREPOSITORY = TaskRepositoryImpl.getInstance();
    private static final MainTaskDetector MTDETECTOR = new MainTaskDetectorImpl(TASKREPOSITORY);


    /**
     * Reads each row of the "personentry" entry and takes the given property of its "attfilebase"
     * object. "id" gives version ids and "boid" gives business ids. Every row must have an
     * attfilebase object, or getLong on its result fails. A missing or empty entry gives a new
     * empty HashSet, so callers can always add to the result.
     */
    private static Set<Long> getSelectPerson(DynamicObject dataEntity, String property) {
        DynamicObjectCollection extraPersonColl = dataEntity.getDynamicObjectCollection("personentry");
        if (CollectionUtils.isEmpty(extraPersonColl)) {
            return new HashSet<>();
        }
        return extraPersonColl.stream().map(item -> item.getDynamicObject("attfilebase").getLong(property)).collect(Collectors.toSet());
    }

	/**
	 * Returns the bean held by the application context, not a new object. Methods in this class
	 * call getInstance() on themselves, so whatever the container supplies handles those calls.
	 */
	public static SettleFormService getInstance() {
        return WTCAppContextHelper.getBean(SettleFormService.class);
    }

    /**
     * The code-rule service needs an entity instance to produce a number. An empty wtte_settle
     * object is built only for that call and is then discarded. getCopyWtteSettleDy uses this to
     * number every copied settlement.
     */
    public String getCodeRuleNumber() {
        ICodeRuleService coderule = ServiceFactory.getService(ICodeRuleService.class);
        MainEntityType settleEntityType = MetadataServiceHelper.getDataEntityType("wtte_settle");
        DynamicObject settleDy = new DynamicObject(settleEntityType);
        return coderule.getNumber("wtte_settle", settleDy, null);
    }

    /**
     * Builds the descriptor that the distributed-task progress dialog uses. The type is always
     * "wtte_settle". The request is not passed as an object: it is serialized to Base64 and stored
     * in the custom params under the key "SettleTaskReqVo", so whatever reads the task must decode
     * it from that key.
     */
    public WTCTaskForm genSettleWTCTaskForm(SettleTaskReqVo settleTaskReqVo, String caption,
                                            CloseCallBack settleCloseCallBack, boolean canStop, boolean canBackground, String clickClassName) {
        WTCTaskForm taskForm = new WTCTaskForm();
        taskForm.setType("wtte_settle");
        taskForm.setCaption(caption);
        taskForm.setCloseCallBack(settleCloseCallBack);
        taskForm.setCanStop(canStop);
        taskForm.setCanBackground(canBackground);
        taskForm.setClickClassName(clickClassName);
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(10);
        params.put("SettleTaskReqVo", SerializationUtils.serializeToBase64(settleTaskReqVo));
        taskForm.setCustomParams(params);
        return taskForm;
    }

    /**
     * 生成打开单据形态
     *
     * @param formId
     * @param settleTypeEnum
     * @param orgId
     * @return
     */
    public FormShowParameter genShowAttSettleFormPage(String formId, SettleTypeEnum settleTypeEnum, long orgId, CloseCallBack closeCallBack) {
        // 获取基础的FormShowParameter
        FormShowParameter parameter = DataBaseEditService.getFormShowParameter(formId, ShowType.MainNewTabPage);
        parameter.setCloseCallBack(closeCallBack);
        // The caption joins the add-settlement caption, a "-", and the localized message of the
        // chosen settlement type, for example "<add caption>-<type text>".
        parameter.setCaption(new LocaleString(WTCStringUtils.joinStr(new String[]{AttSettleKDString.getAttSettleAddCaption(), "-",
                settleTypeEnum.getMsg().loadKDString()}
        )).toString()
        );
        // The enum is stored as JSON text. settleAddOpValidate later reads it back with
        // JSON.parseObject on the same "settletype" key, so both sides must keep the same format.
        parameter.setCustomParam("settletype", JSON.toJSONString(settleTypeEnum));
        parameter.setCustomParam("org", orgId);
        return parameter;
    }

    /**
     * 生成任务进度弹框
     *
     * @param plugin      formPlugin
     * @param view        元数据表格插件
     * @param fileVidSet  考勤档案vid
     * @param settleDy    结算算法实体所在的DynamicObject
     * @param description 结算任务描述
     */
    public void genShowTaskProgress(IFormPlugin plugin, IFormView view, Set<Long> fileVidSet, DynamicObject settleDy, String description) {
        // Public entry point. It passes true, so the description that getUnStorageAndUnlockTips
        // decorates is kept. Only settleShortCut passes false, to keep its own wording.
        genShowTaskProgress(plugin, view, fileVidSet, settleDy, description, true);
    }

    /**
     * 生成任务进度弹框
     *
     * @param plugin             formPlugin
     * @param view               元数据表格插件
     * @param fileVidSet         考勤档案vid
     * @param settleDy           结算算法实体所在的DynamicObject
     * @param description        结算任务描述
     * @param descriptionReSet   为false时直接以传入的描述覆盖getSettleTaskReqVoBySettleDy中处理后的描述
     */
    private void genShowTaskProgress(IFormPlugin plugin, IFormView view, Set<Long> fileVidSet, DynamicObject settleDy, String description,
                                     boolean descriptionReSet) {
        // Builds the request without a page cache, so no organization or file sets are copied from
        // the page here.
        SettleTaskReqVo settleTaskReqVo = SettleFormService.getInstance().getSettleTaskReqVoBySettleDy(
                fileVidSet, settleDy, description, null);
        // With descriptionReSet false, the description decorated inside
        // getSettleTaskReqVoBySettleDy is replaced by the raw text passed in. Shortcut settlement
        // has already put any unstorage wording into that text.
        if (!descriptionReSet) {
            settleTaskReqVo.setDescription(description);
        }
        // For example, with settlement number "S001" the caption becomes "<settle text>-S001". The
        // dialog caption and the task caption are the same string.
        String caption = AttSettleKDString.getAttSettleText()
                + "-"
                + settleTaskReqVo.getVersion();
        // The callback key "task" is the value the owning plugin sees when the progress dialog
        // closes. The same CloseCallBack object goes into both the task form and the showProgress
        // call.
        CloseCallBack closeCallBack = new CloseCallBack(plugin, "task");
        WTCTaskForm taskForm = SettleFormService.getInstance().genSettleWTCTaskForm(
                settleTaskReqVo,
                caption,
                closeCallBack,
                true,
                true,
                "kd.wtc.wtte.formplugin.web.settle.SettleTaskClick");
        WTCDistributeTaskHelper.showProgress(view,
                closeCallBack,
                caption,
                "wtte_settle",
                taskForm);
    }

    /**
     * 获取settleTaskReqVo
     *
     * @param vidSet
     * @param settleDy
     * @param cache    当由页面的考勤档案vids获取时需要传入页面的cache
     * @return
     */
    public SettleTaskReqVo getSettleTaskReqVoBySettleDy(Set<Long> vidSet, DynamicObject settleDy, String description, IPageCache cache) {
        // The order is fixed: the description is decorated first, then the ids, type, period and
        // org-dependent flags are copied from settleDy. Cached organization data is added only
        // when a cache is given, and the start and end dates are set last.
        SettleTaskReqVo settleTaskReqVo = new SettleTaskReqVo();
        // fromShortCut is false, so when the unstorage parameter applies, the bracketed tip is
        // appended to the description (within 200 characters) rather than replacing it.
        description = getUnStorageAndUnlockTips(settleDy, description, false);
        settleTaskReqVo.setDescription(description);
        settleTaskReqVo.setAttFileVersionIds(vidSet);
        // "task" holds the id that getCopyWtteSettleDy made with DB.genGlobalLongId, so the
        // request and the saved settlement point to the same task.
        settleTaskReqVo.setTaskId(settleDy.getLong("task"));
        settleTaskReqVo.setVersion(settleDy.getString("number"));
        settleTaskReqVo.setSettleTypeEnum(SettleTypeEnum.getSettleTypeEnumBySettleType(settleDy.getString("settletype")));
        settleTaskReqVo.setLockEndDate(settleDy.getDate("specifydate"));
        // The lock end date always takes specifydate, even for types that are not lock, and it may
        // be null. The dates set lower down are separate fields.
        settleTaskReqVo.setPeriod(settleDy.getLong("settleperiod.id"));
        // 考勤期间参数的结算类型为"2"时按结算切分
        String settleType = new PerAttPeriodParam(WTCDynamicObjectUtils.getBaseDataId(settleDy, "org")).getSettleType();
        // Only an exact match on "2" turns on settle cut. Any other value, including null, leaves
        // it false.
        settleTaskReqVo.setBeSettleCut("2".equals(settleType));
        String settleTypeStr = settleDy.getString("settletype");
        // This is true only for the unstorage type, and only when the system parameter is enabled.
        settleTaskReqVo.setUnStorageAndUnlock(getUnStorageAndUnlockSystemParam(settleTypeStr));
        // 页面缓存中有按组织查询出的行政组织与考勤档案时一并带入
        if (cache != null) {
            Map<String, String> cacheMap = cache.getAll();
            // Both keys must be present. getAttFileVidByCurrentData writes them as JSON arrays
            // when it gets a cache.
            if (cacheMap.containsKey("affiliateadminorg") && cacheMap.containsKey("attfile")) {
                List<Long> affiliateAdminOrgList = JSON.parseArray(cacheMap.get("affiliateadminorg"), Long.class);
                List<Long> attFileList = JSON.parseArray(cacheMap.get("attfile"), Long.class);
                // Both lists must be non-empty, or neither set is filled. This prevents a
                // half-filled pair.
                if (!CollectionUtils.isEmpty(affiliateAdminOrgList) && !CollectionUtils.isEmpty(attFileList)) {
                    settleTaskReqVo.setAffiliateAdminOrgSet(new HashSet<>(affiliateAdminOrgList));
                    settleTaskReqVo.setAttFileBoIdByOrgSet(new HashSet<>(attFileList));
                }
            }
        }
        //锁定截止日期与解锁开始日期
        Date specifyDate = settleDy.getDate("specifydate");
        // With a specified date, LOCK sets only the end date and UNLOCK sets only the start date.
        // Other types leave both dates unset.
        if (specifyDate != null) {
            if (SettleTypeEnum.LOCK == settleTaskReqVo.getSettleTypeEnum()) {
                settleTaskReqVo.setEndDate(specifyDate);
            } else if (SettleTypeEnum.UNLOCK == settleTaskReqVo.getSettleTypeEnum()) {
                settleTaskReqVo.setStartDate(specifyDate);
            }
        } else {
            // When there is no specified date, the settlement period must be present, because its
            // begindate and enddate become the request range.
            DynamicObject settlePeriodDy = settleDy.getDynamicObject("settleperiod");
            settleTaskReqVo.setStartDate(settlePeriodDy.getDate("begindate"));
            settleTaskReqVo.setEndDate(settlePeriodDy.getDate("enddate"));
        }
        LOG.info("SettleFormService.getSettleTaskReqVoBySettleDy.settleTaskReqVo:{}", settleTaskReqVo.toString());
        return settleTaskReqVo;
    }

    /**
     * 以已有结算任务为基础，按指定的结算类型发起快捷结算
     *
     * @param plugin               plugin
     * @param view                 元数据表格插件
     * @param wtteSettlePkValue    已有结算任务的ID
     * @param settleTypeEnum       结算类型
     * @return
     */
    public DynamicObject settleShortCut(IFormPlugin plugin, IFormView view, Object wtteSettlePkValue, SettleTypeEnum settleTypeEnum, Map<String, Object> customMap) {
        // Any missing argument ends the call at once and returns null. Nothing is queried, saved
        // or shown.
        if (ObjectUtils.anyNull(plugin, view, wtteSettlePkValue, settleTypeEnum)) {
            return null;
        }
        // 判断快捷结算的类型权限
        boolean hasPer = WTCDataPermissionServiceImpl.getInstance().checkPermissionAndMatchDataRule("wtte",
                "wtte_settle", settleTypeEnum.getPermItemId(), new QFilter[]{new QFilter("id", "=", wtteSettlePkValue)}, null);
        // The old record is loaded before the permission result is checked, but it is only used
        // after that check passes.
        HRBaseServiceHelper wtteSettleHelper = new HRBaseServiceHelper("wtte_settle");
        DynamicObject oldSettleDy = wtteSettleHelper.queryOne(wtteSettlePkValue);
        // Permission is tested against the permission item of the target type on this one record,
        // so a user may see the record and still be refused this type.
        if (!hasPer) {
            view.showErrorNotification(AttSettleKDString.getShortCutSettleAuthTips(settleTypeEnum.getMsg().getDescription()));
            return null;
        }
        // The mode is read before copying because getCopyWtteSettleDy always writes the by-person
        // mode. The old mode is put back before the save.
        String settleMode = oldSettleDy.getString("settlemode");
        DynamicObject newSettleDy = getCopyWtteSettleDy(oldSettleDy);
        // Only the type changes. The copied org, period and specified date stay the same as in the
        // old record.
        newSettleDy.set("settletype", settleTypeEnum.getSettleType());
        SettleTypeEnum oldSettleTypeEnum = SettleTypeEnum.getSettleTypeEnumBySettleType(oldSettleDy.getString("settletype"));

        /*若【取消封存、解封存操作】系统参数为启用，并且选中的结算操作为【解封存】，
        则任务描述中的结算类型使用取消封存/解封存文案*/
        String settleTypeNew = settleTypeEnum.getMsg().getDescription();
        // This returns the unstorage tip only if the copy's new type is unstorage and the
        // parameter is enabled. Otherwise it returns "", and the type text below stays as it is.
        String unStorageAndUnlockTips = getUnStorageAndUnlockTips(newSettleDy, "", true);
        if (SettleTypeEnum.UNSTORAGE == settleTypeEnum && WTCStringUtils.isNotEmpty(unStorageAndUnlockTips)) {
            settleTypeNew = unStorageAndUnlockTips;
        }

        // The description names the old type, the old settlement number and the new type text. If
        // the old type code does not map to an enum, an empty string is used in its place.
        String shortCutSettleDescription = AttSettleKDString.getShortCutSettleDescription(oldSettleTypeEnum == null ? "" : oldSettleTypeEnum.getMsg().getDescription(),
                oldSettleDy.getString("number"), settleTypeNew);
        // 快捷结算包含已有结算任务中有权限的全部考勤档案
        Set<Long> fileVidSet = getFileVidSetByTaskId(oldSettleDy, null);
        // Passing null as the detail status means every detail row of the old task counts, limited
        // to the files the user has permission for. If none remain, nothing is saved and null is
        // returned.
        if (fileVidSet.isEmpty()) {
            view.showErrorNotification(AttSettleKDString.getNoErrorFileWithAuthErrorTips());
            return null;
        }
        // This puts back the mode read from the old record, replacing the by-person value that the
        // copy set.
        newSettleDy.set("settlemode", settleMode);
        HRBaseServiceHelper settleServiceHelper = new HRBaseServiceHelper("wtte_settle");
        // The new record is saved before the dialog opens, so the task id in the request already
        // belongs to a stored settlement.
        settleServiceHelper.saveOne(newSettleDy);
        genShowTaskProgress(plugin, view, fileVidSet, newSettleDy, shortCutSettleDescription, false);
        return newSettleDy;
    }

    /**
     * 当前的结算方式为按人员，结算类型为锁定/解锁，并且当前选择的结算周期为空的时候，弹框提示
     *
     * @param view           视图对象
     * @param settleType     结算类型
     * @param settleMode     结算方式
     * @param curSettleDy    结算对象
     * @return
     */
    public boolean verifyShortCutSettleType(IFormView view, String settleType, String settleMode, DynamicObject curSettleDy) {
        // This returns true, and shows the error, only when all three hold: the mode is by person,
        // the type is lock or unlock, and no settlement period is set. Callers should stop when it
        // returns true.
        if (SettleModeEnum.BYPERSON.getSettleMode().equals(settleMode)
                && (SettleTypeEnum.LOCK.getSettleType().equals(settleType) || SettleTypeEnum.UNLOCK.getSettleType().equals(settleType))
                && curSettleDy.get("settleperiod") == null) {
            view.showErrorNotification(AttSettleKDString.getShortCutSettleTypeErrorTips());
            return true;
        }
        return false;
    }


    /**
     * 取消封存/解封文案处理
     *
     * @param newSettleDy      结算单实体
     * @param description      任务描述
     * @param fromShortCut     是否快捷结算调用
     * @return description
     */
    public String getUnStorageAndUnlockTips(DynamicObject newSettleDy, String description, boolean fromShortCut) {
        // The description is returned unchanged, or "" when it is empty, unless the unstorage
        // parameter applies to this record's type.
        String settleTypeStr = newSettleDy.getString("settletype");
        if (getUnStorageAndUnlockSystemParam(settleTypeStr)) {
            // From shortcut settlement the whole tip is returned, whatever description was given.
            // settleShortCut uses it as the type text.
            if (fromShortCut) {
                return AttSettleKDString.getUnStorageAndUnlockTips();
            } else {
                if (WTCStringUtils.isNotEmpty(description)) {
                    // The bracketed tip is appended to the description. For example, if the
                    // description has 195 characters and the tip has 8, the joined text has 203,
                    // which is over 200, so the plain description is returned. An empty
                    // description returns the tip on its own.
                    String descriptionAdd = WTCStringUtils.joinStr(new String[]{description, AttSettleKDString.getUnStorageAndUnlockBracketTips()});
                    // 防止描述长度超过限制
                    if (descriptionAdd.length() <= 200) {
                        return descriptionAdd;
                    } else {
                        return description;
                    }
                } else {
                    return AttSettleKDString.getUnStorageAndUnlockBracketTips();
                }
            }
        } else {
            if (WTCStringUtils.isNotEmpty(description)) {
                return description;
            } else {
                return "";
            }
        }
    }

    /**
     * 是否取消封存/解封
     *
     * @param settleTypeStr        结算类型
     * @return boolean
     */
    public boolean getUnStorageAndUnlockSystemParam(String settleTypeStr) {
        // Any type other than unstorage returns false without reading parameters.
        if (SettleTypeEnum.UNSTORAGE.getSettleType().equals(settleTypeStr)) {
            String appId = AppMetadataCache.getAppInfo("wtte").getId();
            AppParam appParam = new AppParam(appId, WTCOrgUnitServiceHelper.getHRDefaultRootOrgId());
            // The parameter is read for the "wtte" app at the HR default root organization, not at
            // the settlement's own organization.
            Object unStorageAndUnlock = SystemParamServiceHelper.loadAppParameterFromCache(appParam, "unstorageandunlock");
            // Only a Boolean TRUE counts. A missing value or any other type gives false.
            return Boolean.TRUE.equals(unStorageAndUnlock);
        } else {
            return false;
        }
    }

    /**
     * 对于已有的结算任务中执行失败的考勤档案进行重新结算
     *
     * @param plugin            formPlugin
     * @param view              元数据表格插件
     * @param wtteSettlePkValue 业务对象的主键值
     * @return
     */
    public DynamicObject reExecute(IFormPlugin plugin, IFormView view, Object wtteSettlePkValue, IPageCache cache) {
        // Loads the old record and builds an unsaved copy. The copy keeps the old type but
        // switches to by-person mode.
        Map<String, DynamicObject> settleMap = saveWtteSettleByReExecute(wtteSettlePkValue);
        DynamicObject oldSettleDy = settleMap.get("oldSettleDy");
        // Only the task-detail rows in FAIL status are used, and they are again limited to the
        // files the user has permission for.
        Set<Long> fileVidSet = getFileVidSetByTaskId(oldSettleDy, WTCTaskDetailStatus.FAIL);
        // 并发处理校验
        if (!concurrentProcessingVerification(fileVidSet, view, cache, null)) {
            return null;
        }
        // 从缓存中取回校验后的考勤档案vid
        fileVidSet = JSON.parseObject(cache.get("attfileid"), Set.class);
        // The file vids used from here on come from the "attfileid" cache entry just written, so
        // this method needs a non-null cache.
        DynamicObject dy = settleMap.get("newSettleDy");
        if (dy == null) {
            return null;
        }
        // The copy is saved only after verification passes, so a rejected run leaves no new
        // settlement record.
        HRBaseServiceHelper settleServiceHelper = new HRBaseServiceHelper("wtte_settle");
        settleServiceHelper.saveOne(dy);
        // The description is the re-execute prefix followed by the old settlement number. The
        // default overload still adds the unstorage tip when it applies.
        genShowTaskProgress(plugin, view, fileVidSet, dy, getReExecuteDescription(oldSettleDy.getString("number")));
        return dy;
    }

    /**
     * 对于已有的结算任务中执行失败的考勤档案进行选择重新执行
     *
     * @param plugin            formPlugin
     * @param view              元数据表格插件
     * @param wtteSettlePkValue 业务对象的主键值
     * @return
     */
    public DynamicObject reExecuteSelected(IFormPlugin plugin, IFormView view, Object wtteSettlePkValue, Set<Long> selectedFileVid, IPageCache cache) {
        // The description is computed before verification, from the old number, but it is only
        // used after the save.
        Map<String, DynamicObject> settleMap = saveWtteSettleByReExecute(wtteSettlePkValue);
        String description = getReExecuteDescription(settleMap.get("oldSettleDy").getString("number"));
        // 并发处理校验
        if (!concurrentProcessingVerification(selectedFileVid, view, cache, null)) {
            return null;
        }
        // The selected vids are replaced by the set the verification cached, so the task runs on
        // exactly what was checked.
        selectedFileVid = JSON.parseObject(cache.get("attfileid"), Set.class);
        DynamicObject dy = settleMap.get("newSettleDy");
        if (dy == null) {
            return null;
        }
        HRBaseServiceHelper settleServiceHelper = new HRBaseServiceHelper("wtte_settle");
        // As in reExecute, the new settlement is stored only after the checks pass.
        settleServiceHelper.saveOne(dy);
        genShowTaskProgress(plugin, view, selectedFileVid, dy, description);
        return dy;
    }

    /**
     * @Description 按照人员F7设置考勤档案过滤条件
     * @Param
     * @return
     */
    public static void attFileBeforeB7(IFormView view, IFormPlugin plugin, BeforeF7SelectEvent beforeF7SelectEvent, QFilter qFilter) {
        // The page cache value "attfile_clicktype" decides whether the by-person filters below
        // apply. In every case except the early return, the org permission on the last lines is
        // set.
        String attFileClickType = view.getPageCache().get("attfile_clicktype");
        if ("byperson".equals(attFileClickType)) {
            long orgId = view.getModel().getDataEntity().getLong("org.id");
            // With no organization chosen, the picker is cancelled, and the permission setup at
            // the end is skipped too.
            if (orgId == 0) {
                view.showTipNotification(AttSettleKDString.getOrgIsEmptyErrorTips());
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            // Files are limited to the form's organization.
            beforeF7SelectEvent.addCustomQFilter(new QFilter("org", "=", orgId));
            // 排除已添加的人
            Set<Long> fileBoIdSet = view.getModel().getEntryEntity("personentry").stream().map(dy -> dy.getLong("attfilebase.boid")).collect(Collectors.toSet());
            // Filtering on boid hides a person already in the person entry whatever version was
            // picked, so the same person cannot be added twice.
            beforeF7SelectEvent.addCustomQFilter(new QFilter("boid", "not in", fileBoIdSet));
            ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            // Several people can be picked at once. The results return through the
            // "newentry_person" callback.
            formShowParameter.setMultiSelect(true);
            // The caller's extra filter is added only when it is given, and it is combined with
            // the filters above.
            if(qFilter!=null) {
                beforeF7SelectEvent.addCustomQFilter(qFilter);
            }
            // These custom params tell the list which app, entity and organization field to use
            // for organization permission.
            formShowParameter.setCloseCallBack(new CloseCallBack(plugin, "newentry_person"));
            formShowParameter.setCustomParam("orgAppId", "wtte");
            formShowParameter.setCustomParam("orgEntityId", "wtte_settletaskdetail");
            formShowParameter.setCustomParam("orgField", "attfile.affiliateadminorg");
        }
        // The F7 organization permission is applied against wtte_settletaskdetail in the "wtte"
        // app.
        AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(beforeF7SelectEvent.getFormShowParameter(),
                "wtte_settletaskdetail", "wtte");
    }

    /**
     * 任务重新执行时对结算单新增一条记录
     *
     * @param wtteSettlePkValue
     * @return
     */
    public Map<String, DynamicObject> saveWtteSettleByReExecute(Object wtteSettlePkValue) {
        // Nothing is saved here. The caller saves "newSettleDy" only after its own checks pass.
        HRBaseServiceHelper wtteSettleHelper = new HRBaseServiceHelper("wtte_settle");
        DynamicObject oldSettleDy = wtteSettleHelper.queryOne(wtteSettlePkValue);
        DynamicObject newSettleDy = getCopyWtteSettleDy(oldSettleDy);
        // A LinkedHashMap sized for two entries is used. Callers read it only by the keys
        // "oldSettleDy" and "newSettleDy".
        Map<String, DynamicObject> settleMap = Maps.newLinkedHashMapWithExpectedSize(2);
        settleMap.put("oldSettleDy", oldSettleDy);
        settleMap.put("newSettleDy", newSettleDy);
        return settleMap;
    }


    /**
     * 再执行时的任务描述
     *
     * @param taskNumber
     * @return
     */
    private String getReExecuteDescription(String taskNumber) {
        // The settlement number is appended directly after the localized prefix, with no
        // separator.
        return AttSettleKDString.getReExecuteDescription() + taskNumber;
    }

    /**
     * 复制结算单，生成新的编号和任务，结算方式为按人员
     *
     * @param oldSettleDy
     * @return
     */
    private DynamicObject getCopyWtteSettleDy(DynamicObject oldSettleDy) {
        // The copy is a new, unsaved entity. Only the listed fields are carried over, and the rest
        // keep the entity's defaults.
        DynamicObject newSettleDy = new DynamicObject(MetadataServiceHelper.getDataEntityType("wtte_settle"));
        // Each copy takes a new number from the code rule, so it never reuses the old settlement's
        // number.
        newSettleDy.set("number", getCodeRuleNumber());
        // A new global id becomes the task reference, which links this settlement to the task it
        // will start.
        newSettleDy.set("task", DB.genGlobalLongId());
        // The status starts as in settlement, because the copy is made only so that it can run.
        newSettleDy.set("settlestatus", SettleStatusEnum.INSETTLEMENT.getSettleStatus());
        newSettleDy.set("org", oldSettleDy.get("org"));
        newSettleDy.set("settletype", oldSettleDy.get("settletype"));
        // The mode is always by person, since the copy runs on a chosen set of files.
        // settleShortCut restores the old mode afterwards.
        newSettleDy.set("settlemode", SettleModeEnum.BYPERSON.getSettleMode());
        newSettleDy.set("settleperiod", oldSettleDy.get("settleperiod"));
        newSettleDy.set("specifydate", oldSettleDy.get("specifydate"));
        // The creator is the user making the copy, not the creator of the old record.
        newSettleDy.set("creator", UserServiceHelper.getCurrentUserId());
        return newSettleDy;
    }

    /**
     * 查看结算单超链接
     *
     * @param rowId
     * @param tabKey
     * @param formView
     */
    public void showViewSettle(Long rowId, String tabKey, IFormView formView) {
        // A running, terminating or status-less task blocks the link, and no page opens.
        if (hyperLinkClickCheck(formView)) {
            return;
        }
        // When no tab is given, the page opens on "accounttab".
        if (HRStringUtils.isEmpty(tabKey)) {
            tabKey = "accounttab";
        }
        // If a view is already registered under the page id given below, its "tabap" tab is
        // switched to the requested key and the change is sent to the client. The method then
        // goes on and shows the form either way.
        IFormView view = formView.getView(formView.getPageId() + "wtte_viewsettle" + rowId);
        if (view != null) {
            Tab tab = view.getControl("tabap");
            tab.activeTab(tabKey);
            formView.sendFormAction(view);
        }
        //单据形式
        FormShowParameter parameter = new FormShowParameter();
        // The page opens as a main new-tab page of wtte_viewsettle.
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setFormId("wtte_viewsettle");
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_settle");
        // The settlement must exist, because its task id and number are read next without a null
        // check.
        DynamicObject settle = helper.queryOne(rowId);
        // The task id, the settlement id and the tab key are passed to the page as custom params.
        parameter.setCustomParam("taskid", settle.getLong("task.id"));
        parameter.setCustomParam("settleId", rowId);
        parameter.setCustomParam("tabap", tabKey);
        parameter.setCaption(String.format(ResManager.loadKDString("查看考勤结算-%s", "SettleFormService_1",
                "wtc-wtte-business", new Object[0]), settle.getString("number")));
        // The page id is fixed from the caller's page id, the form id and the row id, so the same
        // row always maps to the same page id.
        parameter.setPageId(formView.getPageId() + "wtte_viewsettle" + rowId);
        formView.showForm(parameter);
    }

    /**
     * 结算单列表超链接校验
     *
     * @param formView
     */
    public boolean hyperLinkClickCheck(IFormView formView) {
        //判断是否是 IListView
        if (!(formView instanceof IListView)) {
            // Any view that is not a list returns false, so the check never blocks detail pages.
            return false;
        }
        // The check uses the list's focused row, not the row id passed to showViewSettle.
        Object focusRowPkId = ((IListView) formView).getFocusRowPkId();
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_settle");
        // Only the task status is loaded, as a plain original object.
        DynamicObject dy = helper.queryOriginalOne("task.taskstatus", focusRowPkId);
        if (dy != null) {
            String taskStatus = dy.getString("task.taskstatus");
            // An empty status is treated as running, so a settlement whose task has no status yet
            // is blocked as well.
            if (WTCTaskStatus.RUNNING.getCode().equals(taskStatus) || HRStringUtils.isEmpty(taskStatus)) {
                formView.showTipNotification(AttSettleKDString.getTaskRunningTips());
                return true;
            } else if (WTCTaskStatus.TERMINATING.getCode().equals(taskStatus)) {
                // Terminating gets its own message. All other statuses return false and let the
                // link open.
                formView.showTipNotification(AttSettleKDString.getTaskTerminatingTips());
                return true;
            }
        }
        return false;
    }

    /**
     * 通过taskid查找结果后，执行查看单据操作
     *
     * @param taskId
     * @param tabKey
     * @param formView
     */
    public void showViewSettleByTaskId(long taskId, String tabKey, IFormView formView) {
        // A task id of 0 does nothing.
        if (taskId != 0L) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_settle");
            // Finds the settlement whose task id matches. If none matches, nothing opens.
            DynamicObject settleDy = serviceHelper.queryOne("id", new QFilter[]{new QFilter("task.id", "=", taskId)});
            if (settleDy != null) {
                // The tab key and view are passed on, so the running-task check in showViewSettle
                // still applies.
                showViewSettle(settleDy.getLong("id"), tabKey, formView);
            }
        }
    }


    /**
     * 根据wtte_settle的任务ID筛选出任务明细中有权限的考勤档案vid
     *
     * @param oldSettleDy
     * @return
     */
    private Set<Long> getFileVidSetByTaskId(DynamicObject oldSettleDy, WTCTaskDetailStatus wtcTaskDetailStatus) {
        // Every query is limited to detail rows of the settlement's task.
        QFilter taskQFilter = new QFilter("taskid", "=",
                WTCDynamicObjectUtils.getBaseDataId(oldSettleDy, "task"));
        QFilter detailStatusQFilter = null;
        // The status filter is built only when a status is given. FAIL is used by reExecute, and
        // null by settleShortCut.
        if (wtcTaskDetailStatus != null) {
            detailStatusQFilter = new QFilter("taskdetailstate", "=",
                    wtcTaskDetailStatus.getCode());
        }
        // Only "attfile.boid" is read from each matching detail row of wtte_settletaskdetail.
        DynamicObject[] wtcTaskDetailDys = new HRBaseServiceHelper("wtte_settletaskdetail")
                .queryOriginalArray("attfile.boid", new QFilter[]{taskQFilter, detailStatusQFilter});
        // Duplicate boids collapse in the set, so a file that appears on several detail rows
        // counts once.
        Set<Long> attFileBoidSet = Arrays.stream(wtcTaskDetailDys)
                .map(wtcTaskDetailDy -> wtcTaskDetailDy.getLong("attfile.boid"))
                .collect(Collectors.toSet());
        // An empty result gets 0L added, so the boid set passed to the permission query is never
        // empty.
        if (attFileBoidSet.size() == 0) {
            attFileBoidSet.add(0L);
        }
        // The permission query turns boids into the version ids the user may see, using the
        // "attfile" permission field of wtte_settleinfo under "wtte".
        AttFileF7QueryParam attFileF7QueryParam = new AttFileF7QueryParam(false);
        attFileF7QueryParam.setSetBoIds(attFileBoidSet);
        attFileF7QueryParam.setPermField("attfile");
        attFileF7QueryParam.setAppId("wtte");
        attFileF7QueryParam.setFormId("wtte_settleinfo");
        attFileF7QueryParam.setProperties("id");
        // Only files with usable status "0" or "-1" are returned.
        attFileF7QueryParam.setUsableStatus(Sets.newHashSet("0", "-1"));
        // All records are fetched as one page, starting at 0 with a page size of 1000000.
        Page<DynamicObject> dynamicObjectPage = AttFileQueryServiceImpl.getInstance().queryAttFileF7WithPerm(attFileF7QueryParam,0,1000000);
        // Returns version "id" values, not boids. genShowTaskProgress expects version ids.
        return dynamicObjectPage.getListRecords().stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * 显示结算处理案例页面
     *
     * @param formView
     */
    public void showSettleProcessCase(IFormView formView) {
        // The page opens in a main new tab of wtte_settleprocesscase.
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setFormId("wtte_settleprocesscase");
        // The page is view-only. Its page id comes from the caller's page id, so each caller keeps
        // a single page id for it.
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setPageId(formView.getPageId() + "wtte_settleprocesscase");
        formView.showForm(parameter);
    }

    /**
     * 获取考勤期间
     * @param plugin
     * @param view
     */
    public void getPeriodF7Param(IFormPlugin plugin, IFormView view) {
        // An organization is required before the period picker can open.
        long orgId = view.getModel().getDataEntity().getLong("org.id");
        if (orgId == 0) {
            view.showTipNotification(AttSettleKDString.getOrgIsEmptyErrorTips());
            return;
        }
        // A modal tree-list F7 over wtp_attperiodentry, with default width and height and lookup
        // mode.
        ListShowParameter parameter = DataBaseEditService.getListShowParameter("wtp_attperiodentry", "wtp_attperiodtreelistf7", ShowType.Modal);
        DataBaseEditService.setListDefaultWidthAndHeight(parameter);
        // The chosen organization is passed to the list as "useorg".
        parameter.setLookUp(true);
        if (orgId != 0) {
            parameter.setCustomParam("useorg", orgId);
        }
        // The chosen periods come back through the "newentry_period" callback.
        parameter.setCloseCallBack(new CloseCallBack(plugin, "newentry_period"));
        // 去掉已经选中的值
        Set<Long> periodEntryIdList = view.getModel().getEntryEntity("periodentry").stream().map(dy -> dy.getLong("periodnumber.id")).collect(Collectors.toSet());
        // Periods already in "periodentry" are excluded by their id, so a period cannot be picked
        // twice.
        List<QFilter> qFilters = parameter.getListFilterParameter().getQFilters();
        qFilters.add(new QFilter("id", "not in", periodEntryIdList));
        view.showForm(parameter);
    }

    /**
     * 结算方式：按人员 ：校验
     * @param pageDy
     * @param settleType
     * @param errMsg
     * @return
     */
    public String byPersonOpValidate(DynamicObject pageDy, SettleTypeEnum settleType, String errMsg) {
        // Lock and unlock are checked by lock way. Every other type only needs a settlement
        // period.
        if (AttSettleConstants.lockAndUnLock.contains(settleType.getSettleType())) {
            // "lockway" decides which field must be filled. A lock way that is neither value adds
            // no error.
            String lockWay = pageDy.getString("lockway");
            // By-period locking needs the settlement period.
            if (LockModeEnum.BYPERIOD.getLockMode().equals(lockWay) && pageDy.get("settleperiod") == null) {
                errMsg = AttSettleKDString.getPeriodEntryIsEmptyTips();
            } else if (LockModeEnum.BYEXACTDATE.getLockMode().equals(lockWay)) {
                // 按日期时 锁定/解锁需要判断对应的截至日期和开始时间
                if (SettleTypeEnum.LOCK == settleType) {
                    // By exact date, LOCK needs "lockenddate". For example, a lock with lockway by
                    // exact date and no end date returns the end-date tip.
                    if (pageDy.get("lockenddate") == null) {
                        errMsg = AttSettleKDString.getLockEndDateIsEmptyTips();
                    }
                } else if (SettleTypeEnum.UNLOCK == settleType) {
                    // UNLOCK by exact date needs "lockbegindate" instead of the end date.
                    if (pageDy.get("lockbegindate") == null) {
                        errMsg = AttSettleKDString.getLockBeginDateIsEmptyTips();
                    }
                }
            }
        } else if (pageDy.get("settleperiod") == null) {
            // If all checks pass, errMsg is returned unchanged, so the caller's starting value is
            // kept, for example "".
            errMsg = AttSettleKDString.getPeriodEntryIsEmptyTips();
        }
        return errMsg;
    }

    /**
     * 获取结算考勤档案ID
     *
     * @param pageDy
     * @param cache
     * @return
     */
    public Set<Long> getSettleFileVid(DynamicObject pageDy, IPageCache cache) {
        // Business ids of files that come from the org selection. They are passed to the query as
        // files to include.
        Set<Long> includeAttFileBoIds = new HashSet<>();
        Set<Long> includeAttFileVids = new HashSet<>();
        //按组织的管理组织
        Set<Long> adminOrgIds = Sets.newHashSetWithExpectedSize(16);
        //按组织的例外人员
        Set<Long> excludeAttFileBoIds = Sets.newHashSetWithExpectedSize(16);

        // When "byorg" is checked, the selected admin orgs, the excluded person boids and the
        // included boids are filled in place by the settle service.
        boolean isByOrg = pageDy.getBoolean("byorg");
        if (isByOrg) {
            AttSettleServiceImpl.getInstance().getSelectAdminOrgAndExcludeAttFile(pageDy, adminOrgIds, excludeAttFileBoIds, includeAttFileBoIds);
        } else {
            // 未勾选按组织时，行政组织只放入0
            adminOrgIds.add(0L);
        }

        // People picked by person are added by version id directly. When an org selection is
        // present, their boids are also excluded, so the org query does not return them again.
        boolean isByPerson = pageDy.getBoolean("byperson");
        if (isByPerson) {
            //按组织为空，且排除的人为空
            boolean isEmptyData = (CollectionUtils.isEmpty(adminOrgIds) || adminOrgIds.stream().allMatch(adminOrgId -> adminOrgId == 0)) && CollectionUtils.isEmpty(excludeAttFileBoIds);
            // For example, with byorg unchecked the admin orgs are {0} and the exclusions are
            // empty, so isEmptyData is true and the picked boids are not excluded. With byorg
            // checked and real orgs, they are excluded.
            if (!isEmptyData) {
                excludeAttFileBoIds.addAll(getSelectPerson(pageDy, "boid"));
            }
            // This replaces the empty set with the picked version ids. The org-based ids are added
            // next.
            includeAttFileVids = getSelectPerson(pageDy, "id");
        }
        // The org-based query runs even when byorg is unchecked, with admin orgs {0}. Its vids are
        // merged with the picked ones, and the set removes repeats.
        includeAttFileVids.addAll(getAttFileVidByCurrentData(pageDy, adminOrgIds, excludeAttFileBoIds, cache, includeAttFileBoIds));
        return includeAttFileVids;
    }


    /**
     * 获取当前考勤档案
     *
     * @param pageDy
     * @param adminOrgIds
     * @param excludeAttFileBoIds
     * @param cache
     * @return
     */
    private Set<Long> getAttFileVidByCurrentData(DynamicObject pageDy, Set<Long> adminOrgIds, Set<Long> excludeAttFileBoIds, IPageCache cache, Set<Long> includePeriodAttFileBoIds) {
        // One query returns the files for the orgs, exclusions and included boids. Both the boids
        // and the version ids are taken from it.
        Page<DynamicObject> attFilePage = AttSettleServiceImpl.getInstance().queryAttFileF7(pageDy, adminOrgIds, excludeAttFileBoIds, includePeriodAttFileBoIds);
        // Boids are kept for the cache. getSettleTaskReqVoBySettleDy later reads them as the files
        // by org.
        Set<Long> attFileBoIdSet = attFilePage.getListRecords().stream().map(attFile -> attFile.getLong("boid")).collect(Collectors.toSet());
        // The cache entries are written only when a cache is given, and they overwrite earlier
        // values under the same keys.
        if (cache != null) {
            cache.put("affiliateadminorg", JSON.toJSONString(adminOrgIds));
            cache.put("attfile", JSON.toJSONString(attFileBoIdSet));
        }
        // Returns version ids from the same records whose boids were cached.
        return attFilePage.getListRecords().stream().map(item -> item.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * 行政组织变更时清空该行的例外人员
     *
     * @param args
     * @param view
     */
    public static void orgClassChanged(PropertyChangedArgs args, IFormView view) {
        // Only the first change is handled. The changed row's exception persons are cleared, so
        // people from the old organization do not carry over.
        ChangeData changeData = args.getChangeSet()[0];
        int rowIndex = changeData.getRowIndex();
        IDataModel dataModel = view.getModel();
        // Setting null on "experson" at that row index empties the multi-select for that row only.
        dataModel.setValue("experson", null, rowIndex);
    }

    /**
     * 去重：包含这条记录对应的人员存在另外版本时 - 以当前选中的版本为准
     *
     * @param attFileVIds
     * @param selectAttFileVids v
     * @return
     */
    private static Set<Object> removeDuplicateAttFile(Set<Object> attFileVIds, Set<Long> selectAttFileVids) {
        // 若人员信息项F7选择的考勤档案主键id在左侧例外人员列表已存在（不可添加重复人员），则去重；若当前考勤档案id与左侧列表的不是同一条记录，则保留当前加的考勤档案id。
        Set<Object> allAttFileVid = Sets.newHashSet(attFileVIds);
        // If either side is empty, the new picks are returned unchanged without a query. In
        // personF7CloseCallback this replaces any existing exception persons with the picks alone.
        if (CollectionUtils.isEmpty(selectAttFileVids) || CollectionUtils.isEmpty(attFileVIds)) {
            return attFileVIds;
        }
        // Both sets are looked up in one query to map each vid to its boid. For duplicate ids the
        // merge keeps the later value.
        allAttFileVid.addAll(selectAttFileVids);
        IAttFileQueryService attFileQueryService = AttFileQueryServiceImpl.getInstance();
        // Only the "id" and "boid" fields are queried.
        List<DynamicObject> dynamicObjects = attFileQueryService.queryAttFileByIds(WTCStringUtils.joinOnComma("id", "boid"), Lists.newArrayList(allAttFileVid));
        Map<Object, Object> vidBoIdMap = dynamicObjects.stream().collect(Collectors.toMap(item -> item.get("id"), item -> item.get("boid"), (key1, key2) -> key2));
        Set<Object> attFileBoIds = Sets.newHashSetWithExpectedSize(vidBoIdMap.size());
        Set<Object> uniqueVids = Sets.newHashSetWithExpectedSize(vidBoIdMap.size());
        // 以当前选中的版本为准，因此以右侧列表为基准
        attFileVIds.forEach(vid -> {
            // New picks are walked first, so their version wins for a person. For example, picks
            // {A→1, B→2} and existing {C→1} return {A, B}, and C is dropped because boid 1 is
            // already taken.
            if (attFileBoIds.add(vidBoIdMap.get(vid))) {
                uniqueVids.add(vid);
            }
        });

        // Existing vids are kept only if their person was not already claimed by a new pick.
        selectAttFileVids.forEach(vid -> {
            if (attFileBoIds.add(vidBoIdMap.get(vid))) {
                uniqueVids.add(vid);
            }
        });
        // The result is the deduplicated vid set, which becomes the row's full "experson" value.
        return uniqueVids;
    }

    /**
     * 对考勤档案去重：同一人员存在多个版本时保留最大的版本id
     *
     * @param vids
     * @return
     */
    public Set<Long> dedupVidsByBoid(Set<Long> vids) {
        // An empty or null input is returned as it is.
        if (CollectionUtils.isEmpty(vids)) {
            return vids;
        }
        IAttFileQueryService attFileQueryService = AttFileQueryServiceImpl.getInstance();
        List<DynamicObject> attFiles = attFileQueryService.queryAttFileByIds(WTCStringUtils.joinOnComma("id", "boid"), Lists.newArrayList(vids));
        // Maps each boid to the largest vid seen for it.
        Map<Long, Long> boidMaxVid = new HashMap<>(16);
        for (DynamicObject attFile : attFiles) {
            Long boid = attFile.getLong("boid");
            Long vid = attFile.getLong("id");
            // For example, vids {101, 102, 205}, where 101 and 102 share boid 7: the merge keeps
            // max(101, 102) = 102 for boid 7, and the result is {102, 205}.
            boidMaxVid.merge(boid, vid, Math::max);
        }
        // Vids that the query does not return are dropped from the result.
        return new HashSet<>(boidMaxVid.values());
    }


    /**
     * 结算方式：是否选择了例外人员，结算周期
     *
     * @param args
     * @param view
     */
    public void settleAddOpValidate(IFormView view, BeforeDoOperationEventArgs args) {
        // Runs only for operation keys in ADDOPLIST. Other operations pass through untouched.
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        // Operations whose key is not in the list return at once and are never cancelled here.
        if (!AttSettleConstants.ADDOPLIST.contains(operateKey)) {
            return;
        }

        // A missing organization cancels the operation before any other check.
        long orgId = view.getModel().getDataEntity().getLong("org.id");
        if (orgId == 0) {
            view.showTipNotification(AttSettleKDString.getOrgIsEmptyErrorTips());
            args.setCancel(true);
            return;
        }

        // getDataEntity(true) is used so the entry rows read below are included in the data.
        DynamicObject pageDy = view.getModel().getDataEntity(true);
        String settleWay = pageDy.getString("settlemode");

        // Reads the type that genShowAttSettleFormPage stored as JSON. The by-person check needs
        // it to be non-null.
        SettleTypeEnum settleType = JSON.parseObject((String) view.getFormShowParameter().getCustomParam("settletype"), SettleTypeEnum.class);

        String errMsg = "";
        // By-period mode needs at least one period row with a "periodnumber" filled in.
        if (SettleModeEnum.BYPERIOD.getSettleMode().equals(settleWay)) {
            DynamicObjectCollection periodEntryDys = pageDy.getDynamicObjectCollection("periodentry");
            // allMatch is true for an empty collection, so the isEmpty test on the next line is
            // already covered by it. Rows with only empty period numbers also fail.
            boolean allMatch = periodEntryDys.stream().allMatch(periodEntryDy -> HRObjectUtils.isEmpty(periodEntryDy.get("periodnumber")));
            // For example, two period rows that both have empty period numbers set the
            // empty-period tip.
            if (periodEntryDys.isEmpty() || allMatch)
                errMsg = AttSettleKDString.getPeriodEntryIsEmptyTips();
        } else if (SettleModeEnum.BYPERSON.getSettleMode().equals(settleWay)) {
            errMsg = byPersonOpValidate(pageDy, settleType, errMsg);
        }

        // Any error cancels the operation and shows the message as a tip.
        if (HRStringUtils.isNotEmpty(errMsg)) {
            args.setCancel(true);
            view.showTipNotification(errMsg);
        }
    }

    /**
     * 人员F7关闭回调处理
     *
     * @param closedCallBackEvent
     * @param view
     */
    public void personF7CloseCallback(ClosedCallBackEvent closedCallBackEvent, IFormView view) {
        // A closed F7 with no return data leaves the row unchanged.
        if (closedCallBackEvent.getReturnData() == null) {
            return;
        }

        @SuppressWarnings("unchecked")
        List<ListSelectedRow> selectedRows = (List<ListSelectedRow>) closedCallBackEvent.getReturnData();
        // The primary key values of the picked rows are the version ids of the new exception
        // persons.
        Set<Object> primaryIds = selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toSet());
        EntryGrid orgEntry = view.getControl("orgentry");
        // The first selected row of "orgentry" is used. A row must be selected, or reading index 0
        // of the array fails.
        int currentIndex = orgEntry.getSelectRows()[0];
        DynamicObject dataEntity = orgEntry.getEntryData().getDataEntitys()[currentIndex];
        DynamicObjectCollection excPersonColl = dataEntity.getDynamicObjectCollection("experson");
        // The current exception persons are read by "fbasedataid.id", which is their version id.
        Set<Long> selectAttFileVids = Sets.newHashSetWithExpectedSize(excPersonColl.size());
        if (!CollectionUtils.isEmpty(excPersonColl)) {
            selectAttFileVids = excPersonColl.stream().map(dy -> dy.getLong("fbasedataid.id")).collect(Collectors.toSet());
        }

        // Merges the new picks with the existing ones so that each person appears once, preferring
        // the new version.
        Set<Object> uniqueVids = removeDuplicateAttFile(primaryIds, selectAttFileVids);
        // Writes the merged set back as the complete value of that row's "experson".
        view.getModel().setValue("experson", uniqueVids.toArray(), currentIndex);
    }

    /**
     * 按选中的行政组织新增行政组织分录行
     *
     * @param event
     * @param view
     */
    public void newEntryOrgCloseCallBack(ClosedCallBackEvent event, IFormView view) {
        // No return data means nothing was chosen, so no rows are added.
        Object returnData = event.getReturnData();
        if (returnData != null) {
            ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) returnData;

            // Each selected admin org becomes one "orgentry" row, with "orgtype" fixed to
            // "haos_adminorghrf7" and "orgclass" set to the org's primary key.
            TableValueSetter tableValueSetter = new TableValueSetter("orgtype", "orgclass");
            for (ListSelectedRow selectedRow : selectedRows) {
                tableValueSetter.addRow("haos_adminorghrf7", selectedRow.getPrimaryKeyValue());
            }

            AbstractFormDataModel model = (AbstractFormDataModel) view.getModel();
            // The rows are created in a single batch inside beginInit and endInit on the data
            // model.
            model.beginInit();
            model.batchCreateNewEntryRow("orgentry", tableValueSetter);
            model.endInit();
            // The grid is refreshed so that the new rows appear on the page.
            view.updateView("orgentry");
        }
    }

    /**
     * 生成界面对应的结算类型name
     *
     * @param settletype
     * @return
     */
    public String getSettleModeStr(String settletype, String settlemode) {
        // Codes other than "1" to "6", and modes other than by period or by person, return "". A
        // null type cannot be used, because a switch on a null string throws.
        String name = "";
        // Each code picks a pair of localized labels, one for by period and one for by person.
        // packageName chooses between them using the mode.
        switch (settletype) {
            case "1":
                name = packageName(name, settlemode
                        , ResManager.loadKDString("按期间冻结", "SettleFormService_4", "wtc-wtte-business",
                                new Object[0])
                        , ResManager.loadKDString("按人员冻结", "SettleFormService_5", "wtc-wtte-business",
                                new Object[0]));
                break;
            case "2":
                name = packageName(name, settlemode
                        , ResManager.loadKDString("按期间解冻", "SettleFormService_6", "wtc-wtte-business",
                                new Object[0])
                        , ResManager.loadKDString("按人员解冻", "SettleFormService_7", "wtc-wtte-business",
                                new Object[0]));
                break;
            case "3":
                name = packageName(name, settlemode
                        , ResManager.loadKDString("按期间封存", "SettleFormService_8", "wtc-wtte-business",
                                new Object[0])
                        , ResManager.loadKDString("按人员封存", "SettleFormService_9", "wtc-wtte-business",
                                new Object[0]));
                break;
            case "4":
                name = packageName(name, settlemode
                        , ResManager.loadKDString("按期间解封", "SettleFormService_10", "wtc-wtte-business",
                                new Object[0])
                        , ResManager.loadKDString("按人员解封", "SettleFormService_11", "wtc-wtte-business",
                                new Object[0]));
                break;
            case "5":
                name = packageName(name, settlemode
                        , ResManager.loadKDString("按期间锁定", "SettleFormService_12", "wtc-wtte-business",
                                new Object[0])
                        , ResManager.loadKDString("按人员锁定", "SettleFormService_13", "wtc-wtte-business",
                                new Object[0]));
                break;
            case "6":
                name = packageName(name, settlemode
                        , ResManager.loadKDString("按期间解锁", "SettleFormService_14", "wtc-wtte-business",
                                new Object[0])
                        , ResManager.loadKDString("按人员解锁", "SettleFormService_15", "wtc-wtte-business",
                                new Object[0]));
                break;
        }
        return name;
    }

    private String packageName(String name, String settlemode, String byPeriodName, String byPersonName) {
        // For example, packageName("", BYPERIOD mode, p, q) returns p and the BYPERSON mode
        // returns q. Any other mode returns the passed name, which is "" here.
        if (HRStringUtils.equals(settlemode, SettleModeEnum.BYPERIOD.getSettleMode())) {
            name = byPeriodName;
        } else if (HRStringUtils.equals(settlemode, SettleModeEnum.BYPERSON.getSettleMode())) {
            name = byPersonName;
        }
        return name;
    }

    /**
     * 在任务弹出框中设置任务结束的回调事件
     *
     * @param pageCache
     * @param view
     * @param plugin
     * @param isList
     */
    public void settleTaskEndCloseBack(IPageCache pageCache, IFormView view, IFormPlugin plugin, boolean isList) {
        // 任务校验失败时 任务ID为空，结算失败信息非空
        String errMsg = pageCache.get("errMsg");
        // A cached error means no task was created, so only the message is shown.
        if (HRStringUtils.isNotEmpty(errMsg)) {
            view.showTipNotification(errMsg);
            return;
        }
        // Without a cached task id no settlement exists, so nothing is shown.
        String taskIdStr = pageCache.get("taskId");
        //未生成任务结算单不存在，不弹出结算结果
        if (HRStringUtils.isEmpty(taskIdStr)) {
            return;
        }
        // The cached id must be numeric text, or Long.parseLong throws.
        long taskId = Long.parseLong(taskIdStr);
        HRBaseServiceHelper settleTaskHelper = new HRBaseServiceHelper("wtte_settletask");
        // These are the finished states: terminated, all finished, partly finished and all failed.
        String[] taskStatusArr = new String[]{WTCTaskStatus.TERMINATED.code,
                WTCTaskStatus.ALL_FINISHED.code,
                WTCTaskStatus.PARTIALLY_FINISHED.code,
                WTCTaskStatus.ALL_ERROR.code};
        // The task must match this id and be in one of the finished states for the result page to
        // open.
        QFilter qFilter = new QFilter("taskstatus", "in", taskStatusArr);
        qFilter.and(new QFilter("id", "=", taskId));
        DynamicObject settleTaskDy = settleTaskHelper.queryOne("id", new QFilter[]{qFilter});
        // A finished task opens the wtte_settleresultinfo modal, with its close callback keyed
        // "showdetailcallback". Otherwise a list view is refreshed and any other view is closed.
        if (settleTaskDy != null) {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("wtte_settleresultinfo");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setCloseCallBack(new CloseCallBack(plugin, "showdetailcallback"));
            formShowParameter.setCustomParam("taskId", taskId);
            formShowParameter.setShowTitle(false);
            view.showForm(formShowParameter);
        } else if (isList) {
            ((IListView) view).refresh();
        } else {
            // Views that are not lists close when the task has not reached a finished state.
            view.close();
        }
    }

    /**
     * 并发处理校验
     *
     * @param fileVidSet 选中的考勤档案vid集合
     * @param view       元数据表格插件
     * @param cache      当前页面缓存
     * @param fileVidMap 再执行选择考勤档案的情况
     */
    public boolean concurrentProcessingVerification(Set<Long> fileVidSet, IFormView view, IPageCache cache, Map<Long, Set<Long>> fileVidMap) {

        // An empty file set shows the no-permitted-files error and returns false, and the cache is
        // left untouched.
        if (fileVidSet.isEmpty()) {
            view.showErrorNotification(AttSettleKDString.getNoErrorFileWithAuthErrorTips());
            return false;
        }
        // With a map, each value set is trimmed in place to the vids that are also in fileVidSet.
        // For example, {1:{10,11}} with the set {10} becomes {1:{10}}.
        if (fileVidMap != null && fileVidMap.size() > 0) {
            for (Map.Entry<Long, Set<Long>> mapEntry : fileVidMap.entrySet()) {
                Set<Long> values = mapEntry.getValue();
                //只保留在fileVidSet中的考勤档案
                values.removeIf(value -> !fileVidSet.contains(value));
                // Putting a key that already exists only replaces its value, so the map's
                // structure does not change during the loop.
                fileVidMap.put(mapEntry.getKey(), values);
            }
            // The cache entry "attfileid" holds the map or the set as JSON. reExecute and
            // reExecuteSelected read it back as a set.
            cache.put("attfileid", JSON.toJSONString(fileVidMap));
        } else {
            // Without a map the whole set is cached. Both re-execute paths pass null and take this
            // branch.
            cache.put("attfileid", JSON.toJSONString(fileVidSet));
        }
        return true;
    }

    /**
     * 解锁
     *
     * @param fileBoIdList
     */
    public void removeFileBoIdInRedis(List<Long> fileBoIdList) {
        // The list is copied into a HashSet, so duplicate boids are unlocked once.
        AttFileSyncService.getInstance().unLockFileBoIds(new HashSet<>(fileBoIdList));
    }

    /**
     * 获取权限控制参数
     *
     * @param param
     */
    public void getSettlePermParam(AttFileF7QueryParam param) {
        //使用wtte_settletaskdetail F7维度
        param.setPermField("attfile");
        // Sets the "wtte" app and the wtte_settletaskdetail form on the caller's object, the same
        // form that attFileBeforeB7 uses for F7 organization permission.
        param.setAppId("wtte");
        param.setFormId("wtte_settletaskdetail");
    }
}
