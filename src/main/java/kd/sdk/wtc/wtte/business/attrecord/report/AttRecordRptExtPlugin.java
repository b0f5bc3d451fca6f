package kd.sdk.wtc.wtte.business.attrecord.report;

/**
 * Extension point of the attendance record reports: a plugin may replace the base (record) and
 * detail (item) filters and the sort orders that the report builds. Each method does nothing by
 * default, so the report's own filters and sorts stand.
 */
public interface AttRecordRptExtPlugin {

    default void onGetBaseQFilters(OnGetBaseQFiltersEventArgs args) {
    }

    default void onGetDetailQFilters(OnGetDetailQFiltersEventArgs args) {
    }

    default void onGetBaseSort(OnGetBaseSortEventArgs args) {
    }

    default void onGetDetailSort(OnGetDetailSortEventArgs args) {
    }
}
