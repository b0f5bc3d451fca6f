/*
 * Stand-in for the attendance module's (wtp) personal period generation: handleStorageData marks,
 * among one file's personal periods, the earliest period that its storage date does not cover
 * (firstNotStorage) and the latest one that it does (lastStorage).
 */
package kd.wtc.wtp.business.attperiod.task;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

public class PerAttPeriodGenService {

    public static PerAttPeriodGenService getInstance() {
        return WTCAppContextHelper.getBean(PerAttPeriodGenService.class);
    }

    public void handleStorageData(List<PerAttPeriod> filePeriods, AttStateInfoBO attStateInfo) {
        Date storageTo = attStateInfo == null ? null : attStateInfo.getStorageTo();
        PerAttPeriod firstNotStored = null;
        PerAttPeriod lastStored = null;
        for (PerAttPeriod period : filePeriods) {
            boolean stored = storageTo != null && period.getPerAttEndDate().compareTo(storageTo) <= 0;
            Comparator<PerAttPeriod> byBegin = Comparator.comparing(PerAttPeriod::getPerAttBeginDate);
            if (stored && (lastStored == null || byBegin.compare(period, lastStored) > 0)) {
                lastStored = period;
            } else if (!stored && (firstNotStored == null || byBegin.compare(period, firstNotStored) < 0)) {
                firstNotStored = period;
            }
        }
        if (firstNotStored != null) {
            firstNotStored.setFirstNotStorage(true);
        }
        if (lastStored != null) {
            lastStored.setLastStorage(true);
        }
    }
}
