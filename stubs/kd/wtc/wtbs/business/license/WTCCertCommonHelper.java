/*
 * Stand-in for the sibling module's licence checks. The licence server's stand-in always refuses:
 * each check answers forbidden, with the refusal message and the person ids it refused.
 */
package kd.wtc.wtbs.business.license;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;

public final class WTCCertCommonHelper {

    private WTCCertCommonHelper() {
    }

    /** The claim check of the persons: "result", "isforbidden", "msg" (infoType, message) and "datas". */
    public static Map<String, Object> certCheckNoAddByAttPerson(String certKey, String entityNumber,
                                                                List<Long> personIds) {
        return refused(certKey, personIds);
    }

    /** The check of the disabled persons' licences, answered the same way. */
    public static Map<String, Object> certFakeCheckByAttPerson(String appId, String formId, List<Long> personIds) {
        return refused(appId, personIds);
    }

    /** "1" (blocking) for a forbidden answer, "0" (a notice) for any other. */
    public static String calcShowMessageTypeWithInfoType(String infoType) {
        return HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(infoType) ? "1" : "0";
    }

    private static Map<String, Object> refused(String certKey, List<Long> personIds) {
        Map<String, String> msg = new HashMap<>();
        msg.put("infoType", HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
        msg.put("message", HRCertCommonHelper.refusal(certKey));
        msg.put("showMessageType", "1");
        Map<String, Object> result = new HashMap<>();
        result.put("result", Boolean.FALSE);
        result.put("isforbidden", Boolean.TRUE);
        result.put("msg", msg);
        result.put("datas", personIds == null ? new ArrayList<Long>() : new ArrayList<>(personIds));
        return result;
    }
}
