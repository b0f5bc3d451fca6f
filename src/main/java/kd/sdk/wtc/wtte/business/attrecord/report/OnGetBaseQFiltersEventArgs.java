package kd.sdk.wtc.wtte.business.attrecord.report;

import java.util.List;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;

/**
 * The base filters that a record report built from its query parameter; a plugin may change them
 * or set a list that replaces them.
 */
public class OnGetBaseQFiltersEventArgs {

    private List<QFilter> defaultBaseQFilterList;
    private final ReportQueryParam reportQueryParam;

    public OnGetBaseQFiltersEventArgs(List<QFilter> defaultBaseQFilterList, ReportQueryParam reportQueryParam) {
        this.defaultBaseQFilterList = defaultBaseQFilterList;
        this.reportQueryParam = reportQueryParam;
    }

    public List<QFilter> getDefaultBaseQFilterList() {
        return defaultBaseQFilterList;
    }

    public void setDefaultBaseQFilterList(List<QFilter> defaultBaseQFilterList) {
        this.defaultBaseQFilterList = defaultBaseQFilterList;
    }

    public ReportQueryParam getReportQueryParam() {
        return reportQueryParam;
    }
}
