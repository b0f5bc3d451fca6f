/*
 * Reads carry-down records of quota details from wtte_qtcarrydownrecord. It is reached through
 * getInstance, and getQTCarryDownDetailIds reduces the records to the set of referenced detail
 * ids.
 */
package kd.wtc.wtte.business.quota;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * 额度明细结转记录ENTITY
 */
public class QuotaDetailCarryRecordService {

    /**
     * The instance comes from WTCAppContextHelper.getBean rather than a constructor.
     */
    private static final QuotaDetailCarryRecordService INSTANCE = WTCAppContextHelper.getBean(QuotaDetailCarryRecordService.class);

    private static final HRBaseServiceHelper QTCARRYRECORDSERVICE =
            new HRBaseServiceHelper("wtte_qtcarrydownrecord");

    public static QuotaDetailCarryRecordService getInstance() {
        return INSTANCE;
    }

    /**
     * 查询额度明细结转记录ENTITY
     *
     * @param select 查询字段
     * @param qFilter 查询过滤条件
     * @return DATA
     */
    public DynamicObject[] getQTCarryDownRecordList(String select, QFilter qFilter) {
        // A null filter returns an empty array instead of querying everything.
        if (qFilter == null) {
            return new DynamicObject[]{};
        }
        DynamicObject[] array;

        // With a select list, only those columns are queried; without one, full objects are
        // loaded.
        if (StringUtils.isNotEmpty(select)) {
            array = QTCARRYRECORDSERVICE.queryOriginalArray(select, new QFilter[]{qFilter});
        } else {
            array = QTCARRYRECORDSERVICE.load(new QFilter[]{qFilter});
        }
        return array;
    }

    /**
     * 获取已结转的额度明细ID
     *
     * @param qFilter 过滤条件
     * @return 结转的明细
     */
    public Set<Long> getQTCarryDownDetailIds(QFilter qFilter) {
        DynamicObject[] dynamicObjects = getQTCarryDownRecordList("qtlinedetail", qFilter);

        Set<Long> carryDownDetailIdsSet = new HashSet<>(16);
        // A null or empty result returns an empty set, never null.
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            carryDownDetailIdsSet = Arrays.stream(dynamicObjects)
                    .map(dy -> dy.getLong("qtlinedetail")).collect(Collectors.toSet());
        }
        return carryDownDetailIdsSet;
    }

}
