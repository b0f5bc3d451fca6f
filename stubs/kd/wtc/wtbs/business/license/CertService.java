/*
 * Stand-in for the sibling module's licence helpers: sorts attendance files' persons for the
 * licence checks and turns a check's answer (which the licence server's stand-in always makes a
 * refusal) into messages.
 */
package kd.wtc.wtbs.business.license;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

public final class CertService {

    private CertService() {
    }

    /**
     * The persons (employee ids) of the files, each once: "disabledIds" for those of discarded
     * files (usablestatus "-1"), "effectIds" for the others.
     */
    public static Map<String, List<Long>> getCertIdMap(List<DynamicObject> attFiles) {
        Set<Long> effectIds = new LinkedHashSet<>();
        Set<Long> disabledIds = new LinkedHashSet<>();
        for (DynamicObject attFile : attFiles) {
            long employeeId = attFile.getLong("employee.id");
            if ("-1".equals(attFile.getString("usablestatus"))) {
                disabledIds.add(employeeId);
            } else {
                effectIds.add(employeeId);
            }
        }
        Map<String, List<Long>> result = new HashMap<>();
        result.put("effectIds", new ArrayList<>(effectIds));
        result.put("disabledIds", new ArrayList<>(disabledIds));
        return result;
    }

    /** The refusal message of a check's answer, with the number of persons it refused. */
    @SuppressWarnings("unchecked")
    public static String getFailureMsg(Map<String, Object> checkResult) {
        Map<String, String> msg = (Map<String, String>) checkResult.get("msg");
        List<Long> datas = (List<Long>) checkResult.get("datas");
        String message = msg == null ? "" : msg.get("message");
        return datas == null || datas.isEmpty() ? message : message + " (" + datas.size() + ")";
    }

    public static void showWarnInfoByCertMsg(Map<String, Object> checkResult, IFormView view) {
        view.showTipNotification(getFailureMsg(checkResult));
    }

    public static void showErrorInfoByCertMsg(Map<String, Object> checkResult, IFormView view) {
        view.showErrorNotification(getFailureMsg(checkResult));
    }
}
