/*
 * Stand-in for the sibling module's calculation result status of a task detail: the codes of the
 * details that were calculated (successfully or not).
 */
package kd.wtc.wtbs.business.caltask.common.tie;

import java.util.ArrayList;
import java.util.List;

public enum TieDetailStatus {

    SUCCESS("C"),
    FAIL("D");

    public final String code;

    TieDetailStatus(String code) {
        this.code = code;
    }

    public static List<String> allLegalStatusCode() {
        List<String> codes = new ArrayList<>();
        for (TieDetailStatus status : values()) {
            codes.add(status.code);
        }
        return codes;
    }
}
