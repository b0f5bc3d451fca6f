/*
 * Decides, for one attendance file in a lock settlement task, whether its attendance periods may
 * be locked and up to which date. validate runs a fixed chain of checks, and any of them can stop
 * the run with a message and a detail status. The files that pass get a start and end date from
 * initDate. processLock then walks the date-sorted periods from the earliest unstored one and
 * stops at the first gap. It records each period's lock status in a map held by the result and
 * moves the result's real end date forward. parseSettleValidateResult sets the final success or
 * failure, and accessErrTips explains why a date range came out empty.
 */
package kd.wtc.wtte.business.settle.impl;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.caltask.common.settle.SettleTaskDetail;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtte.business.settle.entity.AttStateInfoEntity;
import kd.wtc.wtte.business.settle.entity.SettleCheckEntity;
import kd.wtc.wtte.common.constants.AttSettleKDString;
import kd.wtc.wtte.common.enums.attsettle.LockStatusEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleTaskDetailStatusEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleTypeEnum;
import kd.wtc.wtte.common.vo.settle.SettleValidateResult;
import kd.wtc.wtte.common.vo.settle.lock.TargetDateLockTipsVo;

/**
 * 冻结核算服务类
 */
public class LockSettleService extends AbstractSettleService {

	/**
	 * Returns a result whose detail status and message say whether this file can be locked. On
	 * success the result also carries the real start date, the real end date and the per-period
	 * lock status map. The checks run in the numbered order below and the first one that fails
	 * decides the outcome, so reordering them changes which message the user sees.
	 */
	@Override
	public SettleValidateResult validate(SettleTaskDetail settleTaskDetail, SettleCheckEntity settleCheckEntity) {

		// 当前考勤人力数据id
		long attFileBoId = settleTaskDetail.getAttFileBoId();
		// Periods are grouped by file id. A file with no period in the selected range gives null
		// or an empty list, which step 7 turns into an unexecuted result.
		Map<Long, List<PerAttPeriodReport>> perAttPeriodMap = settleCheckEntity.getPerAttPeriodMap();
		List<PerAttPeriodReport> currentFilePeriodReportList = perAttPeriodMap.get(attFileBoId);

		SettleValidateResult settleValidateResult = new SettleValidateResult();

		// 获取该考勤人力当前锁定日期、计算日期
		AttStateInfoEntity attStateInfoEntity = settleCheckEntity.getStateInfoEntityMap().get(attFileBoId);
		// lockTo is the date the file is already locked up to, and it is null if the file was
		// never locked. accountTo is the date calculation has reached, and no lock ever ends after
		// it.
		Date originLockDate = attStateInfoEntity.getAttStateInfoBO().getLockTo();
		Date calculatedDate = attStateInfoEntity.getAttStateInfoBO().getAccountTo();

		// 1. 判断考勤人力是否正在运行
		String errorMsg = checkAttFileIsRunning(attFileBoId, settleCheckEntity.getExistsFileBoIds());
		// When the helper reports true, the result has been filled for this step and is returned
		// as it is. The enum passed in sets whether that failure counts as failed or as not
		// executed.
		if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED)) {
			return settleValidateResult;
		}

		// 2. 判断考勤人力档案已失效
		String errorMsgTips = checkAttFileIsDiscard(attFileBoId, settleCheckEntity.getDiscardFileBoId());
		// A discarded file is classed as not executed rather than failed.
		if (checkErrorMsgIsEmpty(errorMsgTips, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED)) {
			return settleValidateResult;
		}

		// 3. 考勤人力没有可锁定的日期，返回结算失败状态
		if (calculatedDate == null) {
			// Without a calculated date nothing can be locked, and initDate could not bound the
			// range.
			settleValidateResult.setErrMsg(AttSettleKDString.getHaveNoCalculateDate());
			settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTFAILED);
			return settleValidateResult;
		}

		// This is the earliest unstored period of the file as a whole. processLock only begins
		// recording periods once it meets this period, so locking always starts here.
		PerAttPeriodReport earliestNoStoragePeriod = settleCheckEntity.getEarliestNoStoragePeriodMap().get(attFileBoId);

		// 4. 考勤人力存在未入库的期间，则结算失败
		errorMsg = getAttFileIfHasEarliestNotStoragePeriod(earliestNoStoragePeriod);
		if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED)) {
			return settleValidateResult;
		}

		// 5. 选择存在期间，判断期间的锁定/结算/整体状态
		Date targetLockEndDate = settleCheckEntity.getSettleTaskReqVo().getLockEndDate();
		// With no target date the whole selection is locked, so every selected period is first
		// checked for being already settled, locked or calculated.
		if (WTCCollections.isNotEmpty(currentFilePeriodReportList) && targetLockEndDate == null) {
			SettleTypeEnum settleTypeEnum = settleCheckEntity.getSettleTaskReqVo().getSettleTypeEnum();
			// 判断当前时间段内考勤人力(前端所选考勤人力-所有的考勤期间)是否已被结算/已锁定/已核算/可核算日期超前
			// 此种场景下，存在筛选的时间段内的考勤期间
			errorMsg = checkAllPerAttPeriodHasBeenSettled(currentFilePeriodReportList, settleTypeEnum);

			if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED)) {
				return settleValidateResult;
			}

			// The selection must also be judged against the earliest unstored period, because
			// locking can only begin there.
			errorMsg = checkSelectedPeriodIfEarliestNotStoragePeriod(currentFilePeriodReportList, earliestNoStoragePeriod, settleTypeEnum);
			if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED)) {
				return settleValidateResult;
			}

		} else if (WTCCollections.isNotEmpty(currentFilePeriodReportList) &&
				targetLockEndDate.getTime() > earliestNoStoragePeriod.getAttPeriodEndDate().getTime()) {
			// 在选择整个考勤期间,(所选考勤人力-所有考勤期间)是否已被结算/已锁定/已核算/可核算日期超前
			errorMsg = checkAllPerAttPeriodHasBeenSettled(currentFilePeriodReportList,
					settleCheckEntity.getSettleTaskReqVo().getSettleTypeEnum());
			// This branch runs only when a target date is given and lies after the end of the
			// earliest unstored period. After the status check it always fails, because only that
			// period may be locked. For example, if that period ends on Jan 31 and the target is
			// Feb 15, the message names that period.
			if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED)) {
				return settleValidateResult;
			}

			// 目标锁定日期超过最早未入库期间的结束日期，只能锁定此期间，否则不能锁定
			settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTFAILED);
			settleValidateResult.setErrMsg(AttSettleKDString.getOnlyLockLastNotStoredPeriodErrorTips(earliestNoStoragePeriod.getPerAttPeriodName(),
					earliestNoStoragePeriod.getPeriodName()));
			return settleValidateResult;
		}

		// 6. 校验最早未入库期间是否有效
		String perPeriodValidMsg = checkPerPeriodIsValid(Collections.singletonList(earliestNoStoragePeriod),
				attFileBoId, settleCheckEntity);
		// A non-empty message from checkPerPeriodIsValid marks the file as not executed rather
		// than failed.
		if (WTCStringUtils.isNotEmpty(perPeriodValidMsg)) {
			settleValidateResult.setErrMsg(perPeriodValidMsg);
			settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.UNEXECUTED);
			return settleValidateResult;
		}

		// 7. 所选时间范围内没有所选考勤人力的考勤期间，不执行
		if (WTCCollections.isEmpty(currentFilePeriodReportList)) {
			settleValidateResult.setErrMsg(AttSettleKDString.getSelectedFileWithinSelectedPeriodErrorTips());
			settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.UNEXECUTED);
			return settleValidateResult;
		}

		// The sort is required because initDate reads the first and last entries and processLock
		// compares each period with the one before it. The list is the same object stored in the
		// entity's map, so the map sees the new order too.
		currentFilePeriodReportList.sort(Comparator.comparing(PerAttPeriod::getPerAttBeginDate));

		// 找到所选时间范围内最早的未入库期间
		PerAttPeriodReport attFileEarliestNotStoragePeriod = getAttFileEarliestNotStoragePeriod(currentFilePeriodReportList);

		// realEndDate不能为空, 因为日期取最小值
		Date[] realDates = initDate(settleCheckEntity, currentFilePeriodReportList, attFileEarliestNotStoragePeriod, calculatedDate,
				originLockDate, targetLockEndDate);
		Date realStartDate = realDates[0];
		Date realEndDate = realDates[1];

		// realStartDate不在realEndDate之后则继续解析
		if (realStartDate.after(realEndDate)) {
			// The range is empty when, for example, the file is already locked to Feb 28 and
			// calculated only to Feb 20: the start becomes Mar 1 and the end Feb 20. accessErrTips
			// then tells whether relocking is needless or calculation is behind.
			accessErrTips(targetLockEndDate, calculatedDate, originLockDate, settleCheckEntity, settleValidateResult,
					currentFilePeriodReportList, attFileEarliestNotStoragePeriod);
			return settleValidateResult;
		}

		// 存储待锁定的期间id与状态信息, key: 期间id value: 状态字段(已锁定、部分锁定)
		Map<String, Object> periodReportObjectMap = Maps.newHashMapWithExpectedSize(currentFilePeriodReportList.size());
		// The map is attached to the result before processLock fills it, so the entries added
		// later are visible through the result.
		settleValidateResult.setPeriodStatusMap(periodReportObjectMap);
		// 目标开始日期取最大值
		settleValidateResult.setRealStartDate(realStartDate);

		List<PerAttPeriodReport> checkedPeriodReportList;
		if (targetLockEndDate == null) {
			// 判断所选考勤人力在所选时间段内的期间
			checkedPeriodReportList = currentFilePeriodReportList;
		} else {
			// With a target date, only periods that overlap [realStartDate, realEndDate] go to the
			// org and period match check. Both comparisons are inclusive, so a period sharing a
			// single day with the range still counts.
			checkedPeriodReportList = currentFilePeriodReportList.stream().filter(periodReport ->
					realStartDate.compareTo(periodReport.getAttPeriodEndDate()) <= 0 &&
							realEndDate.compareTo(periodReport.getAttPeriodStartDate()) >= 0
			).collect(Collectors.toList());
		}

		// 8. 所选考勤人力所属行政组织和基础期间不匹配, 不执行
		errorMsg = super.checkAffiliateAdminOrgAndPerPeriodMatch(attFileBoId, checkedPeriodReportList, settleCheckEntity.getSettleTaskReqVo(), false);
		if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED)) {
			return settleValidateResult;
		}

		List<PerAttPeriodReport> filePeriodReportList;

		// 9. 校验是否有最早未入库期间的冻结权限
		if (targetLockEndDate == null && settleCheckEntity.getSettleTaskReqVo().isBeSettleCut()) {
			// In split mode without a target date, only the earliest unstored period inside the
			// selection is locked. Permission is therefore checked for that period alone, and
			// processLock receives a one-element list.
			errorMsg = checkAttFileIfHasEarliestNotStoragePeriodAuth(currentFilePeriodReportList, settleCheckEntity);
			if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED)) {
				clearResult(settleValidateResult);
				return settleValidateResult;
			}
			filePeriodReportList = Lists.newArrayListWithExpectedSize(1);
			filePeriodReportList.add(attFileEarliestNotStoragePeriod);
		} else {
			// Without a target date it is enough that the user has permission for at least one of
			// the file's periods. With a target date, the user's permitted dates for this file are
			// checked against the real range instead.
			if (targetLockEndDate == null) {
				// 此处判断在所有考勤期间里是否至少有一个期间存在权限
				errorMsg = checkIfAtLeastHasOnePeriodAuth(perAttPeriodMap, attFileBoId, settleCheckEntity);
				if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED)) {
					clearResult(settleValidateResult);
					return settleValidateResult;
				}
			} else {
				// 在选择了目标日期的情况下, 根据当前登录人权限进行判断, 如果权限没有在所选日期范围内, 不执行
				if (checkIfNoAnyAttFileDateAuth(settleCheckEntity.getHasPerFileDateData().get(attFileBoId), realStartDate, realEndDate)){
					settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.UNEXECUTED);
					settleValidateResult.setErrMsg(AttSettleKDString.getUserHavePermissionForPeriodToBeFrozenErrorTips());
					clearResult(settleValidateResult);
					return settleValidateResult;
				}
			}

			// Both non-split paths pass the full sorted selection, and processLock itself skips
			// the periods before the earliest unstored one.
			filePeriodReportList = currentFilePeriodReportList;
		}

		// 锁定核心逻辑
		return processLock(filePeriodReportList, earliestNoStoragePeriod, realStartDate, realEndDate, targetLockEndDate,
				calculatedDate, originLockDate, settleValidateResult, periodReportObjectMap, settleCheckEntity.getTotalBaseBooleanMap());
	}

	/**
	 * 解析锁定日期的异常情况
	 */
	private void accessErrTips(Date targetLockEndDate, Date calculatedDate, Date originLockDate, SettleCheckEntity settleCheckEntity,
							   SettleValidateResult settleValidateResult, List<PerAttPeriodReport> currentFilePeriodReportList,
							   PerAttPeriodReport attFileEarliestNotStoragePeriod) {
		// 以原锁定日期为准，判断是不执行还是结算失败
		if (targetLockEndDate == null && settleCheckEntity.getSettleTaskReqVo().isBeSettleCut()) {
			// 切分后的锁定异常提示
			if (originLockDate != null && originLockDate.getTime() >= attFileEarliestNotStoragePeriod.getPerAttEndDate().getTime()) {
				// In split mode the earliest unstored period is the yardstick. If an existing lock
				// already reaches its end, nothing is left to lock and the file is not executed.
				// Otherwise calculation has not reached the start, so the calculated date is
				// reported as a failure.
				String dateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(originLockDate);
				settleValidateResult.setErrMsg(AttSettleKDString.getNoNeedLockAgain(dateStr));
				settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.UNEXECUTED);
			} else {
				String dateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(calculatedDate);
				settleValidateResult.setErrMsg(AttSettleKDString.getNoCalculateErrTips(dateStr));
				settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTFAILED);
			}
		} else if (targetLockEndDate == null) {
			// Without split mode or a target date, the end of the last selected period is the
			// yardstick, because the range would have ended there.
			if (originLockDate != null && originLockDate.getTime() >=
					currentFilePeriodReportList.get(currentFilePeriodReportList.size() - 1).getPerAttEndDate().getTime()) {
				String dateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(originLockDate);
				settleValidateResult.setErrMsg(AttSettleKDString.getNoNeedLockAgain(dateStr));
				settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.UNEXECUTED);
			} else {
				String dateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(calculatedDate);
				settleValidateResult.setErrMsg(AttSettleKDString.getNoCalculateErrTips(dateStr));
				settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTFAILED);
			}
		} else if (targetLockEndDate.getTime() < attFileEarliestNotStoragePeriod.getFileStartDate().getTime()) {
			// 目标锁定日期早于考勤人力的起始日期
			String dateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(attFileEarliestNotStoragePeriod.getFileStartDate());
			// A target before the file's start date cannot cover any day of the file.
			settleValidateResult.setErrMsg(AttSettleKDString.getPlanStartDateBeforeAttFileStartDateErrorTips(dateStr));
			settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.UNEXECUTED);
		} else if (originLockDate != null && originLockDate.getTime() >= targetLockEndDate.getTime()) {
			// 原锁定日期晚于或等于目标锁定日期
			String dateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(originLockDate);
			// The existing lock already reaches the target, for example a lock to Mar 31 with a
			// target of Mar 15.
			settleValidateResult.setErrMsg(AttSettleKDString.getNoNeedLockAgain(dateStr));
			settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.UNEXECUTED);
		} else {
			// In the remaining case the start lies after the calculated date, so calculation has
			// to catch up before any lock is possible.
			String dateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(calculatedDate);
			settleValidateResult.setErrMsg(AttSettleKDString.getNoCalculateErrTips(dateStr));
			settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTFAILED);
		}
	}

	/**
	 * 锁定核心逻辑
	 */
	private SettleValidateResult processLock(List<PerAttPeriodReport> filePeriodReportList,
											 PerAttPeriodReport earliestNoStoragePeriod,
											 Date realStartDate,
											 Date realEndDate,
											 Date targetLockEndDate,
											 Date calculatedDate,
											 Date originLockDate,
											 SettleValidateResult settleValidateResult,
											 Map<String, Object> periodReportObjectMap,
											 Map<String, Boolean> totalBaseBooleanMap) {
		// This flag becomes true at the earliest unstored period and then stays true. Periods
		// before that one are neither locked nor checked for gaps.
		boolean ifFindEarliestNoStoragePeriod = false;
		// Counts the periods visited since the earliest unstored one. The gap check only starts
		// once at least one such period has been seen.
		int findContinuity = 0;
		// Set only when a gap is found and a target date is given. parseSettleValidateResult then
		// reports the gap instead of a success.
		TargetDateLockTipsVo targetDateLockTipsVo = null;
		List<PerAttPeriodReport> actualFilePeriodReportList = Lists.newArrayListWithExpectedSize(filePeriodReportList.size());
		// Starts as the first period's end and moves to the end of the period before a gap when
		// one is found. Without a target date, the lock fails if the real end date stays short of
		// this value.
		Date continuousMinEndDate = filePeriodReportList.get(0).getPerAttEndDate();
		for (int i = 0; i < filePeriodReportList.size(); i++) {
			PerAttPeriodReport perAttPeriodReport = filePeriodReportList.get(i);

			// 从最早未入库的期间开始才可以锁定
			if (earliestNoStoragePeriod.equals(perAttPeriodReport)) {
				ifFindEarliestNoStoragePeriod = true;
			}

			// 判断是否连续
			if (i > 0 && findContinuity > 0) {
				// 与前一个期间判断一下连贯性
				PerAttPeriodReport prePerAttPeriodReport = filePeriodReportList.get(i - 1);
				Date preEndDayAddOne = WTCDateUtils.addDays(prePerAttPeriodReport.getPerAttEndDate(), 1);

				// Consecutive periods must touch. Jan 1–31 followed by a period starting Feb 1
				// passes, but a next period starting Feb 5 is a gap. The loop stops at a gap, so
				// later periods are never locked.
				if (!(preEndDayAddOne.getTime() == perAttPeriodReport.getPerAttBeginDate().getTime())) {
					continuousMinEndDate = prePerAttPeriodReport.getPerAttEndDate();

					// 此处若目标日期不为空, 则取前一期间结束日期加一为提示中的起始日期，结束日期取当前期间开始日期减一
					if (targetLockEndDate != null) {
						targetDateLockTipsVo = new TargetDateLockTipsVo();
						// The tip names the missing days, which would be Feb 1 to Feb 4 in that
						// example.
						targetDateLockTipsVo.setStartDate(WTCInteDateUtil.formatDateBySysTzAndUserFmt(preEndDayAddOne));
						targetDateLockTipsVo.setEndDate(WTCInteDateUtil.formatDateBySysTzAndUserFmt(
								WTCDateUtils.addDays(perAttPeriodReport.getPerAttBeginDate(), -1)));
					}
					// 不连续
					break;
				}
			}

			if (ifFindEarliestNoStoragePeriod) {

				// 只处理与 [realStartDate, realEndDate] 有交集的期间
				if (!realStartDate.after(perAttPeriodReport.getPerAttEndDate()) && !realEndDate.before(perAttPeriodReport.getPerAttBeginDate())) {

					// Only periods that overlap the real range are handled. A fully calculated
					// period is locked unless the existing lock already covers its end.
					if (calculatedDate.getTime() >= perAttPeriodReport.getPerAttEndDate().getTime()) {
						// 计算日期不早于期间结束日期，整个期间都需要锁定 or 部分锁定

						// 此期间不应该在锁定日期前
						if (originLockDate == null || originLockDate.getTime() < perAttPeriodReport.getPerAttEndDate().getTime()) {

							// 目标日期早于期间结束日期则部分锁定
							if (targetLockEndDate != null && targetLockEndDate.getTime() < perAttPeriodReport.getPerAttEndDate().getTime()) {
								// 部分锁定
								periodReportObjectMap.put(perAttPeriodReport.getId(), LockStatusEnum.LOCK_PART);
								// A target date inside the period locks it only in part and fixes
								// the real end at the target.
								settleValidateResult.setRealEndDate(targetLockEndDate);
							} else {
								// 整体需要锁定
								periodReportObjectMap.put(perAttPeriodReport.getId(), LockStatusEnum.LOCKED);
								// Otherwise the whole period is locked and the real end moves to
								// its end. Because periods come in date order, the last period
								// kept decides the final real end.
								settleValidateResult.setRealEndDate(perAttPeriodReport.getPerAttEndDate());
							}

							actualFilePeriodReportList.add(perAttPeriodReport);
						}
					} else if (calculatedDate.getTime() >= perAttPeriodReport.getPerAttBeginDate().getTime()
							&& (originLockDate == null ||
							WTCDateUtils.addDays(originLockDate, 1).getTime() < perAttPeriodReport.getPerAttEndDate().getTime())) {
						// 计算日期在此期间内，只对此期间内做部分锁定
						periodReportObjectMap.put(perAttPeriodReport.getId(), LockStatusEnum.LOCK_PART);
						// This branch is reached when calculation stopped inside the period and
						// the day after the existing lock is still before its end. For example,
						// periods Jan 1–31 and Feb 1–28, calculated to Feb 10 and never locked,
						// give Jan LOCKED, Feb LOCK_PART and a real end of Feb 10.
						actualFilePeriodReportList.add(perAttPeriodReport);

						// The real end becomes the earlier of the target date and the calculated
						// date.
						if (targetLockEndDate != null && targetLockEndDate.getTime() <= calculatedDate.getTime()) {
							settleValidateResult.setRealEndDate(targetLockEndDate);
						} else {
							settleValidateResult.setRealEndDate(calculatedDate);
						}
					}
				}
				// Counted for every period from the earliest unstored one on, whether or not it
				// overlapped the range.
				findContinuity ++;
			}
		}

		// Every period actually locked needs a total base entry in totalBaseBooleanMap. If any
		// period lacks one, the whole lock fails, even though statuses were already recorded.
		if (WTCCollections.isNotEmpty(actualFilePeriodReportList) && checkIfEnyPerAttPeriodReportHaveNoAttTotalBase(actualFilePeriodReportList, totalBaseBooleanMap)) {
			settleValidateResult.setErrMsg(AttSettleKDString.getLockDateRangeHaveNoAttTotalBaseErrorTips());
			settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTFAILED);
			clearResult(settleValidateResult);
			return settleValidateResult;
		}

		// The dates and statuses gathered above are turned into the final status here.
		parseSettleValidateResult(filePeriodReportList, calculatedDate, originLockDate, targetLockEndDate, continuousMinEndDate,
				settleValidateResult, targetDateLockTipsVo);

		return settleValidateResult;
	}

	/**
	 * Sets the final status. A gap with a target date fails with the missing date range. No real
	 * end date means nothing was locked: that is a failure for a file never locked, and not
	 * executed for one already locked. With a target date, success needs the real end to equal the
	 * target or to stop at the file's end. Without one, the real end must reach
	 * continuousMinEndDate. Any shortfall is reported with the calculated date.
	 */
	private void parseSettleValidateResult(List<PerAttPeriodReport> filePeriodReportList, Date calculatedDate,
										   Date originLockDate, Date targetLockEndDate, Date continuousMinEndDate,
										   SettleValidateResult settleValidateResult, TargetDateLockTipsVo targetDateLockTipsVo) {
		PerAttPeriodReport lastPerAttPeriodReport = filePeriodReportList.get(filePeriodReportList.size() - 1);
		// The last period carries the file end date that checkIfAfterFileEndDate compares against.
		Date fileEndDate = lastPerAttPeriodReport.getFileEndDate();

		Date actualEndDate = settleValidateResult.getRealEndDate();

		if (targetDateLockTipsVo != null) {
			// 期间不连续时的提示
			clearResultWithTargetDate(settleValidateResult);
			settleValidateResult.setErrMsg(AttSettleKDString.getPeriodNotExistErrorTips(targetDateLockTipsVo.getStartDate(),
					targetDateLockTipsVo.getEndDate()));
			settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTFAILED);
		} else if (actualEndDate == null) {
			// 没有可锁定的期间
			clearResult(settleValidateResult);
			if (originLockDate == null) {
				settleValidateResult.setErrMsg(AttSettleKDString.getLockErrTips());
				settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTFAILED);
			} else {
				String dateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(originLockDate);
				settleValidateResult.setErrMsg(AttSettleKDString.getNoNeedLockAgain(dateStr));
				settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.UNEXECUTED);
			}
		} else if (targetLockEndDate != null) {
			// For example, a target of Mar 31 with a real end of Mar 20, because calculation stops
			// there, fails. A file ending Mar 15 with a real end of Mar 15 succeeds.
			if (actualEndDate.getTime() == targetLockEndDate.getTime() ||
					checkIfAfterFileEndDate(lastPerAttPeriodReport, targetLockEndDate, actualEndDate, fileEndDate)) {
				// 实际结束日期达到目标日期或档案结束日期，则结算成功
				settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTSUCCEEDED);
			} else {
				// 实际结束日期未达到目标日期，则结算失败
				settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTFAILED);
				String dateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(calculatedDate);
				settleValidateResult.setErrMsg(AttSettleKDString.getLockPartErrorTips(dateStr));
			}
		} else if (continuousMinEndDate.getTime() > actualEndDate.getTime()) {
			// 实际结束日期没有达到连续期间的结束日期
			settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTFAILED);
			String dateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(calculatedDate);
			settleValidateResult.setErrMsg(AttSettleKDString.getLockPartErrorTips(dateStr));
		} else {
			// 实际结束日期达到连续期间的结束日期
			settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTSUCCEEDED);
		}
	}

	/**
	 * 当所选的时间段超过了考勤档案的结束日期
	 * 目标结束日期大于实际结束日期
	 * 实际结束日期等于考勤档案结束日期
	 * 实际结束日期等于考勤期间的最后一条的结束日期
	 */
	private boolean checkIfAfterFileEndDate(PerAttPeriodReport lastPerAttPeriodReport, Date targetLockEndDate, Date actualEndDate, Date fileEndDate) {
		// True only when the last period ends on the file's end date, the lock reached that date
		// and the target lies beyond it, so the file has no days left to lock. For example: file
		// and last period end Mar 15, real end Mar 15, target Mar 31.
		return lastPerAttPeriodReport.getPerAttEndDate().getTime() == fileEndDate.getTime() &&
				fileEndDate.getTime() == actualEndDate.getTime() && targetLockEndDate.getTime() > actualEndDate.getTime();
	}

	/**
	 * Computes [realStartDate, realEndDate] as a two-element array from the date-sorted list. The
	 * start is never before the day after the existing lock, and the end is never after the
	 * calculated date, so the caller must check for an empty range. Example with a target date:
	 * periods from Jan 1, a lock to Jan 31, calculation to Feb 20 and a target of Feb 28 give Feb
	 * 1 to Feb 20.
	 */
	private Date[] initDate(SettleCheckEntity settleCheckEntity, List<PerAttPeriodReport> currentFilePeriodReportList,
							PerAttPeriodReport attFileEarliestNotStoragePeriod, Date calculatedDate,
                               Date originLockDate, Date targetLockEndDate) {

		Date realEndDate;
		Date realStartDate;

		Date lastPeriodEndDate = currentFilePeriodReportList.get(currentFilePeriodReportList.size() - 1)
				.getPerAttEndDate();
		Date firstPeriodBeginDate = currentFilePeriodReportList.get(0).getPerAttBeginDate();
		if (targetLockEndDate != null) {
			// 选择目标日期锁定

			if (originLockDate == null) {
				realStartDate = firstPeriodBeginDate;
			} else {
				// 锁定的开始日期取第一个期间的开始日期和历史锁定+1的最大值
				realStartDate = WTCDateUtils.getMaxDate(WTCDateUtils.addDays(originLockDate, 1), firstPeriodBeginDate);
			}
			// 可锁定日期和目标日期取最小值
			realEndDate = WTCDateUtils.getMinDate(calculatedDate, targetLockEndDate);

		} else if (settleCheckEntity.getSettleTaskReqVo().isBeSettleCut()) {
			// 只锁定最早未入库期间
			if (originLockDate == null) {
				realStartDate = attFileEarliestNotStoragePeriod.getPerAttBeginDate();
			} else {
				// 锁定的开始日期取最早未入库期间的开始日期和历史锁定+1的最大值
				realStartDate = WTCDateUtils.getMaxDate(WTCDateUtils.addDays(originLockDate, 1),
						attFileEarliestNotStoragePeriod.getPerAttBeginDate());
			}
			// Split mode limits the range to the earliest unstored period, cut short at the
			// calculated date.
			realEndDate = WTCDateUtils.getMinDate(attFileEarliestNotStoragePeriod.getPerAttEndDate(), calculatedDate);
		}
		else {
			if (originLockDate == null) {
				realStartDate = firstPeriodBeginDate;
			} else {
				// 锁定的开始日期取第一个期间的开始日期和历史锁定+1的最大值
				realStartDate = WTCDateUtils.getMaxDate(WTCDateUtils.addDays(originLockDate, 1), firstPeriodBeginDate);
			}
			// Otherwise the range runs to the end of the last selected period, cut short at the
			// calculated date.
			realEndDate = WTCDateUtils.getMinDate(lastPeriodEndDate, calculatedDate);
		}

		Date[] realDates = new Date[2];
		realDates[0] = realStartDate;
		realDates[1] = realEndDate;
		return realDates;
	}

}
