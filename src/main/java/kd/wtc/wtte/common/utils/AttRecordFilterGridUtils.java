package kd.wtc.wtte.common.utils;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * The archive choice of the attendance record reports. With archive querying enabled
 * (kd.wtc.wtte.report.attArchiveQueryEnable), the filter field named by
 * kd.wtc.wtte.report.attArchiveComboKey holds the archive route key that a report reads from.
 */
public final class AttRecordFilterGridUtils {

    private static final String ENABLE_KEY = "kd.wtc.wtte.report.attArchiveQueryEnable";
    private static final String COMBO_KEY = "kd.wtc.wtte.report.attArchiveComboKey";

    private AttRecordFilterGridUtils() {
    }

    /** The archive route key that the report's filter names, or null when it names none. */
    public static String getAttArchiveKey(ReportQueryParam queryParam) {
        String comboKeyName = archiveComboKey();
        if (comboKeyName == null || queryParam.getFilter() == null) {
            return null;
        }
        String routeKey = queryParam.getFilter().getString(comboKeyName);
        return WTCStringUtils.isNotEmpty(routeKey) ? routeKey : null;
    }

    /** Adds the view's archive choice to the filter of a report that the view opens. */
    public static void concatArchiveCondition(IFormView view, FilterInfo filterInfo) {
        String comboKeyName = archiveComboKey();
        if (comboKeyName == null) {
            return;
        }
        IDataModel model = view.getModel();
        if (model != null && model.getProperty(comboKeyName) != null) {
            filterInfo.addFilterItem(comboKeyName, model.getValue(comboKeyName));
        }
    }

    private static String archiveComboKey() {
        Boolean enable = WTCAppContextHelper.getWTCParams().getBoolean(ENABLE_KEY, false);
        if (!Boolean.TRUE.equals(enable)) {
            return null;
        }
        String comboKeyName = WTCAppContextHelper.getWTCParams().getString(COMBO_KEY, null);
        return WTCStringUtils.isNotEmpty(comboKeyName) ? comboKeyName : null;
    }
}
