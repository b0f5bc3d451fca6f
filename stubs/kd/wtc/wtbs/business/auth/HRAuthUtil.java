/*
 * Stand-in for the sibling module's permission-field helper: turns an attendance-file version into
 * the person-info map that a calculation task's detail holds (keys attFileId, attFileBoId,
 * attPersonId, attTagId, empPosOrgRelId, org: the keys that TieTaskExportService.buildRowToMap writes).
 */
package kd.wtc.wtbs.business.auth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuth;

public final class HRAuthUtil {

    /** The fields of a file version that the person-info map is built from. */
    public static final String ATT_FILE_SHARD_TASK_PROPERTY = "id,boid,employee.id,atttag.id,empposorgrel.id,org.id";

    private HRAuthUtil() {
    }

    public static Map<String, Object> getAuthFieldByAttFileDyn(DynamicObject attFile) {
        return authFields(attFile.getLong("id"), attFile.getLong("boid"), attFile.getLong("employee.id"),
                attFile.getLong("atttag.id"), attFile.getLong("empposorgrel.id"), attFile.getLong("org.id"));
    }

    public static List<Map<String, Object>> getAuthFieldByAttFileDynBatch(List<DynamicObject> attFiles) {
        List<Map<String, Object>> result = new ArrayList<>(attFiles.size());
        for (DynamicObject attFile : attFiles) {
            result.add(getAuthFieldByAttFileDyn(attFile));
        }
        return result;
    }

    public static Map<String, Object> getAuthFieldByAttFile(AttFileAuth auth) {
        return authFields(auth.getAttFile().getVid(), auth.getAttFile().getBoid(), auth.getEmployeeId(),
                auth.getAttTagId(), auth.getEmpPosOrgRelId(), auth.getOrgId());
    }

    private static Map<String, Object> authFields(long attFileId, long attFileBoId, long employeeId, long attTagId,
                                                  long empPosOrgRelId, long orgId) {
        Map<String, Object> fields = new HashMap<>(8);
        fields.put("attFileId", attFileId);
        fields.put("attFileBoId", attFileBoId);
        fields.put("attPersonId", employeeId);
        fields.put("attTagId", attTagId);
        fields.put("empPosOrgRelId", empPosOrgRelId);
        fields.put("org", orgId);
        return fields;
    }
}
