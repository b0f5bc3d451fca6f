/*
 * Stand-in for the HR base's licence check against the licence server. There is no licence server
 * here: its stand-in always refuses, so every check answers forbidden with the refusal message.
 * No key, setting or switch changes that.
 */
package kd.hr.hbp.bussiness.cert;

import java.util.HashMap;
import java.util.Map;

public final class HRCertCommonHelper {

    private HRCertCommonHelper() {
    }

    /** The licensed-count check: "infoType" forbidden and the refusal "message". */
    public static Map<String, String> verifyCertCount(String certKey, String entityNumber) {
        Map<String, String> result = new HashMap<>();
        result.put("infoType", HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
        result.put("message", refusal(certKey));
        return result;
    }

    /** The text of the licence server's refusal for a licence key. */
    public static String refusal(String certKey) {
        return "The licence server refused licence " + certKey + ": no valid licence.";
    }
}
