/*
 * Pushes notifications for unconfirmed attendance exception records. pushExRecord loads the
 * records for each attendance-file range filter and hands them to pushLogic. getRuleSortMap then
 * groups them by push rule and employee, keeping a record only when its file version, date window,
 * exception item and push date range all match. generateExPushRecord resolves the recipients: the
 * employee, direct superiors and users returned by plugins. It builds one push record per
 * recipient with the rendered exception text, or diverts a whole rule to blockExPush when that
 * rule's count reaches the configured threshold. sendMessage assigns ids, saves the records, sends
 * them in one batch and writes back the status. Rules, records and date ranges all travel in the
 * shared AbnormalPushParam.
 */
package kd.wtc.wtte.business.abnormal;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.plugin.support.util.Assert;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.person.DirectSuperiorDto;
import kd.wtc.wtbs.business.person.WTCEmployeeQuerySupport;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.lang.WTCException;
import kd.wtc.wtbs.common.util.MessageUrlBuilderUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.WTTESystemParamQueryUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.tuple.Pair;
import kd.wtc.wtte.common.abnormal.ExRecipientInfo;
import kd.wtc.wtte.common.abnormal.ExRecipientRapidProcess;
import kd.wtc.wtte.common.abnormal.ExRecipientReq;

/**
 * Apart from getInstance and pushLogic, all logic is in static methods that share the static
 * helpers below. The instance therefore carries no state of its own.
 */
public class AbnormalPushService {

	private static final Log LOG = LogFactory.getLog(AbnormalPushService.class);
	private static final ExecutorService EXECUTOR_SERVICE;
	private static final String WTC_WTTE_EX_PUSH_ENGINE_POOL_NAME = "WTC_WTTE_EX_PUSH_ENGINE_POOL_NAME";
	/**
	 * One more than the number of available processors. For example, 8 processors give 9.
	 */
	static final int DEFAULT_POOL_SIZE = Runtime.getRuntime().availableProcessors() + 1;
	/**
	 * Twice the default size, so 8 processors give a pool of 18 threads.
	 */
	static final int ENGINE_POOL_SIZE = 2 * DEFAULT_POOL_SIZE;
	/**
	 * The only columns pushExRecord loads for each exception record. getRuleSortMap, isAccord and
	 * getExRecordMessage read nothing else, so a new field read there must also be added here.
	 * employee.name becomes the name of the lightweight employee objects used as grouping keys.
	 */
	private static final String EX_QUERY_PROPERTIES = "id,confirmstatus,employee,attitemvid,recorddate,attitemid,attfileid,attfilevid,employee.name";

	/**
	 * 单例模式
	 *
	 * @return
	 */
	public static AbnormalPushService getInstance() {
		// Returns the single instance held by the nested holder class. It is created when Instance
		// is first initialised.
		return AbnormalPushService.Instance.INSTANCE;
	}

	/**
	 * Holder idiom: the JVM initialises this class once, on first access, which makes creating the
	 * instance lazy and thread-safe without locking.
	 */
	private static class Instance {
		private static AbnormalPushService INSTANCE = new AbnormalPushService();
	}

	/**
	 * Shared helpers bound to fixed entities: push rules, exception records, push records and
	 * block records. They are public static and not final, so any caller can replace them for
	 * every user of this class.
	 */
	public static HRBaseServiceHelper ruleServiceHelper = new HRBaseServiceHelper("wtp_expushrule");
	public static HRBaseServiceHelper exRecordServiceHelper = new HRBaseServiceHelper("wtte_exrecord");
	public static HRBaseServiceHelper exPushRecordServiceHelper = new HRBaseServiceHelper("wtte_expushrecord");
	public static HRBaseServiceHelper exPushBlockRecordServiceHelper = new HRBaseServiceHelper("wtte_epblockrecord");

	static {
		try {
			EXECUTOR_SERVICE = ThreadPools.newExecutorService(WTC_WTTE_EX_PUSH_ENGINE_POOL_NAME, ENGINE_POOL_SIZE);
		} catch (Exception e) {
			throw new WTCException(e, "ExecExPushRecordPool init error...");
		}
	}

	/**
	 * Does nothing when there are no records or no rules. Otherwise it runs grouping, record
	 * generation and sending, in that order, because each step consumes the previous step's
	 * output.
	 */
	public void pushLogic(AbnormalPushParam pushParam) {
		DynamicObject[] exRecordList = pushParam.getExRecordList();
		Map<Long, DynamicObject> exPushRuleMap = pushParam.getExPushRuleMap();
		if (exRecordList == null || exRecordList.length == 0 || WTCCollections.isEmpty(exPushRuleMap)) {
			return;
		}

		// Outside a block retry the block record is cleared, so isAccord never reads a block
		// record left on a reused parameter object. isAccord reads it only when isBlockRetry is
		// true.
		if (!pushParam.isBlockRetry()) {
			pushParam.setBlockRecord(null);
		}

		// 按推送规则、员工分组异常记录
		Map<DynamicObject, Map<DynamicObject, List<DynamicObject>>> ruleSortMap = getRuleSortMap(pushParam);

		// 生成推送记录，key为推送记录，value为快速处理信息
		Map<DynamicObject, ExRecipientRapidProcess> exPushRecordMap = generateExPushRecord(pushParam, ruleSortMap);

		if (LOG.isDebugEnabled()) {
			LOG.debug("AbnormalPushService.pushLogic exPushRecordList={}", exPushRecordMap.size());
		}
		// Copied into an indexed list so that sendMessage can pair the entry at position i with
		// the i-th generated id.
		List<Map.Entry<DynamicObject, ExRecipientRapidProcess>> exPushRecordEntries = new ArrayList<>(exPushRecordMap.entrySet());
		// 发送消息
		sendMessage(exPushRecordEntries, pushParam.isManualPush());
	}

	/**
	 * 分组推送规则、分组待接收人
	 * 
	 * @param pushParam
	 * @return Map<规则,Map<员工,List<异常记录>>>
	 */
	public static Map<DynamicObject, Map<DynamicObject, List<DynamicObject>>> getRuleSortMap(
			AbnormalPushParam pushParam) {
		// Builds Map<rule, Map<employee, records>>. A rule appears only if at least one record
		// passes every filter, and an employee appears only with a non-empty list.
		DynamicObject[] exRecordList = pushParam.getExRecordList();
		List<DynamicObject> ruleList = Lists.newArrayList(pushParam.getExPushRuleMap().values());
		Map<DynamicObject, Map<DynamicObject, List<DynamicObject>>> ruleSortMap = new HashMap<>(16);
		Map<Long, Map<Long, Pair<Date, Date>>> ruleAttFileEffDateMap = pushParam.getRuleAttFileEffDateMap();

		// Employee keys are created from this metadata type and carry only id and name.
		// employeeIdMap reuses one instance per employee id across all rules, so each rule's inner
		// map and getEmployeeIdList see the same key object for the same employee.
		DynamicObjectType type = EntityMetadataCache.getDataEntityType("hrpi_employee");
		Map<Long, DynamicObject> employeeIdMap = Maps.newHashMapWithExpectedSize(exRecordList.length);

		// A rule with no attendance-file-version to date-window map in pushParam is skipped
		// entirely, so none of its records are pushed.
		for (DynamicObject rule : ruleList) {
			long exPushRuleId = rule.getLong("id");
			Map<Long, Pair<Date, Date>> attFileAndDateMap = ruleAttFileEffDateMap.get(exPushRuleId);
			if (WTCCollections.isEmpty(attFileAndDateMap)) {
				continue;
			}
			Set<Long> attFileVIds = attFileAndDateMap.keySet();
			for (DynamicObject abnormal : exRecordList) {
				// exRecordStatus = 已确认
				String confirmStatus = abnormal.getString("confirmstatus");
				// Records with confirmstatus "1" (confirmed) are dropped even if the query let
				// them through.
				if ("1".equals(confirmStatus)) {
					continue;
				}
				long attFileVId = WTCDynamicObjectUtils.getBaseDataId(abnormal, "attfilevid");
				// The record's attendance file version must be one of the versions mapped for this
				// rule.
				if (!attFileVIds.contains(attFileVId)) {
					continue;
				}
				Pair<Date, Date> effDatePair = attFileAndDateMap.get(attFileVId);
				Date recordDate = abnormal.getDate("recorddate");
				if (effDatePair == null || recordDate == null) {
					continue;
				}
				// The window is inclusive at both ends. A recorddate equal to the left or right
				// Date gives compareTo 0 and passes. The comparison is on full Date values,
				// including the time part.
				if (recordDate.compareTo(effDatePair.getLeft()) < 0 || recordDate.compareTo(effDatePair.getRight()) > 0) {
					continue;
				}
				// 匹配异常项目和推送时间范围
				boolean accord = isAccord(pushParam, rule, abnormal);
				// isAccord checks both that the exception item is configured in the rule and that
				// the record falls in the push date range.
				if (!accord) {
					continue;
				}
				// 规则分组
				Map<DynamicObject, List<DynamicObject>> employeeSortMap = ruleSortMap.get(rule);
				// 员工分组
				long employeeId = WTCDynamicObjectUtils.getBaseDataId(abnormal, "employee");
				DynamicObject employeeDy = employeeIdMap.get(employeeId);
				if (employeeDy == null) {
					employeeDy = (DynamicObject) type.createInstance();
					employeeDy.set("id", employeeId);
					employeeDy.set("name", abnormal.getString("employee.name"));
					employeeIdMap.put(employeeId, employeeDy);
				}
				// The first accepted record for a rule creates the inner map with a one-element
				// list. continue prevents the computeIfAbsent path from adding the same record a
				// second time.
				if (employeeSortMap == null) {
					Map<DynamicObject, List<DynamicObject>> newEmployeeSortMap = new HashMap<>(16);
					List<DynamicObject> recordList = new ArrayList<>(10);
					recordList.add(abnormal);
					newEmployeeSortMap.put(employeeDy, recordList);
					ruleSortMap.put(rule, newEmployeeSortMap);
					continue;
				}
				List<DynamicObject> recordList = employeeSortMap.computeIfAbsent(employeeDy, val -> new ArrayList<>(10));
				recordList.add(abnormal);
			}
		}
		return ruleSortMap;
	}

	/**
	 * 异常定义 匹配异常项目和时间范围
	 *
	 * @param pushParam
	 * @param rule
	 * @param abnormal
	 * @return
	 */
	public static boolean isAccord(AbnormalPushParam pushParam, DynamicObject rule, DynamicObject abnormal) {
		// 异常项目是否相等
		boolean isAttItemAccord = false;
		// 时间范围是否相等
		boolean isDateAccord = false;
		long attItemId = WTCDynamicObjectUtils.getBaseDataId(abnormal, "attitemid");
		DynamicObjectCollection messageContentEntity = rule.getDynamicObjectCollection("messetentity");
		// Scans every message-content entry without breaking early. One entry whose
		// attenditem.boid equals the record's attitemid is enough.
		for (DynamicObject entry : messageContentEntity) {
			if (entry.getLong("attenditem.boid") == attItemId) {
				isAttItemAccord = true;
			}
		}

		long exPushRuleId = rule.getLong("id");

		// A manual push accepts any record date. Only the item match and the window check in
		// getRuleSortMap still apply.
		if (pushParam.isManualPush()) {
			isDateAccord = true;
		} else {
			// During a block retry the range comes from the block record, not the rule. With code
			// C only the weekend flags are checked here. With D the plugin ranges are used, but
			// only if the block record has a datarange; without one the result stays false. Any
			// other code accepts every date.
			if (pushParam.isBlockRetry()) {
				DynamicObject blockRecord = pushParam.getBlockRecord();
				Date recordDate = abnormal.getDate("recorddate");
				String pushDataRange = blockRecord.getString("pushdatarange");
				if ("C".equals(pushDataRange)) {
					boolean includeSat = blockRecord.getBoolean("includesat");
					boolean includeSun = blockRecord.getBoolean("includesun");
					isDateAccord = filterSatAndSunByBlockRange(recordDate, includeSat, includeSun);
				} else if ("D".equals(pushDataRange)) {
					DynamicObject dataRangeDy = blockRecord.getDynamicObject("datarange");
					if (dataRangeDy != null) {
						isDateAccord = isPluginDateAccord(pushParam, abnormal, exPushRuleId);
					}
				} else {
					isDateAccord = true;
				}
			} else {
				// On a normal scheduled run the rule needs an entry in the data range map. Without
				// one, or with a pushdatarange code other than A to D, isDateAccord stays false
				// and the record is skipped.
				Map<Long, AbnormalPushParam.ExPushDataRange> dataRangeMap = pushParam.getDataRangeMap();
				// 过滤数据中时间范围是否对应
				AbnormalPushParam.ExPushDataRange exPushDataRange = dataRangeMap.get(exPushRuleId);
				if (exPushDataRange != null) {
					String pushDataRange = rule.getString("pushdatarange");
					Date recordDate = abnormal.getDate("recorddate");
					// 推送数据范围：月
					if ("A".equals(pushDataRange)) {
						isDateAccord = isMonthDateAccord(exPushDataRange, recordDate);
					} else if ("B".equals(pushDataRange)) {
						// 推送数据范围：周
						isDateAccord = isWeekDateAccord(exPushDataRange, recordDate);
					} else if ("C".equals(pushDataRange)) {
						// 推送数据范围：天
						isDateAccord = isDayDateAccord(exPushDataRange, recordDate);
					} else if ("D".equals(pushDataRange)) {
						// 推送数据范围：插件
						isDateAccord = isPluginDateAccord(pushParam, abnormal, exPushRuleId);
					}
				}
			}
		}

		return isAttItemAccord && isDateAccord;
	}

	/**
	 * The plugin range is looked up first by rule id, then by the record's attendance file id
	 * (attfileid, not the version id). Missing either level means no match. The record must lie
	 * within the begin and end days and its exact Date must be in dateList.
	 */
	public static boolean isPluginDateAccord(AbnormalPushParam pushParam, DynamicObject abnormal,
											 long exPushRuleId) {
		boolean isMatch = true;
		// 过滤插件推送数据
		Date recordDate = abnormal.getDate("recorddate");
		long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(abnormal, "attfileid");
		Map<Long, Map<Long, AbnormalPushParam.ExPushDataRange>> pluginDataRangeMap = pushParam
				.getPluginDataRangeMap();
		Map<Long, AbnormalPushParam.ExPushDataRange> exPushDataRangeMap = pluginDataRangeMap.get(exPushRuleId);
		if (WTCCollections.isEmpty(exPushDataRangeMap)) {
			isMatch = false;
		} else {
			AbnormalPushParam.ExPushDataRange exPushDataRange = exPushDataRangeMap.get(attFileBoId);
			if (exPushDataRange == null) {
				isMatch = false;
			} else {
				Date beginDate = exPushDataRange.getBeginDate();
				Date endDate = exPushDataRange.getEndDate();
				if (WTCDateUtils.betweenDay(recordDate, beginDate, endDate)) {
					List<Date> dateList = exPushDataRange.getDateList();
					// List.contains relies on Date.equals, so a recorddate equal in day but
					// different in milliseconds to the listed Date does not match.
					if (!dateList.contains(recordDate)) {
						isMatch = false;
					}
				} else {
					isMatch = false;
				}
			}
		}
		return isMatch;
	}

	/**
	 * 根据按天判断数据日期是否匹配
	 *
	 * @param exPushDataRange
	 * @param recordDate
	 * @return
	 */
	public static boolean isDayDateAccord(AbnormalPushParam.ExPushDataRange exPushDataRange,
			Date recordDate) {
		Date beginDate = exPushDataRange.getBeginDate();
		Date endDate = exPushDataRange.getEndDate();
		boolean isMatch = true;
		// 首先判断是否在时间范围内，如果不在直接返回false,如果在判断周末是否包含，包含直接返回true
		if (WTCDateUtils.betweenDay(recordDate, beginDate, endDate)) {
			LocalDate localDate = WTCDateUtils.toLocalDate(recordDate);
			DayOfWeek dayOfWeek = localDate.getDayOfWeek();
			if (!exPushDataRange.isIncludeSaturday() && DayOfWeek.SATURDAY == dayOfWeek) {
				isMatch = false;
			}
			if (!exPushDataRange.isIncludeSunday() && DayOfWeek.SUNDAY == dayOfWeek) {
				isMatch = false;
			}
		} else {
			isMatch = false;
		}
		return isMatch;
	}

	/**
	 * 根据按周判断数据日期是否匹配
	 *
	 * @param exPushDataRange
	 * @param recordDate
	 * @return
	 */
	public static boolean isWeekDateAccord(AbnormalPushParam.ExPushDataRange exPushDataRange,
			Date recordDate) {
		Date beginDate = exPushDataRange.getBeginDate();
		Date endDate = exPushDataRange.getEndDate();
		if (WTCDateUtils.betweenDay(recordDate, beginDate, endDate)) {
			return true;
		}
		return false;
	}

	/**
	 * 根据按月判断数据日期是否匹配
	 *
	 * @param exPushDataRange
	 * @param recordDate
	 * @return
	 */
	public static boolean isMonthDateAccord(AbnormalPushParam.ExPushDataRange exPushDataRange,
			Date recordDate) {
		Date beginDate = exPushDataRange.getBeginDate();
		Date endDate = exPushDataRange.getEndDate();
		if (WTCDateUtils.betweenDay(recordDate, beginDate, endDate)) {
			return true;
		}
		return false;
	}

	/**
	 * 获取考勤异常记录qFilter
	 *
	 * @param ruleList
	 * @return
	 */
	public static QFilter getExRecordFilter(List<DynamicObject> ruleList) {
		if (WTCCollections.isEmpty(ruleList)) {
			return null;
		}
		final String attItemBoIdProp = "attenditem.boid";
		// 异常项目数据
		List<Long> attItemBoIdList = Lists.newArrayListWithExpectedSize(16);
		for (DynamicObject rule : ruleList) {
			DynamicObjectCollection messageContentEntity = rule.getDynamicObjectCollection("messetentity");
			for (DynamicObject entry : messageContentEntity) {
				// Item ids are collected from every rule without removing duplicates, so an item
				// shared by two rules appears twice in the in list.
				attItemBoIdList.add(entry.getLong(attItemBoIdProp));
			}
		}
		if (attItemBoIdList.isEmpty()) {
			return null;
		}
		QFilter exRecordFilter = new QFilter("attitemid", "in", attItemBoIdList);
		exRecordFilter.and(new QFilter("confirmstatus", "=", "0"));
		exRecordFilter.and(new QFilter("employee", "!=", 0));
		exRecordFilter.and(new QFilter("attfilevid", "!=", 0));
		return exRecordFilter;
	}

	/**
	 * 获取符合条件的规则
	 *
	 * @param execPresetRule
	 * @param execOtherRuleObj 执行规则编码，以逗号为间隔
	 * @return
	 */
	public static List<DynamicObject> getAccordRules(boolean execPresetRule, Object execOtherRuleObj) {
		QFilter presetQFilter = null;
		QFilter otherQFilter = null;
		if (execPresetRule) {
			presetQFilter = new QFilter("issyspreset", "=", true);
		}
		// The argument is cast directly, so it must be a String or null. The split does not trim,
		// so "R1, R2" looks for " R2" with its leading space.
		String execOtherRuleStr = (String) execOtherRuleObj;
		if (HRStringUtils.isNotEmpty(execOtherRuleStr)) {
			String[] execOtherRules = execOtherRuleStr.split(",");
			otherQFilter = new QFilter("number", "in", Lists.newArrayList(execOtherRules));
			otherQFilter.and(new QFilter("status", "=", "C"));
			otherQFilter.and(new QFilter("enable", "=", "1"));
		}
		QFilter queryFilter;
		if (presetQFilter != null) {
			queryFilter = presetQFilter.or(otherQFilter);
		} else {
			queryFilter = otherQFilter;
		}
		return queryFilter == null ? Lists.newArrayList()
				: Lists.newArrayList(ruleServiceHelper.loadDynamicObjectArray(queryFilter.toArray()));
	}

	/**
	 * 生成考勤异常推送
	 *
	 * @return
	 */
	private static Map<DynamicObject, ExRecipientRapidProcess> generateExPushRecord(AbnormalPushParam pushParam, Map<DynamicObject,
	Map<DynamicObject, List<DynamicObject>>> ruleSortMap) {

		final boolean openExPushBlock = !pushParam.isBlockRetry() && !pushParam.isManualPush()
				&& WTTESystemParamQueryUtil.getExPushBlock();

		// ruleSortMap: Key是推送规则，Value是[<信息发送对象，异常记录集合>]

		// 获取员工本人及直接上级的用户id
		Map<String, List<Long>> employeeAllInfo = getEmployeeAllInfo(ruleSortMap);

		// 推送记录 ： 快速处理信息
		Map<DynamicObject, ExRecipientRapidProcess> exPushRecordMap = new HashMap<>(16);

		// ruleSortEntries : Set<Key是推送规则，Value是[<信息发送对象，异常记录集合>]>
		Set<Map.Entry<DynamicObject, Map<DynamicObject, List<DynamicObject>>>> ruleSortEntries = ruleSortMap
				.entrySet();

		Map<DynamicObject, Integer> blockRuleMap = new HashMap<>();

		// 遍历推送规则
		for (Map.Entry<DynamicObject, Map<DynamicObject, List<DynamicObject>>> ruleSortEntry : ruleSortEntries) {
			// 获取推送规则
			DynamicObject rule = ruleSortEntry.getKey();
			// 获取信息发送对象
			Map<DynamicObject, List<DynamicObject>> employeeSortMap = ruleSortEntry.getValue();
			Set<Map.Entry<DynamicObject, List<DynamicObject>>> employeeSortEntries = employeeSortMap.entrySet();

			// Collected per rule first, so that the threshold test sees the rule's full count
			// before anything is committed to the result.
			Map<DynamicObject, ExRecipientRapidProcess> ruleExPushRecordMap = new HashMap<>(16);
			// 遍历员工
			for (Map.Entry<DynamicObject, List<DynamicObject>> employeeSortEntry : employeeSortEntries) {
				// 当前员工对象
				DynamicObject employeeDy = employeeSortEntry.getKey();
				// 当前员工对应的异常记录
				List<DynamicObject> recordList = employeeSortEntry.getValue();
				// Merges the records for each employee of this rule. Keys are freshly created push
				// record objects, so merging never overwrites an earlier entry.
				ruleExPushRecordMap.putAll(emptyExPushRecordAssignment(pushParam, rule, employeeDy, recordList, employeeAllInfo));
			}

			// The count is push records, that is employees multiplied by their recipients, not
			// exception records. With a threshold of 100, a rule producing exactly 100 records is
			// blocked, and none of its records is sent in this run.
			if (openExPushBlock && ruleExPushRecordMap.size() >= WTTESystemParamQueryUtil.getExPushThresholdValue()) {
				blockRuleMap.put(rule, ruleExPushRecordMap.size());
				continue;
			}

			exPushRecordMap.putAll(ruleExPushRecordMap);
		}

		if (openExPushBlock && !HRMapUtils.isEmpty(blockRuleMap)) {
			// Block records and warnings are created for all blocked rules together, once the loop
			// has finished.
			blockExPush(blockRuleMap, WTTESystemParamQueryUtil.getExPushThresholdValue(), pushParam.getScheduleId());
		}
		return exPushRecordMap;
	}

	/**
	 * 为员工的异常记录生成各接收人的推送记录
	 */
	private static Map<DynamicObject, ExRecipientRapidProcess> emptyExPushRecordAssignment(final AbnormalPushParam pushParam,
			DynamicObject rule, DynamicObject employeeDy, List<DynamicObject> recordList, Map<String, List<Long>> employeeAllInfo) {
		Map<DynamicObject, ExRecipientRapidProcess> exPushRecordMap = Maps
				.newHashMapWithExpectedSize(recordList.size());
		// 获取消息推送模板不同推送对象的待推送人
		Set<AbnormalPushInfo> employeeTypeSortList = getEmployeeTypeTpl(rule, employeeDy, employeeAllInfo);
		// 默认接收人 收件消息快速处理默认 wtss
		defaultReceiverRapidProcess(employeeTypeSortList);

		// 获取消息推送模板不同推送对象的待推送人(根据插件处理)
		Set<AbnormalPushInfo> employeeTypeTplByPlugin = getEmployeeTypeTplByPlugin(pushParam, recordList, rule);
		// 自定义接收人 快速处理统一取考勤档案生效日期最晚的插件跳转
		handleCustomRapidProcess(employeeTypeTplByPlugin);

		employeeTypeTplByPlugin.addAll(employeeTypeSortList);
		for (AbnormalPushInfo pushInfo : employeeTypeTplByPlugin) {
			// Returns null when the recipient has no user id or no template, and that recipient is
			// skipped.
			DynamicObject exPushDy = getExPushDy(employeeDy, pushInfo, pushParam);
			if (exPushDy == null) {
				continue;
			}
			// 获取异常记录
			String exRecordMessage = getExRecordMessage(recordList, rule);
			exPushDy.set("exinfo", exRecordMessage);
			exPushRecordMap.put(exPushDy, pushInfo.getProcess());
		}
		return exPushRecordMap;
	}

	/**
	 * 自定义接收人 快速处理统一取考勤档案生效日期最晚的插件跳转
	 *
	 * @param abnormalPushInfos 用于获取用户id,考勤档案生效日期,插件快速处理的相关属性
	 */
	private static void handleCustomRapidProcess(Set<AbnormalPushInfo> abnormalPushInfos) {

		// K:用户,V:插件快速跳转处理
		Map<String, ExRecipientRapidProcess> userAndRapid = Maps.newHashMapWithExpectedSize(abnormalPushInfos.size());

		// 以最小日期作为比较起点
		Date latestStartDate = WTCDateUtils.getMinEndDate();

		for (AbnormalPushInfo abnormalPushInfo : abnormalPushInfos) {
			DynamicObject attFileBoDy = abnormalPushInfo.getAttFileBoDy();
			if (attFileBoDy == null) {
				continue;
			}
			Date attFileEffect = attFileBoDy.getDate("startdate");
			if (attFileEffect == null) {
				continue;
			}
			// 只有生效日期更晚时才更新
			if (!attFileEffect.after(latestStartDate)) {
				continue;
			}
			userAndRapid.put(abnormalPushInfo.getUserId(), abnormalPushInfo.getProcess());
			latestStartDate = attFileEffect;
		}

		// 按用户id覆盖快速跳转信息
		for (AbnormalPushInfo abnormalPushInfo : abnormalPushInfos) {
			ExRecipientRapidProcess exRecipientRapidProcess = userAndRapid.get(abnormalPushInfo.getUserId());
			if (exRecipientRapidProcess != null) {
				abnormalPushInfo.setProcess(exRecipientRapidProcess);
			}
		}
	}

	private static DynamicObject getExPushDy(DynamicObject employeeDy, AbnormalPushInfo pushInfo,
			final AbnormalPushParam pushParam) {
		// The title is set before the recipient check, but the object is discarded when that check
		// returns null.
		DynamicObject exPushRecord = exPushRecordServiceHelper.generateEmptyDynamicObject();
		String exMessageTitle = pushParam.getExMessageTitle(employeeDy.getString("name"));
		exPushRecord.set("name", exMessageTitle);
		if (pushInfo.getUserId() == null || pushInfo.getMessageTmpId() == null) {
			if (LOG.isDebugEnabled()) {
				LOG.debug(
						"AbnormalPushService.emptyExPushRecordAssignment next.getUserId() == null?{} || next.getMessageTmpId() == null:{})",
						pushInfo.getUserId() == null, pushInfo.getMessageTmpId() == null);
			}
			return null;
		}

		exPushRecord.set("rectype", pushInfo.getType());
		// The user id was stored as a string and is parsed back here. A non-numeric value would
		// throw NumberFormatException.
		long userId = Long.parseLong(pushInfo.getUserId());
		exPushRecord.set("receiver", userId);

		// 消息编号
		generateOneCodeRule("number", "wtte_expushrecord", exPushRecord);
		exPushRecord.set("msgtemplate", pushInfo.getMessageTemplate());

		// 状态
		exPushRecord.set("pushstatus", "0");
		if (pushParam.isManualPush()) {
			// A manual push records the operator as "name-number". A scheduled push uses the
			// system's multilingual string instead.
			exPushRecord.set("bizcreator", pushParam.getCurrentUserName() + "-" + pushParam.getCurrentUserNumber());
		} else {
			exPushRecord.set("bizcreator", pushParam.getSystemMultiString());
		}
		// 推送时间
		exPushRecord.set("pushtime", new Date());
		return exPushRecord;
	}

	/**
	 * 员工本人类型的接收人设置默认快速处理跳转
	 *
	 * @param employeeTypeSortList 推送信息集合
	 */
	private static void defaultReceiverRapidProcess(Set<AbnormalPushInfo> employeeTypeSortList) {
		// Only type A (the employee) is given the fixed wtss/wtss_pcpersonhome process. Type B
		// entries keep whatever process they had, which is null for entries built by
		// getEmployeeTypeByDirect, so sendMessage adds no links for them.
		employeeTypeSortList.forEach(data -> {
			// 只针对个人类型，才设置默认快速处理
			if (HRStringUtils.equals(data.getType(), "A")) {
				ExRecipientRapidProcess exRecipientRapidProcess = ExRecipientRapidProcess
						.buildFormParamView("wtss", "wtss_pcpersonhome");
				data.setProcess(exRecipientRapidProcess);
			}

		});
	}

	/**
	 * 获取当前员工的消息模板的待接收人
	 * 
	 * @param rule       推送规则
	 * @param employeeDy 员工
	 * @return
	 */
	private static Set<AbnormalPushInfo> getEmployeeTypeTpl(DynamicObject rule, DynamicObject employeeDy,
			Map<String, List<Long>> employeeAllInfo) {
		// Each push entry's recipient field is a comma-separated list of codes. A adds the
		// employee's own user and B adds the direct superiors. C is ignored here and handled by
		// getEmployeeTypeTplByPlugin.
		DynamicObjectCollection pushEntity = rule.getDynamicObjectCollection("pussetentity");

		// <待推送人类型，用户ids>
		Set<AbnormalPushInfo> employeeTypeSortList = new HashSet<>(16);
		// 遍历推送模板
		for (DynamicObject entry : pushEntity) {
			String employeeTypeStr = entry.getString("recipient");
			String[] employeeTypes = employeeTypeStr.split(",");
			// 遍历待推送人类型
			for (String employeeType : employeeTypes) {
				if ("A".equals(employeeType)) {
					// Keys are the employee id followed by the type, so employee 1001 is looked up
					// as "1001A". Only the first user id is used. An empty or missing list yields
					// no recipient.
					List<Long> userIdList = employeeAllInfo.get(employeeDy.getLong("id") + "A");
					if (userIdList == null || userIdList.size() == 0) {
						continue;
					}
					AbnormalPushInfo info = new AbnormalPushInfo();
					info.setType("A");
					info.setMessageTemplate(entry.getDynamicObject("msgtemplate"));
					info.setUserId(userIdList.get(0) + "");
					employeeTypeSortList.add(info);
				} else if ("B".equals(employeeType)) {
					employeeTypeSortList.addAll(getEmployeeTypeByDirect(entry, employeeDy, employeeAllInfo));
				}
			}
		}
		return employeeTypeSortList;
	}

	/**
	 * 获取当前员工的直接上级
	 * 
	 * @param entry
	 * @param employeeDy
	 * @param employeeAllInfo
	 * @return
	 */
	private static Set<AbnormalPushInfo> getEmployeeTypeByDirect(DynamicObject entry, DynamicObject employeeDy,
			Map<String, List<Long>> employeeAllInfo) {
		// Returns one entry per superior user under the key employee id + "B". A missing key
		// returns an immutable empty set, which the caller only passes to addAll.
		List<Long> userIdList = employeeAllInfo.get(employeeDy.getLong("id") + "B");
		if (userIdList == null) {
			return Collections.emptySet();
		}
		Set<AbnormalPushInfo> result = new HashSet<>(16);
		for (Long userId : userIdList) {
			AbnormalPushInfo info = new AbnormalPushInfo();
			info.setType("B");
			info.setMessageTemplate(entry.getDynamicObject("msgtemplate"));
			info.setUserId(userId + "");
			result.add(info);
		}
		return result;
	}

	/**
	 * 自定义接收人
	 *
	 * @param pushParam
	 * @param exRecordList 考勤异常记录
	 * @param rule         推送规则
	 * @return
	 */
	private static Set<AbnormalPushInfo> getEmployeeTypeTplByPlugin(final AbnormalPushParam pushParam,
			List<DynamicObject> exRecordList,
			DynamicObject rule) {
		// Returns a modifiable empty set because emptyExPushRecordAssignment adds the standard
		// recipients into the returned set.
		if (CollectionUtils.isEmpty(exRecordList)) {
			return WTCCollections.modifiableEmptySet();
		}
		DynamicObjectCollection pushEntity = rule.getDynamicObjectCollection("pussetentity");
		List<DynamicObject> pushEntityByPlugins = new ArrayList<>(pushEntity.size());
		for (DynamicObject entry : pushEntity) {
			if (!isPlugin(entry)) {
				continue;
			}
			pushEntityByPlugins.add(entry);
		}
		if (WTCCollections.isEmpty(pushEntityByPlugins)) {
			return WTCCollections.modifiableEmptySet();
		}

		// Records are reduced to distinct attendance file objects, keyed by the file object's id.
		// This means each file calls each plugin only once, however many exception records it has.
		// pushParam returns null for files not valid under this rule, and those files are dropped.
		final long pushRuleId = rule.getLong("id");
		Set<AbnormalPushInfo> result = Sets.newHashSetWithExpectedSize(exRecordList.size());
		// 去除没有生效的考勤档案
		Map<Long, DynamicObject> attFileBoIdMap = Maps.newHashMapWithExpectedSize(exRecordList.size());

		// 根据考勤档案bo获取规则下的考勤档案
		for (DynamicObject exRecordDy : exRecordList) {
			long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(exRecordDy, "attfileid");
			DynamicObject attFileBoDy = pushParam.getAttFileBoDy(pushRuleId, attFileBoId);
			if (attFileBoDy == null) {
				continue;
			}
			attFileBoIdMap.put(attFileBoDy.getLong("id"), attFileBoDy);
		}

		// 遍历按照插件推送的推送模板
		for (DynamicObject entry : pushEntityByPlugins) {
			result.addAll(getEmployeeTypeTplByPluginEntry(attFileBoIdMap, entry, rule));
		}
		return result;
	}

	/**
	 * Calls the entry's plugin once per attendance file. Each resulting recipient is stamped with
	 * that file's id and object, which handleCustomRapidProcess later reads for startdate.
	 */
	private static Set<AbnormalPushInfo> getEmployeeTypeTplByPluginEntry(Map<Long, DynamicObject> attFileBoIdAndDy,
			DynamicObject entry, DynamicObject rule) {
		if (attFileBoIdAndDy == null) {
			return Collections.emptySet();
		}
		Set<AbnormalPushInfo> result = Sets.newHashSetWithExpectedSize(attFileBoIdAndDy.size());
		// 遍历每个考勤档案
		for (Map.Entry<Long, DynamicObject> attFileBoEntry : attFileBoIdAndDy.entrySet()) {
			// 调用接收插件获取接收人
			ExRecipientInfo infoByPlugin = getInfoByPlugin(rule, attFileBoEntry.getValue(), entry);

			// 消息推送模板
			DynamicObject infoTmpDy = entry.getDynamicObject("msgtemplate");
			List<AbnormalPushInfo> abnormalPushInfos = genTplByPluginResult(infoByPlugin, infoTmpDy);
			for (AbnormalPushInfo abnormalPushInfo : abnormalPushInfos) {
				abnormalPushInfo.setAttFileBoId(attFileBoEntry.getKey());
				abnormalPushInfo.setAttFileBoDy(attFileBoEntry.getValue());
			}
			result.addAll(abnormalPushInfos);
		}
		return result;
	}

	/**
	 *
	 * @param infoByPlugin 接收插件的结果信息
	 * @param infoTmpDy 规则中配置的消息模板
	 * @return
	 */
	private static List<AbnormalPushInfo> genTplByPluginResult(ExRecipientInfo infoByPlugin, DynamicObject infoTmpDy) {
		// Converts the plugin's user-to-process map into type C recipients that all use the
		// entry's template. A null result or an empty map gives no recipients.
		if (infoByPlugin == null) {
			return Collections.emptyList();
		}

		Map<Long, ExRecipientRapidProcess> userAndRapidProcess = infoByPlugin.getUserAndRapidProcess();
		if (userAndRapidProcess == null || userAndRapidProcess.size() == 0) {
			return Collections.emptyList();
		}

		// 遍历结果，转换为推送信息
		List<AbnormalPushInfo> tplInfo = Lists.newArrayListWithExpectedSize(userAndRapidProcess.size());

		// 规则KEY:用户id,V:快捷跳转信息
		Iterator<Map.Entry<Long, ExRecipientRapidProcess>> iterator = userAndRapidProcess.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Long, ExRecipientRapidProcess> next = iterator.next();
			AbnormalPushInfo info = new AbnormalPushInfo();
			info.setType("C");
			info.setUserId(next.getKey() + "");
			info.setMessageTemplate(infoTmpDy);
			info.setProcess(next.getValue());
			tplInfo.add(info);
		}
		return tplInfo;
	}



	/**
	 * True when the comma-separated recipient codes include C.
	 */
	private static boolean isPlugin(DynamicObject entry) {

		String employeeTypeStr = entry.getString("recipient");
		String[] employeeTypes = employeeTypeStr.split(",");
		for (String employeeType : employeeTypes) {
			if ("C".equals(employeeType)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取插件信息
	 *
	 * @param rule
	 * @param attFileBo
	 * @param entry
	 * @return
	 */
	private static ExRecipientInfo getInfoByPlugin(DynamicObject rule, DynamicObject attFileBo, DynamicObject entry) {
		// 插件
		DynamicObject pluginDy = entry.getDynamicObject("recipientplugin");
		if (pluginDy == null) {
			return null;
		}
		// 全类路径
		String pluginFullPath = pluginDy.getString("classpath");
		try {
			Class calzz = Class.forName(pluginFullPath);
			Object plugin = calzz.newInstance();
			// A class that does not implement ExPushRecipientService raises KDBizException naming
			// the rule and template. This exception is not one of the caught types below, so it
			// propagates unchanged.
			if (!(plugin instanceof ExPushRecipientService)) {
				throw new KDBizException(MessageFormat.format(
						ResManager.loadKDString("插件继承未符合规范，规则为{0},模板为{1}。", "AbnormalPushService_4",
								"wtc-wtte-business", new Object[0]),
						rule.getLocaleString("name"), entry.getLocaleString("msgtemplate.name")));
			}
			ExPushRecipientService service = (ExPushRecipientService) plugin;
			ExRecipientReq exRecipientReq = new ExRecipientReq();
			exRecipientReq.setExPushRuleDy(rule);
			exRecipientReq.setAttFileBoDy(attFileBo);
			return service.getPushInfo(exRecipientReq);
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
			// Loading or instantiation failures are logged with the class path and rethrown as
			// KDBizException. A single faulty plugin therefore stops the whole push run.
			LOG.warn("AbnormalPushService_getInfoByPlugin  ClassNotFoundException,class patch = {}", pluginFullPath, e);
			throw new KDBizException(MessageFormat.format(
					ResManager.loadKDString("无法处理该插件,规则为{0},模板为{1}。", "AbnormalPushService_3", "wtc-wtte-business",
							new Object[0]),
					rule.getLocaleString("name"), entry.getLocaleString("msgtemplate.name")));
		}
	}

	/**
	 * 获取考勤异常消息。 一天中有多次相同的异常则以“异常名称（次数）”，多个异常以分号间隔
	 * yyyy-MM-dd：异常1（次数）；异常2；异常3（次数）
	 *
	 * @param recordList 异常记录
	 * @param rule       异常规则
	 * @return
	 */
	private static String getExRecordMessage(List<DynamicObject> recordList, DynamicObject rule) {
		StringBuilder exRecordMsg = new StringBuilder();
		Map<Date, Map<String, String>> exRecordSortMap = new HashMap<>(16);
		// 多次相同异常签名次数Map
		Map<String, Integer> countTimes = Maps.newHashMapWithExpectedSize(recordList.size());
		for (DynamicObject record : recordList) {
			Date recordDate = record.getDate("recorddate");
			Map<String, String> exRecordStr = exRecordSortMap.computeIfAbsent(recordDate, key -> new HashMap<>(16));
			long attItemBoId = WTCDynamicObjectUtils.getBaseDataId(record, "attitemid");
			// If an item matches several message-content entries, the count rises once per
			// matching entry and the first entry's text is kept.
			DynamicObjectCollection messageContentEntity = rule.getDynamicObjectCollection("messetentity");
			for (DynamicObject entry : messageContentEntity) {
				if (attItemBoId == entry.getLong("attenditem.boid")) {
					String sign = genSignatureCode("", recordDate, attItemBoId);
					String messageContent = entry.getLocaleString("mescontent").getLocaleValue();
					// A count of zero means this day-and-item signature has not been seen yet, so
					// only the first occurrence's text is stored.
					Integer num = countTimes.computeIfAbsent(sign, key -> 0);
					if (num == 0) {
						exRecordStr.put(sign, messageContent);
					}
					countTimes.put(sign, ++num);
				}
			}
			exRecordSortMap.put(recordDate, exRecordStr);
		}

		Map<Date, String> resultMap = new LinkedHashMap<>(16);
		// 一天中多个相同异常间隔处理
		Map<Date, String> dateStringMap = handleOneDayAndAttItemTimes(exRecordSortMap, countTimes);
		// 对map按照日期排序
		dateStringMap.entrySet().stream().sorted(Collections.reverseOrder(Map.Entry.comparingByKey()))
				.forEachOrdered(param -> {
					// 使用put添加到linkedhashMap
					resultMap.put(param.getKey(), param.getValue());
				});
		// 拼接消息
		Set<Map.Entry<Date, String>> resultEntries = resultMap.entrySet();
		for (Map.Entry<Date, String> resultEntry : resultEntries) {
			Date exRecordDate = resultEntry.getKey();
			String exRecordDateStr = DateUtils.formatDate(exRecordDate, "yyyy-MM-dd");
			String exRecordStr = resultEntry.getValue();
			exRecordMsg.append(exRecordDateStr).append('：').append(exRecordStr).append('\n');
		}
		return exRecordMsg.toString();
	}

	/**
	 * 一天中出现相同签名的异常，拼接异常名称（次数）
	 *
	 * @param messageContent 相同异常签名（异常天，运算维度，异常项目id）：异常项目名称
	 * @param countTimes     相同异常签名：相同间隔个数
	 * @return
	 */
	private static Map<Date, String> handleOneDayAndAttItemTimes(Map<Date, Map<String, String>> messageContent,
			Map<String, Integer> countTimes) {
		if (messageContent == null) {
			return Collections.emptyMap();
		}
		Map<Date, String> result = Maps.newHashMapWithExpectedSize(messageContent.size());

		// 获取每一天的异常信息
		for (Map.Entry<Date, Map<String, String>> entryInfo : messageContent.entrySet()) {
			// 拼接String
			Map<String, String> singAndVal = entryInfo.getValue();
			List<String> infoInOneDay = Lists.newArrayListWithExpectedSize(singAndVal.size());

			for (Map.Entry<String, String> signAndMsg : singAndVal.entrySet()) {
				String sign = signAndMsg.getKey();
				String message = signAndMsg.getValue();
				// Every signature stored for a day also has a count in countTimes, because
				// getExRecordMessage adds both in the same step, so the unboxing here finds a
				// value.
				int time = countTimes.get(sign);
				if (time > 1) {
					message += MessageFormat.format(
							ResManager.loadKDString("（{0}次）", "AbnormalPushService_5", "wtc-wtte-business", new Object[0]),
							time);
				}
				infoInOneDay.add(message);
			}
			result.put(entryInfo.getKey(), String.join(WTCSymbolMultiLanguageUtil.getSemicolonSymbol(), infoInOneDay));
		}

		return result;
	}

	/**
	 * 生成考勤异常推送单据编号
	 *
	 * @param numberKey
	 * @param entityId
	 * @param dynamicObject
	 */
	private static void generateOneCodeRule(final String numberKey, final String entityId,
			final DynamicObject dynamicObject) {

		Assert.notNull(entityId, "entityId");
		Assert.notNull(dynamicObject, "dynamicObject");
		Assert.notNull(numberKey, "numberKey");

		String number = CodeRuleServiceHelper.getNumber(entityId, BusinessDataServiceHelper.newDynamicObject(entityId),
				null);
		Assert.hasText(number, "please configure rules on the platform");
		dynamicObject.set(numberKey, number);
	}

	/**
	 * 发送消息
	 *
	 * @param exPushRecordProcessList
	 */
	private static void sendMessage(final List<Map.Entry<DynamicObject, ExRecipientRapidProcess>> exPushRecordProcessList, final boolean isManualPush) {

		if (WTCCollections.isEmpty(exPushRecordProcessList)) {
			return;
		}

		// Receivers are checked against bos_user in one query. Ids with no user row are dropped
		// from the set, and their records are marked "2" below.
		Set<Long> sysUserIds = exPushRecordProcessList.stream()
				.map(item -> item.getKey().getLong("receiver"))
				.collect(Collectors.toSet());

		HRBaseServiceHelper sysUser = new HRBaseServiceHelper("bos_user");
		DynamicObject[] userDataArr = sysUser.query("id", new QFilter[] {new QFilter("id", "in", sysUserIds)});
		sysUserIds = Arrays.stream(userDataArr)
				.map(item -> item.getLong("id"))
				.collect(Collectors.toSet());

		long[] ids = ID.genLongIds(exPushRecordProcessList.size());
		List<MessageInfo> messageInfos = Lists.newArrayListWithExpectedSize(exPushRecordProcessList.size());
		List<DynamicObject> exPushRecordList = new ArrayList<>(exPushRecordProcessList.size());

		final String systemTitle = ResManager.loadKDString("系统", "AbnormalPushService_1", "wtc-wtte-business", new Object[0]);
		final String messageTag = ResManager.loadKDString("考勤异常", "AbnormalPushService_2", "wtc-wtte-business", new Object[0]);

		for (int index = 0; index < exPushRecordProcessList.size(); index++) {
			Map.Entry<DynamicObject, ExRecipientRapidProcess> exPushRecordProcess = exPushRecordProcessList.get(index);
			long exPushRecordId = ids[index];
			DynamicObject exPushRecord = exPushRecordProcess.getKey();
			exPushRecord.set("id", exPushRecordId);
			ExRecipientRapidProcess process = exPushRecordProcess.getValue();

			MessageInfo message = new MessageInfo();
			message.setType("message");
			String msgChannel = exPushRecord.getString("msgtemplate.msgchannel");
			message.setNotifyType(msgChannel);

			// The mcenter channel sets status "1". The receiver check comes after it, so a missing
			// or zero receiver overrides this with "2".
			if (HRStringUtils.equals("mcenter", msgChannel)) {
				exPushRecord.set("pushstatus", "1");
			}

			long receiverId = WTCDynamicObjectUtils.getBaseDataId(exPushRecord, "receiver");

			if (receiverId == 0 || !sysUserIds.contains(receiverId)) {
				exPushRecord.set("pushstatus", "2");
			}

			message.setEntityNumber("wtte_expushrecord");
			message.setTemplateNumber(exPushRecord.getString("msgtemplate.number"));

			message.setBizDataId(exPushRecordId);
			List<Long> userIds = new ArrayList<>(10);
			userIds.add(receiverId);
			message.setUserIds(userIds);
			// Only a manual push sets a sender id, taken from the current user.
			if (isManualPush) {
				message.setSenderId(UserServiceHelper.getCurrentUserId());
			}
			message.setTag(messageTag);
			// Links are added only when a rapid process exists. The mobile link never depends on
			// the process.
			if (process != null) {
				// PC端链接
				message.setContentUrl(buildRapidProcessUrl(process));
				// 移动端链接
				message.setMobContentUrl(buildRapidProcessMobUrl());
			}
			message.setId(exPushRecordId);
			String messageTitle = exPushRecord.getString("name");
			message.setContent(messageTitle);
			message.setMessageTitle(new LocaleString(messageTitle));
			message.setMessageSenderName(new LocaleString(systemTitle));
			messageInfos.add(message);
			exPushRecordList.add(exPushRecord);
		}
		// 操作考勤异常推送记录表数据入库，记录不能被消息发送停止
		exPushRecordServiceHelper.save(exPushRecordList.toArray(new DynamicObject[0]));
		if (WTCCollections.isEmpty(messageInfos)) {
			return;
		}
		// Reloaded by the generated ids so that the status and msgid updates below apply to the
		// stored rows.
		DynamicObject[] exPushRecords = exPushRecordServiceHelper
				.loadDynamicObjectArray(new QFilter("id", "in", ids).toArray());

		// 执行消息发送
		Map<String, Object> resultMap = MessageCenterServiceHelper.batchSendMessages(messageInfos);
		// When the batch result's success entry is Boolean.FALSE, every record of the batch is
		// marked "2" and saved. The call then throws with the returned description, so the caller
		// sees the failure after the records are already stored.
		if (Boolean.FALSE == resultMap.get("success")) {
			for (DynamicObject exPushRecord : exPushRecords) {
				exPushRecord.set("pushstatus", "2");
			}
			exPushRecordServiceHelper.update(exPushRecords);
			throw new KDBizException(resultMap.get("description").toString());
		}
		for (DynamicObject exPushRecord : exPushRecords) {
			long exPushRecordId = exPushRecord.getLong("id");
			exPushRecord.set("msgid", exPushRecordId);
		}
		exPushRecordServiceHelper.update(exPushRecords);

	}

	/**
	 * 快速处理跳转PC端链接
	 *
	 * @param process
	 * @return
	 */
	private static String buildRapidProcessUrl(ExRecipientRapidProcess process) {
		Map<String, String> params = new HashMap<>(16);
		params.put("formId", "wtbs_rapidprocess");
		params.put("type", "base");
		params.put("openStyle", "modal");
		params.put("appName", process.getAppName());
		params.put("entityNumber", process.getEntityNumber());
		return MessageUrlBuilderUtils.getUrl(params, false);
	}

	/**
	 * 快速处理跳转移动端链接
	 *
	 * @return
	 */
	private static String buildRapidProcessMobUrl() {
		Map<String, String> params = new HashMap<>(16);
		params.put("form", "wtss_mobilehomepage");
		return MessageUrlBuilderUtils.getUrl(params, true);
	}

	/**
	 * 根据消息id查询消息详情
	 *
	 * @param msgId
	 * @return
	 */
	public static Optional<DynamicObject> getMsgDetailContent(long msgId) {
		HRBaseServiceHelper msgServiceHelper = new HRBaseServiceHelper("wf_msg_message");
		DynamicObject msgDetail = msgServiceHelper.loadDynamicObject(new QFilter("id", "=", msgId));
		return Optional.ofNullable(msgDetail);
	}

	/**
	 * 查询需要推送的员工的待推送人
	 *
	 * @param ruleSortMap 待发送的信息
	 * @return key为员工id加类型（A本人、B直接上级），value为用户ids
	 */
	private static Map<String, List<Long>> getEmployeeAllInfo(
			Map<DynamicObject, Map<DynamicObject, List<DynamicObject>>> ruleSortMap) {
		Map<String, List<Long>> employeeAllInfoMap = new HashMap<>(16);
		// 获取所有的待接收人
		Set<Long> employeeIdSet = getEmployeeIdList(ruleSortMap);
		Set<Long> allEmployeeIdList = Sets.newHashSet(employeeIdSet);
		// 通过待接收人id查询直接上级
		Map<Long, List<DirectSuperiorDto>> directSuperiorMap = WTCEmployeeQuerySupport.queryDirectSuperior(employeeIdSet,
				new Date());

		Set<Long> directSuperiorEmployeeIds = Sets.newHashSetWithExpectedSize(directSuperiorMap.size());
		if (WTCCollections.isNotEmpty(directSuperiorMap)) {
			directSuperiorMap.forEach((employeeId, directSuperiorList) -> {
				if (WTCCollections.isNotEmpty(directSuperiorList)) {
					for (DirectSuperiorDto directSuperior : directSuperiorList) {
						directSuperiorEmployeeIds.add(directSuperior.getEmployeeId());
					}
				}
			});
		}
		// Employees and their superiors are mapped to user ids in a single query.
		allEmployeeIdList.addAll(directSuperiorEmployeeIds);
		// 查询所有的用户Id和员工Id
		Map<Long, Long> employeeIdSysUseMap = WTCEmployeeQuerySupport
				.queryUserIdMapByEmployeeBoIds(allEmployeeIdList);
		// 遍历待推送人
		for (Long employeeId : employeeIdSet) {
			List<Long> userIdList = new ArrayList<>(10);
			Long userId = employeeIdSysUseMap.get(employeeId);
			if (userId != null) {
				userIdList.add(userId);
			}
			employeeAllInfoMap.put(employeeId + "A", userIdList);
		}

		if (WTCCollections.isNotEmpty(directSuperiorMap)) {
			directSuperiorMap.forEach((employeeId, directSuperiorList) -> {
				String key = employeeId + "B";
				if (WTCCollections.isNotEmpty(directSuperiorList)) {
					for (DirectSuperiorDto directSuperior : directSuperiorList) {
						Long superiorEmployeeId = directSuperior.getEmployeeId();
						Long superiorUserId = employeeIdSysUseMap.get(superiorEmployeeId);
						if (superiorUserId != null) {
							List<Long> superiorUserIdList = employeeAllInfoMap.computeIfAbsent(key,
									item -> new ArrayList<>(10));
							superiorUserIdList.add(superiorUserId);
						}
					}
				}
			});
		}
		return employeeAllInfoMap;
	}

	/**
	 * 获取所有的待接收人,去重
	 * 
	 * @param ruleSortMap
	 * @return
	 */
	private static Set<Long> getEmployeeIdList(Map<DynamicObject, Map<DynamicObject, List<DynamicObject>>> ruleSortMap) {
		Set<Long> employeeIdSet = Sets.newHashSetWithExpectedSize(ruleSortMap.size());
		Set<Map.Entry<DynamicObject, Map<DynamicObject, List<DynamicObject>>>> ruleSortEntries = ruleSortMap
				.entrySet();
		for (Map.Entry<DynamicObject, Map<DynamicObject, List<DynamicObject>>> ruleSortEntry : ruleSortEntries) {
			Map<DynamicObject, List<DynamicObject>> employeeSortMap = ruleSortEntry.getValue();
			Set<Map.Entry<DynamicObject, List<DynamicObject>>> employeeSortEntries = employeeSortMap.entrySet();
			for (Map.Entry<DynamicObject, List<DynamicObject>> employeeSortEntry : employeeSortEntries) {
				DynamicObject employeeDy = employeeSortEntry.getKey();
				employeeIdSet.add(employeeDy.getLong("id"));
			}
		}
		return employeeIdSet;
	}

	/**
	 * 生成一条考勤异常推送记录的签名 运算维度唯一标识
	 * 
	 * @param sendDimension        运算维度
	 * @param date                 考勤异常记录的日期
	 * @param exAttItemBoId        考勤异常记录的异常项目
	 * @return 一条考勤异常推送记录的签名（异常天，运算维度，异常项目）
	 */
	private static String genSignatureCode(String sendDimension, Date date, long exAttItemBoId) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String recordDateStr = dateFormat.format(date);
		return recordDateStr + sendDimension + exAttItemBoId;
	}

	/**
	 * Creates one block record per blocked rule and notification user. For example, 2 rules and 3
	 * users give 6 records and 2 task ids, with all users of a rule sharing that rule's task id.
	 * It does nothing when no notification users or no notice template are configured.
	 */
	private static void blockExPush(Map<DynamicObject, Integer> ruleMap, Integer thresholdValue, Long scheduleId) {
		// Atomic counters serve as index cursors because the lambda below cannot reassign local
		// ints.
		AtomicInteger taskIdIndex = new AtomicInteger(0);
		AtomicInteger fidIndex = new AtomicInteger(0);
		List<Long> userIds = WTTESystemParamQueryUtil.getExPushBlockingNotification();
		Map<String, Object> msgTmp = WTTESystemParamQueryUtil.getExPushBlockNoticeTpl();
		if (WTCCollections.isEmpty(userIds) || msgTmp == null) {
			return;
		}
		// 每条规则得到一个任务ID
		long[] ids = ID.genLongIds(ruleMap.size() * userIds.size());
		long[] taskIds = ID.genLongIds(ruleMap.size());
		List<DynamicObject> blockRecords = new ArrayList<>(ruleMap.size());
		ruleMap.entrySet().iterator().forEachRemaining(e -> {
			long taskId = taskIds[taskIdIndex.getAndAdd(1)];
			Integer blockSize = e.getValue();
			DynamicObject rule = e.getKey();
			for (Long userId : userIds) {
				DynamicObject dy = generateBlockRecord(rule, thresholdValue, scheduleId);
				dy.set("taskid", taskId);
				dy.set("blocksize", blockSize);
				dy.set("receiver", userId);
				long fid = ids[fidIndex.getAndAdd(1)];
				dy.set("id", fid);
				blockRecords.add(dy);
			}
		});
		// Saved before any message is sent, so the message's business data id already refers to a
		// stored row.
		exPushBlockRecordServiceHelper.save(blockRecords.toArray(new DynamicObject[0]));
		String msgChannel = String.valueOf(msgTmp.get("msgchannel"));
		for (DynamicObject dy : blockRecords) {
			MessageInfo message = new MessageInfo();
			message.setType("warning");
			message.setNotifyType(msgChannel);
			message.setEntityNumber("wtte_epblockrecord");
			message.setTemplateNumber(String.valueOf(msgTmp.get("number")));
			message.setBizDataId(dy.getLong("id"));
			message.setUserIds(Collections.singletonList(dy.getLong("receiver")));
			message.setTitle(ResManager.loadKDString("考勤异常推送阻断预警。", "AbnormalPushService_7", "wtc-wtte-business", new Object[0]));
			message.setContentUrl(buildBlockRapidProcessUrl(dy.getLong("id")));
			if (HRStringUtils.equals("mcenter", msgChannel)) {
				dy.set("pushstatus", "1");
			}
			// Each warning is sent on its own. msgid is set only when a non-zero id comes back.
			// Status and msgid reach storage through the second save.
			long msgId = MessageCenterServiceHelper.sendMessage(message);
			if (0L != msgId) {
				dy.set("msgid", msgId);
			}
		}
		exPushBlockRecordServiceHelper.save(blockRecords.toArray(new DynamicObject[0]));
	}

	/**
	 * Every new block record starts with status "0" and retry "0", and records the threshold and
	 * schedule id. The block date range is copied from the rule.
	 */
	private static DynamicObject generateBlockRecord(DynamicObject rule, Integer thresholdValue, Long scheduleId) {
		DynamicObject exPushBlockRecord = exPushBlockRecordServiceHelper.generateEmptyDynamicObject();
		exPushBlockRecord.set("expushruleid", rule.getLong("id"));
		exPushBlockRecord.set("pushstatus", "0");
		exPushBlockRecord.set("retry", "0");
		exPushBlockRecord.set("thresholdvalue", thresholdValue);
		exPushBlockRecord.set("scheduleid", scheduleId);
		setBlockExDate(rule, exPushBlockRecord);
		return exPushBlockRecord;
	}

	/**
	 * Code D stores only the rule's datarange id and the code, with no dates or display text. A, B
	 * and C store the computed begin and end days and a display string. Code C also stores the
	 * weekend flags, and when a flag is set the localized suffix is added after the end date. For
	 * example, Saturday included and Sunday excluded fill the suffix with only the Saturday text.
	 */
	private static void setBlockExDate(DynamicObject rule, DynamicObject exPushBlockRecord) {
		String pushDataRange = rule.getString("pushdatarange");
		if ("D".equals(pushDataRange)) {
			exPushBlockRecord.set("datarange", rule.getLong("datarange.id"));
			exPushBlockRecord.set("pushdatarange", pushDataRange);
			return;
		}
		Date begin = null;
		Date end = null;
		boolean includeSat = false;
		boolean includeSun = false;
		if ("A".equals(pushDataRange)) {
			begin = getBlockExByMonth(rule, true);
			end = getBlockExByMonth(rule, false);
		} else if ("B".equals(pushDataRange)) {
			begin = getBlockExByWeek(rule, true);
			end = getBlockExByWeek(rule, false);
		} else if ("C".equals(pushDataRange)) {
			begin = getBlockExByDay(rule, true);
			end = getBlockExByDay(rule, false);
			includeSat = rule.getBoolean("includesat");
			exPushBlockRecord.set("includesat", includeSat);
			includeSun = rule.getBoolean("includesun");
			exPushBlockRecord.set("includesun", includeSun);
		}
		exPushBlockRecord.set("exblockbegindate", begin);
		exPushBlockRecord.set("exblockenddate", end);
		String dateRangeStr = ResManager.loadKDString("{0}到{1}",
				"AbnormalPushService_8", "wtc-wtte-business", new Object[0]);
		String beginDateStr = WTCDateUtils.date2Str(begin, "yyyy-MM-dd");
		String endDateStr = WTCDateUtils.date2Str(end, "yyyy-MM-dd");
		if (includeSat || includeSun) {
			String includeStr = ResManager.loadKDString("（含周{0}{1}）",
					"AbnormalPushService_9", "wtc-wtte-business", new Object[0]);
			String includeSatStr = includeSat
					? ResManager.loadKDString("六", "AbnormalPushService_10", "wtc-wtte-business", new Object[0])
					: "";
			String includeSatSun = includeSun
					? ResManager.loadKDString("日", "AbnormalPushService_11", "wtc-wtte-business", new Object[0])
					: "";
			endDateStr += MessageFormat.format(includeStr, includeSatStr, includeSatSun);
		}
		exPushBlockRecord.set("daterangestr", MessageFormat.format(dateRangeStr, beginDateStr, endDateStr));
		exPushBlockRecord.set("pushdatarange", pushDataRange);
	}

	/**
	 * Walks back from today, adding one to stepDays for each Saturday or Sunday whose flag is off.
	 * The loop bound grows as it runs, so the window stretches over the excluded days. Example:
	 * stepDays 3, includeDay true, both weekend flags off, today Monday. The walk visits Mon, Sun,
	 * Sat, Fri and Thu, ending with stepDays 5, so the range runs from Thursday to Monday.
	 */
	private static Date getBlockExByDay(DynamicObject rule, boolean begin) {
		Date ret = null;

		Calendar dayCalendar = Calendar.getInstance();

		Calendar startCalendar = Calendar.getInstance();
		Calendar endCalendar = Calendar.getInstance();

		int stepDays = rule.getInt("stepdays");
		boolean includeDay = rule.getBoolean("includeday");
		boolean includeSat = rule.getBoolean("includesat");
		boolean includeSun = rule.getBoolean("includesun");

		try {
			for (int i = 0; i < stepDays; i++) {
				dayCalendar = Calendar.getInstance();
				dayCalendar.setTime(new Date());
				if (includeDay) {
					// Calendar is lenient by default, so a day of month below 1 rolls back into
					// the previous month.
					dayCalendar.set(Calendar.DAY_OF_MONTH, dayCalendar.get(Calendar.DAY_OF_MONTH) - i);
				} else {
					dayCalendar.set(Calendar.DAY_OF_MONTH, dayCalendar.get(Calendar.DAY_OF_MONTH) - i - 1);
				}

				if (!includeSat) {
					int dayOfWeek = dayCalendar.get(Calendar.DAY_OF_WEEK);
					if (dayOfWeek == Calendar.SATURDAY) {
						stepDays = stepDays + 1;
					}
				}
				if (!includeSun) {
					int dayOfWeek = dayCalendar.get(Calendar.DAY_OF_WEEK);
					if (dayOfWeek == Calendar.SUNDAY) {
						stepDays = stepDays + 1;
					}
				}
			}

			startCalendar.setTime(new Date());
			endCalendar.setTime(new Date());

			// With includeDay the range ends today and starts stepDays−1 days earlier. Without it
			// the range ends yesterday and starts stepDays days before today.
			if (includeDay) {
				startCalendar.set(Calendar.DAY_OF_MONTH, startCalendar.get(Calendar.DAY_OF_MONTH) - stepDays + 1);
				endCalendar.set(Calendar.DAY_OF_MONTH, endCalendar.get(Calendar.DAY_OF_MONTH));

			} else {
				startCalendar.set(Calendar.DAY_OF_MONTH, startCalendar.get(Calendar.DAY_OF_MONTH) - stepDays);
				endCalendar.set(Calendar.DAY_OF_MONTH, endCalendar.get(Calendar.DAY_OF_MONTH) - 1);
			}

			Date startCalendarTime = startCalendar.getTime();
			// The time is cut to midnight by formatting the day and parsing it back with 00:00:00.
			// If parsing throws, ret stays null.
			String startFormat = DateUtils.formatDate(startCalendarTime, "yyyy-MM-dd") + " " + "00:00:00";
			Date startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startFormat);
			if (LOG.isDebugEnabled()) {
				LOG.debug("AbnormalPushService.getBlockExByDay.startTime:{}", startTime);
			}
			
			Date endCalendarTime = endCalendar.getTime();
			String endFormat = DateUtils.formatDate(endCalendarTime, "yyyy-MM-dd") + " " + "00:00:00";
			Date endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endFormat);
			if (LOG.isDebugEnabled()) {
				LOG.debug("AbnormalPushService.getBlockExByDay.endTime:{}", endTime);
			}
			
			ret = begin ? startTime : endTime;

		} catch (Exception e) {

		}
		return ret;
	}

	/**
	 * Weeks start on Monday. Type "A" moves one week back, and any other value stays in the
	 * current week. startweek and endweek are parsed as Calendar DAY_OF_WEEK numbers and applied
	 * within that week. Both results are cut to midnight.
	 */
	private static Date getBlockExByWeek(DynamicObject rule, boolean begin) {
		Date ret = null;
		// 周一为开始周
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.setFirstDayOfWeek(Calendar.MONDAY);
		Calendar endCalendar = Calendar.getInstance();
		endCalendar.setFirstDayOfWeek(Calendar.MONDAY);

		String startWeekType = rule.getString("startweektype");
		String startWeek = rule.getString("startweek");
		String endWeekType = rule.getString("endweektype");
		String endWeek = rule.getString("endweek");

		if ("A".equals(startWeekType)) {
			startCalendar.add(Calendar.WEEK_OF_MONTH, -1);

		} else {
			startCalendar.add(Calendar.WEEK_OF_MONTH, 0);
		}
		if ("A".equals(endWeekType)) {
			endCalendar.add(Calendar.WEEK_OF_MONTH, -1);

		} else {
			endCalendar.add(Calendar.WEEK_OF_MONTH, 0);
		}

		startCalendar.set(Calendar.DAY_OF_WEEK, Integer.parseInt(startWeek));

		endCalendar.set(Calendar.DAY_OF_WEEK, Integer.parseInt(endWeek));
		try {
			Date startCalendarTime = startCalendar.getTime();
			String startFormat = DateUtils.formatDate(startCalendarTime, "yyyy-MM-dd") + " " + "00:00:00";
			Date startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startFormat);
			if (LOG.isDebugEnabled()) {
				LOG.debug("AbnormalPushService.getBlockExByWeek.startTime:{}", startTime);
			}
			
			Date endCalendarTime = endCalendar.getTime();
			String endFormat = DateUtils.formatDate(endCalendarTime, "yyyy-MM-dd") + " " + "00:00:00";
			Date endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endFormat);
			if (LOG.isDebugEnabled()) {
				LOG.debug("AbnormalPushService.getBlockExByWeek.endTime:{}", endTime);
			}
			
			ret = begin ? startTime : endTime;

		} catch (Exception e) {

		}
		return ret;
	}

	/**
	 * Type "A" moves one month back, and any other value stays in the current month. A day value
	 * of "29" means the month's last day, for example 28 in a 28-day February or 31 in a 31-day
	 * month. Any other value is parsed as the day number. Both results are cut to midnight.
	 */
	private static Date getBlockExByMonth(DynamicObject rule, boolean begin) {
		Date ret = null;
		Calendar startCalendar = Calendar.getInstance();
		Calendar endCalendar = Calendar.getInstance();
		String startMonth = rule.getString("startmonth");
		String startDays = rule.getString("startdays");

		String endMonth = rule.getString("endmonth");
		String endDays = rule.getString("enddays");

		if ("A".equals(startMonth)) {
			startCalendar.add(Calendar.MONTH, -1);
		} else {
			startCalendar.add(Calendar.MONTH, 0);
		}
		if ("A".equals(endMonth)) {
			endCalendar.add(Calendar.MONTH, -1);
		} else {
			endCalendar.add(Calendar.MONTH, 0);
		}
		// 每月天：29代表月末
		if ("29".equals(startDays)) {
			startCalendar.set(Calendar.DAY_OF_MONTH, startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		} else {
			startCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(startDays));
		}
		if ("29".equals(endDays)) {
			endCalendar.set(Calendar.DAY_OF_MONTH, endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		} else {
			endCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(endDays));
		}

		try {
			Date startCalendarTime = startCalendar.getTime();
			String startFormat = DateUtils.formatDate(startCalendarTime, "yyyy-MM-dd") + " " + "00:00:00";
			Date startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startFormat);
			if (LOG.isDebugEnabled()) {
				LOG.debug("AbnormalPushService.getBlockExByMonth.startTime:{}", startTime);
			}
			
			Date endCalendarTime = endCalendar.getTime();
			String endFormat = DateUtils.formatDate(endCalendarTime, "yyyy-MM-dd") + " " + "00:00:00";
			Date endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endFormat);
			if (LOG.isDebugEnabled()) {
				LOG.debug("AbnormalPushService.getBlockExByMonth.endTime:{}", endTime);
			}
			
			ret = begin ? startTime : endTime;
		} catch (Exception e) {

		}
		return ret;
	}

	/**
	 * Rejects a Saturday when includeSat is false and a Sunday when includeSun is false. The
	 * weekday is read in the default Calendar time zone.
	 */
	private static boolean filterSatAndSunByBlockRange(Date recordDate, boolean includeSat, boolean includeSun) {
		boolean isDateAccord = true;
		Calendar recordDateCalendar = Calendar.getInstance();
		recordDateCalendar.setTime(recordDate);
		int recordDayOfWeek = recordDateCalendar.get(Calendar.DAY_OF_WEEK);
		if (!includeSat && recordDayOfWeek == Calendar.SATURDAY) {
			isDateAccord = false;
		} else if (!includeSun && recordDayOfWeek == Calendar.SUNDAY) {
			isDateAccord = false;
		}
		return isDateAccord;
	}

	/**
	 * 创建阻断记录快速处理链接
	 *
	 * @param blockId
	 * @return
	 */
	private static String buildBlockRapidProcessUrl(Long blockId) {
		Map<String, String> params = new HashMap<>(16);
		// 通过阻断id创建
		params.put("formId", "wtte_blockrapidprocess");
		params.put("type", "base");
		params.put("openStyle", "modal");
		params.put("pkId", String.valueOf(blockId));
		return MessageUrlBuilderUtils.getUrl(params, false);
	}

	/**
	 * 查询考勤异常员工ids集合
	 *
	 * @param qFilter
	 * @param algoKey
	 * @return
	 */
	public static Set<Long> getExRecordEmployeeIds(QFilter qFilter, String algoKey) {

		Set<Long> employeeIdSet = Sets.newHashSetWithExpectedSize(16);
		try (final DataSet exEmployeeDataSet = exRecordServiceHelper
				.queryDataSet(algoKey, "employee", qFilter.toArray())
				.distinct();) {
			exEmployeeDataSet.iterator().forEachRemaining(row -> {
				Long employeeId = row.getLong("employee");
				employeeIdSet.add(employeeId);
			});
		}
		return employeeIdSet;
	}

	/**
	 * 考勤异常推送
	 *
	 * @param pushParam
	 * @param filter
	 */
	public static void pushExRecord(final AbnormalPushParam pushParam, QFilter filter) {
		// 获取符合范围的考勤档案
		List<QFilter> attFileRangeFilters = AbnormalPushDataRangeService.getQueryAttFileRangeFilter(pushParam);
		if (WTCCollections.isEmpty(attFileRangeFilters)) {
			LOG.info("AbnormalPushTask.execute no match attfile or employee");
			return;
		}

		List<DynamicObject> exRecordList = new ArrayList<>(pushParam.getEmployeeAttFileIdMap().size());

		for (QFilter attFileRangeFilter : attFileRangeFilters) {
			// and() is applied to a copy, so the range filter objects in the list stay exactly as
			// they were built.
			QFilter copyFilter = attFileRangeFilter.copy();
			DynamicObject[] exRecords = exRecordServiceHelper.queryOriginalArray(EX_QUERY_PROPERTIES,
					copyFilter.and(filter).toArray());
			exRecordList.addAll(Lists.newArrayList(exRecords));
		}
		pushParam.setExRecordList(exRecordList.toArray(new DynamicObject[0]));
		getInstance().pushLogic(pushParam);
	}

}
