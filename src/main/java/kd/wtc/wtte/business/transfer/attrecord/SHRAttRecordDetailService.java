/*
 * Turns the code:value tuples stored for one daily record into detail rows, one row per attendance
 * item. Each code is resolved to the item version in force on the record's own date, and each
 * value is stored as a day value or a second value according to the item's unit. A record counts
 * as all or nothing: one unknown code clears all its rows and adds a message to the shared fail
 * map.
 */
package kd.wtc.wtte.business.transfer.attrecord;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtte.common.transfer.AttRecordTransferParam;

public class SHRAttRecordDetailService {

    private final AttRecordTransferParam attRecordTransferParam;

    // 每小时秒数
    private static final BigDecimal SECOND_OF_HOUR = new BigDecimal(3600);
    // 每分钟秒数
    private static final BigDecimal SECOND_OF_MINUTE = new BigDecimal(60);
    /**
     * Precision of 23 significant digits, used for the hour and minute to second products.
     */
    private static final MathContext MATH_CONTEXT = new MathContext(23);

    public SHRAttRecordDetailService(AttRecordTransferParam attRecordTransferParam) {
        this.attRecordTransferParam = attRecordTransferParam;
    }

    public List<DynamicObject> buildAttRecordDetail(DynamicObject attRecordDy){
        Date ownDate = attRecordDy.getDate("owndate");
        long attRecordId = attRecordDy.getLong("id");

        // The map key is the id the caller copied from the source row onto attRecordDy, so the
        // lookup works only after that id has been set.
        List<Tuple<String, String>> attItemValueList = attRecordTransferParam.getAttItemValueMap().get(attRecordId);
        if (WTCCollections.isEmpty(attItemValueList)){

            // A record without parsed values returns an empty list and adds no fail entry.
            return Collections.emptyList();
        }
        List<DynamicObject> attRecordDetailList = new ArrayList<>(attItemValueList.size());
        // 设置考勤项目
        String failAttItemNumber = null;
        for (Tuple<String, String> attItemValueTuple : attItemValueList) {
            String attItemNumber = attItemValueTuple.getKey();
            String attItemValueStr = attItemValueTuple.getValue();
            List<DynamicObject> attItemList = attRecordTransferParam.getAttItemMap().get(attItemNumber);
            // The loop stops at the first code that has no item, or no version in force on
            // ownDate. For example, with X1, X2 and X3 where X2 is unknown, the row built for X1
            // is dropped and the message names X2.
            if (!WTCCollections.isNotEmpty(attItemList)) {
                failAttItemNumber = attItemNumber;
                break;
            }
            // Several versions can exist for one item; the one chosen is the version that holds on
            // the record's own date.
            DynamicObject attItemDy = WTCHisServiceHelper.getHisVersionDy(ownDate, attItemList);
            if (attItemDy == null) {
                failAttItemNumber = attItemNumber;
                break;
            }
            DynamicObject attRecordDetailDy = AttRecordTransferParam.getAttRecordDetailHelper().generateEmptyDynamicObject();
            attRecordDetailDy.set("attmain", attRecordId);

            attRecordDetailDy.set("owndate", ownDate);
            setAttItemDetails(attRecordDetailDy, attItemDy, attItemValueStr);
            attRecordDetailList.add(attRecordDetailDy);
        }
        // Clearing the list makes sure the caller saves no partial detail set for a failed record;
        // the message is put under the record id in the fail map.
        if (HRStringUtils.isNotBlank(failAttItemNumber)){
            // 迁移失败
            this.attRecordTransferParam.getFailMap().put(attRecordId, MessageFormat.format(AttTransferKDString.attItemEmpty(), failAttItemNumber));
            // 清空
            attRecordDetailList.clear();
        }
        return attRecordDetailList;

    }


    /***
     * 设置考勤项目相关字段
     * @param attRecordDetailDy  考勤项目详情
     * @param attItemDy          考勤项目
     * @param attItemValueStr    考勤项目值
     */
    private void setAttItemDetails(DynamicObject attRecordDetailDy, DynamicObject attItemDy, String attItemValueStr) {
        String unit = attItemDy.getString("unit");
        // The raw string is parsed before the unit is checked, so a non-numeric value throws
        // NumberFormatException out of buildAttRecordDetail.
        BigDecimal attItemValue = new BigDecimal(attItemValueStr);
        String itemType = attItemDy.getString("itemtype");
        // 考勤项目值(为天)
        BigDecimal attItemValueDay = BigDecimal.ZERO;
        // 考勤项目值(为秒)
        BigDecimal attItemValueSecond = BigDecimal.ZERO;

        AttitemUnitEnum unitEnum = AttitemUnitEnum.of(unit);
        // Time units become seconds: "1.5" in hours gives 5400 and "2" in minutes gives 120, while
        // value stays zero. Day units go to value with valuesecond left at zero, and any other
        // unit leaves both at zero.
        if (unitEnum.equals(AttitemUnitEnum.HOUR)) {
            attItemValueSecond = attItemValue.multiply(SECOND_OF_HOUR, MATH_CONTEXT);
        } else if (unitEnum.equals(AttitemUnitEnum.MINUTE)) {
            attItemValueSecond = attItemValue.multiply(SECOND_OF_MINUTE, MATH_CONTEXT);
        } else if (unitEnum.equals(AttitemUnitEnum.SECOND)) {
            attItemValueSecond = attItemValue;
        } else if (unitEnum.equals(AttitemUnitEnum.DAY)) {
            attItemValueDay = attItemValue;
        }
        attRecordDetailDy.set("attitemtype", itemType);


        attRecordDetailDy.set("attitemvid", attItemDy);
        attRecordDetailDy.set("attitemid", attItemDy.getLong("boid"));
        // Whatever the unit, valuestring holds the raw text and valuelong the parsed number.
        attRecordDetailDy.set("value", attItemValueDay);
        attRecordDetailDy.set("valuesecond", attItemValueSecond);
        attRecordDetailDy.set("valuestring", attItemValueStr);
        attRecordDetailDy.set("valuelong", attItemValue);
    }


}
