/*
 * Builds the permission filters and the employee picker used by the attendance report forms. The
 * four filter methods differ only in the entity they ask about: each one asks the HR permission
 * service for a data rule that limits one field of that entity for the current user within the
 * wtte app. beforeF7Select replaces the default picker on a click. It collects the ids already
 * chosen and opens the attendance-file picker, limited to a date range that getAttFileF7DateScope
 * works out from the report's period and date conditions.
 */
package kd.wtc.wtte.business.attrecord;

import java.util.Collections;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.report.IReportView;
import kd.wtc.wtbs.business.model.attfile.AttFileF7DateScope;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * @Description 考勤报表插件通用Util
 */
public class AttReportComUtil {
    
    /**
     * 考勤归档 员工F7方案
     */
    public static QFilter getAttRecordF7ViewAuthQFilter(String crossTableQueryField) {
        // Each filter method passes this same permission item and an empty parameter map, so only
        // the entity number changes between them.
        String permItem = "47150e89000000ac";
        return HRCSMServiceImpl.getInstance().getDataRuleForBdProp(RequestContext.get().getCurrUserId(),
                AppMetadataCache.getAppInfo("wtte").getId(), "wtte_attrecordbase",
                crossTableQueryField, permItem, Collections.emptyMap());
    }

    /**
     * 考勤汇总 员工F7方案
     */
    public static QFilter getAttRecordTotalF7ViewAuthQFilter(String crossTableQueryField) {
        // Identical to the record filter except that the rule is resolved against the summary
        // entity wtte_atttotalbase.
        String permItem = "47150e89000000ac";
        return HRCSMServiceImpl.getInstance().getDataRuleForBdProp(RequestContext.get().getCurrUserId(),
                AppMetadataCache.getAppInfo("wtte").getId(), "wtte_atttotalbase",
                crossTableQueryField, permItem, Collections.emptyMap());
    }
    
    /**
     * 请假额度明细 F7 权限方案
     */
    public static QFilter getQTSummaryF7ViewAuthQFilter(String crossTableQueryField) {
        String permItem = "47150e89000000ac";
        return HRCSMServiceImpl.getInstance().getDataRuleForBdProp(RequestContext.get().getCurrUserId(),
                AppMetadataCache.getAppInfo("wtte").getId(), "wtp_qtlinedetail",
                crossTableQueryField, permItem, Collections.emptyMap());
    }
    
    /**
     * Intended as the handler for the employee field's BeforeF7Select event on a report view;
     * field names the field the picker fills back into.
     */
    public static void beforeF7Select(BeforeF7SelectEvent event, IReportView view, Class<?> aClass, String field){
        String sourceMethod = event.getSourceMethod();
        // Only click-triggered selections are taken over; any other source leaves the platform's
        // default lookup untouched.
        if (!"click".equals(sourceMethod)) {
            return;
        }
        // Cancelling stops the default picker, so only the attendance-file picker below is shown.
        event.setCancel(true);
        // 回显已选员工
        MulBasedataDynamicObjectCollection haveSelectList =
                ((MulBasedataDynamicObjectCollection) event.getOriginalValue());
        // The original value must be a non-null multi-basedata collection; each row's
        // fbasedataid_id is sent so the picker opens with the current selection ticked.
        Object[] selectIdArr =
                haveSelectList.stream().map(info -> info.getLong("fbasedataid_id")).toArray();
        // The date scope may be null, in which case the picker receives no date limit from this
        // class.
        AttFileF7Utils.openAttFileAuthCommon(Boolean.TRUE,view, aClass, null,selectIdArr, field,null,null,getAttFileF7DateScope(view));
    }
    
    /**
     * 考勤核算期间F7权限方案
     */
    public static QFilter getAccmtPeriodF7ViewAuthQFilter(String crossTableQueryField) {
        String permItem = "47150e89000000ac";
        return HRCSMServiceImpl.getInstance().getDataRuleForBdProp(RequestContext.get().getCurrUserId(),
                AppMetadataCache.getAppInfo("wtte").getId(), "wtte_accmtperiod",
                crossTableQueryField, permItem, Collections.emptyMap());
    }
    
    /**
     * 核算记录F7权限方案
     */
    public static QFilter getAccmtRecordF7ViewAuthQFilter(String crossTableQueryField) {
        String permItem = "47150e89000000ac";
        return HRCSMServiceImpl.getInstance().getDataRuleForBdProp(RequestContext.get().getCurrUserId(),
                AppMetadataCache.getAppInfo("wtte").getId(), "wtte_accmtrecord",
                crossTableQueryField, permItem, Collections.emptyMap());
    }
    
    /**
     * Returns a start-of-day to end-of-day range, or null when no usable range can be derived for
     * the current form.
     */
    private static AttFileF7DateScope getAttFileF7DateScope(IReportView view) {
        FormShowParameter parameter = view.getFormShowParameter();
        DynamicObject period = view.getModel().getDataEntity().getDynamicObject("con_attperiod");
        if ("wtte_recordreport".equals(parameter.getFormId())) {
            Date begindate = view.getModel().getDataEntity().getDate("con_begindate");
            // Begin is moved to midnight and end to the last moment of its day, so whole days are
            // always compared.
            if (begindate != null) {
                begindate = WTCDateUtils.getZeroDate(begindate);
            }
            Date enddate = view.getModel().getDataEntity().getDate("con_enddate");
            if (enddate != null) {
                enddate = WTCDateUtils.getDayLastDate(enddate);
            }
            // With a period and both dates, the result is the overlap, e.g. period days 1–30 and
            // dates days 20–45 give days 20–30.
            if (period != null && begindate != null && enddate != null) {
                Date periodBeginDate = WTCDateUtils.getZeroDate(period.getDate("begindate"));
                Date periodEndDate = WTCDateUtils.getDayLastDate(period.getDate("enddate"));
                boolean hasIntersectionLCRC = WTCDateUtils.hasIntersectionLCRC(periodBeginDate, periodEndDate, begindate, enddate);
                // If the ranges do not intersect, null is returned and no date limit is passed to
                // the picker.
                if (hasIntersectionLCRC){
                    Date newBeginDate = periodBeginDate.after(begindate) ? periodBeginDate : begindate;
                    Date newEndDate = periodEndDate.before(enddate) ? periodEndDate : enddate;
                    return new AttFileF7DateScope(newBeginDate, newEndDate, true);
                }else{
                    return null;
                }
            } else if (period != null) {
                Date begin = WTCDateUtils.getZeroDate(period.getDate("begindate"));
                Date end = WTCDateUtils.getDayLastDate(period.getDate("enddate"));
                return new AttFileF7DateScope(begin, end, true);
            } else {
                // Without a period both dates are needed; a lone begin or end date falls through
                // to the final null.
                if (begindate != null && enddate != null) {
                    return new AttFileF7DateScope(begindate, enddate, true);
                }
            }
        } else {
            // On other forms only the summary report with a period gets a scope; any other form id
            // gets null.
            if (period != null && "wtte_recordsumreport".equals(parameter.getFormId())) {
                Date begindate = WTCDateUtils.getZeroDate(period.getDate("begindate"));
                Date enddate = WTCDateUtils.getDayLastDate(period.getDate("enddate"));
                return new AttFileF7DateScope(begindate, enddate, true);
            }
        }
        return null;
    }
    
}
