package kd.sdk.wtc.wtte.business.attrecord.report;

import java.util.List;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;

/**
 * The detail filters that a record report built from its query parameter; a plugin may change
 * them or set a list that replaces them.
 */
public class OnGetDetailQFiltersEventArgs {

    private List<QFilter> defaultDetailQFilterList;
    private final ReportQueryParam reportQueryParam;

    public OnGetDetailQFiltersEventArgs(List<QFilter> defaultDetailQFilterList, ReportQueryParam reportQueryParam) {
        this.defaultDetailQFilterList = defaultDetailQFilterList;
        this.reportQueryParam = reportQueryParam;
    }

    public List<QFilter> getDefaultDetailQFilterList() {
        return defaultDetailQFilterList;
    }

    public void setDefaultDetailQFilterList(List<QFilter> defaultDetailQFilterList) {
        this.defaultDetailQFilterList = defaultDetailQFilterList;
    }

    public ReportQueryParam getReportQueryParam() {
        return reportQueryParam;
    }
}
