/*
 * Stand-in for the sibling module's attendance-file picker helper: reads the permission fields of
 * file versions from the store (wtp_attfilebase) and opens the file picker on a view (the stand-in
 * form view records the list it is asked to show).
 */
package kd.wtc.wtbs.business.util.attfilef7;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.model.attfile.AttFileF7DateScope;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuth;
import kd.wtc.wtbs.common.model.attfileauth.AttFileInfo;

public final class AttFileF7Utils {

    private AttFileF7Utils() {
    }

    /** The permission fields of the file versions with the given ids (unknown ids give nothing). */
    public static List<AttFileAuth> getAttFileAuthList(List<Long> attFileIds) {
        List<AttFileAuth> result = new ArrayList<>();
        for (DynamicObject file : AttFileQueryServiceImpl.getInstance()
                .queryAttFileByIds("id,boid,employee,atttag,empposorgrel,org", attFileIds)) {
            result.add(new AttFileAuth(new AttFileInfo.AttFile(file.getLong("boid"), file.getLong("id")),
                    file.getLong("employee.id"), file.getLong("atttag.id"), file.getLong("empposorgrel.id"),
                    file.getLong("org.id")));
        }
        return result;
    }

    /**
     * Opens the attendance-file picker on the view as a modal lookup list of wtp_attfilebase: single
     * or multiple choice, the given ids chosen already, narrowed by the filter and, with a date scope,
     * to the versions in force in it (overlapping it when the scope says so, else covering it). The
     * chosen rows go back to the field through the plug-in class named in the custom parameters.
     */
    public static void openAttFileAuthCommon(Boolean multiSelect, IFormView view, Class<?> pluginClass,
                                             QFilter filter, Object[] selectedIds, String field, String caption,
                                             String appId, AttFileF7DateScope dateScope) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId("wtp_attfilebase");
        parameter.setLookUp(true);
        parameter.setMultiSelect(Boolean.TRUE.equals(multiSelect));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        if (caption != null) {
            parameter.setCaption(caption);
        }
        List<QFilter> filters = parameter.getListFilterParameter().getQFilters();
        if (filter != null) {
            filters.add(filter);
        }
        if (dateScope != null) {
            if (dateScope.isIntersect()) {
                filters.add(new QFilter("bsed", "<=", dateScope.getEndDate()));
                filters.add(new QFilter("bsled", ">=", dateScope.getBeginDate()));
            } else {
                filters.add(new QFilter("bsed", "<=", dateScope.getBeginDate()));
                filters.add(new QFilter("bsled", ">=", dateScope.getEndDate()));
            }
        }
        parameter.setCustomParam("selectedIds", selectedIds == null ? new ArrayList<>()
                : new ArrayList<>(Arrays.asList(selectedIds)));
        parameter.setCustomParam("callBackField", field);
        if (pluginClass != null) {
            parameter.setCustomParam("callBackClass", pluginClass.getName());
        }
        if (appId != null) {
            parameter.setCustomParam("checkRightAppId", appId);
        }
        view.showForm(parameter);
    }
}
